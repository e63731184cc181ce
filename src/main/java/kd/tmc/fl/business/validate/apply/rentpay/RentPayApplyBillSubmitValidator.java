/*
 * Submit check for rent payment apply bills: getSelector adds amount, currency, prerepaydate and
 * org to the parent's field list, and validate raises one error for each bill where any of these
 * four is empty.
 */
package kd.tmc.fl.business.validate.apply.rentpay;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @describe: 提交校验
 */
public class RentPayApplyBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {

        // The four keys added here are the same ones validate reads, so renaming a field means
        // changing both places.
        List<String> selector = super.getSelector();
        selector.add("amount");
        selector.add("currency");
        selector.add("prerepaydate");
        selector.add("org");

        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for(ExtendedDataEntity data : dataEntity){
            DynamicObject rentPayApply = data.getDataEntity();
            if(EmptyUtil.isEmpty(rentPayApply.get("amount"))
            || EmptyUtil.isEmpty(rentPayApply.get("currency"))
            || EmptyUtil.isEmpty(rentPayApply.get("prerepaydate"))
            || EmptyUtil.isEmpty(rentPayApply.get("org"))){
                // One message is raised whichever field is empty, and at most once per bill, so
                // the user is not told which field is missing.
                addErrorMessage(data, ResManager.loadKDString("请先操作“租金支付选单”。", "RentPayApplyBillSubmitValidator_0", "tmc-fl-business"));
            }
        }
    }
}
