/*
 * Submit check for pushing a lease contract to real-occupancy quota: getSelector adds only
 * billstatus, and validate adds an error for each contract whose status BillStatusEnum.isAudit
 * rejects. Every entity is checked on its own, so one bad contract does not stop the others.
 */
package kd.tmc.fl.business.validate.contractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fl.business.resource.FlBusinessResourceEnum;

/**
 * description: 租赁合同下推实占额度提交校验
 */
public class LeaseContractPushRealCardValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

            DynamicObject contractBill = extendedDataEntity.getDataEntity();
            // billstatus is the only field read here, which is why it is the only key getSelector
            // adds.
            String billStatus = contractBill.getString("billstatus");
            if (!BillStatusEnum.isAudit(billStatus)) {

                //单据必须是审核状态
                addErrorMessage(extendedDataEntity, FlBusinessResourceEnum.LeaseContractPushRealCardValidator_0.loadKDString());
            }
        }
    }
}
