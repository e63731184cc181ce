/*
 * Submit checks for lease contract bills, with three checks run per bill in a fixed order: lease
 * info entries must exist, the guarantee ways must be consistent, and the repurchase amount may
 * not exceed the contract amount. For the guarantee check, the guarantee contract rows come from
 * the bill's entry_gcontract or, failing that, from saved gm_guaranteeuse records. That check also
 * reads the GM app parameter isrelatedebt for the bill's main org. Errors pile up, and no check
 * stops the ones after it.
 */
package kd.tmc.fl.business.validate.contractbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.business.resource.FlBusinessResourceEnum;

/**
 * 租赁合同单据提交校验
 */
public class LeaseContractSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {

        List<String> selector = super.getSelector();
        selector.add("amount");
        selector.add("repurchaseamt");
        selector.add("entry_rentplan");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("paydate");
        selector.add("startrevdate");
        selector.add("endrevdate");
        selector.add("startinterestrate");
        selector.add("intamt");
        selector.add("guarantee");
        selector.add("isinit");
        selector.add("entry_leaseinfo");
        selector.add("l_leasehold");
        selector.add("l_leaseholdid");
        selector.add("entry_gcontract");

        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : extendedDataEntities) {

            // Checks are independent, so one bill can collect up to four errors: one here, two
            // from the guarantee check and one from the amount check.
            validateLeaseInfo(dataEntity);

            validateGuaranteeWay(dataEntity);

            validateAmt(dataEntity);
        }
    }

    /**
     * 租约信息不能为空校验
     */
    private void validateLeaseInfo(ExtendedDataEntity extendedDataEntity) {

        DynamicObject contractBill = extendedDataEntity.getDataEntity();
        if(EmptyUtil.isEmpty(contractBill.getDynamicObjectCollection("entry_leaseinfo"))){
            addErrorMessage(extendedDataEntity, FlBusinessResourceEnum.LeaseContractSubmitValidator_2.loadKDString());
        }
    }

    /**
     * 担保方式校验
     */
    private void validateGuaranteeWay(ExtendedDataEntity extendedDataEntity) {

        DynamicObject contractBill = extendedDataEntity.getDataEntity();
        String guaranteeWay = contractBill.getString("guarantee");
        // guarantee holds comma-separated way codes, and blank pieces are dropped, so "X,,Y,"
        // becomes [X, Y].
        List<String> guaWayList = Arrays.stream(guaranteeWay.split(","))
                .filter(r -> EmptyUtil.isNoEmpty(r))
                .collect(Collectors.toList());
        // NONE may not be combined with another way: NONE alone passes, but NONE plus any other
        // code fails.
        if (guaWayList.contains(GuaranteeWayEnum.NONE.getNumberValue()) && guaWayList.size() > 1){
            addErrorMessage(extendedDataEntity, FlBusinessResourceEnum.GuaranteeWayValidator_0.loadKDString());
        }

        //业务单据SC配置了需要关联融资
        boolean relateDebt = isRelateDebt(contractBill);
        // Only the ensure, mortgage and pledge ways call for a guarantee contract, so other codes
        // skip the lookup below.
        if (guaWayList.contains(GuaranteeWayEnum.ENSURE.getNumberValue())
                || guaWayList.contains(GuaranteeWayEnum.MORTGAGE.getNumberValue())
                || guaWayList.contains(GuaranteeWayEnum.PLEDGE.getNumberValue())){

            //担保合同
            DynamicObjectCollection gcUseEntry = contractBill.getDynamicObjectCollection("entry_gcontract");
            if(EmptyUtil.isEmpty(gcUseEntry)){
                // When the bill's own guarantee entry is empty, saved guarantee-use records
                // pointing at this contract's ID are used instead.
                gcUseEntry = getGuaranteeUseFromDb(contractBill.getLong("ID"));
            }

            // The error needs all three conditions together: no guarantee contract found,
            // isrelatedebt on for the main org, and isinit true.
            if (EmptyUtil.isEmpty(gcUseEntry) && relateDebt && contractBill.getBoolean("isinit")){
                addErrorMessage(extendedDataEntity, FlBusinessResourceEnum.GuaranteeWayValidator_1.loadKDString());
            }
        }
    }

    private DynamicObjectCollection getGuaranteeUseFromDb(Long leaseContractId) {

        // An empty ID skips the query and returns an empty collection, which the caller treats as
        // having no guarantee contract.
        if(EmptyUtil.isEmpty(leaseContractId)){
            return new DynamicObjectCollection();
        }
        QFilter idFilter = new QFilter("gsrcbillid", "=", leaseContractId);
        // Rows are matched on gsrcbillid equal to the contract ID, and the caller uses only
        // whether the result is empty.
        return QueryServiceHelper.query("gm_guaranteeuse", String.join(",",
                "gcontract",
                "gsrcbillid",
                "gratio"), new QFilter[]{idFilter});
    }

    /**
     * 校验应用SC配置 是否 关联融资
     */
    private boolean isRelateDebt(DynamicObject bizBill) {

        // The main org field name is taken from the bill's entity metadata rather than being
        // hard-coded.
        DynamicObject mainBizOrg = bizBill.getDynamicObject(EntityMetadataCache.getDataEntityType(
                bizBill.getDataEntityType().getName()).getMainOrg());
        // Without a main org the parameter cannot be looked up, so relate-debt counts as off and
        // the guarantee-contract error cannot be raised.
        if(EmptyUtil.isEmpty(mainBizOrg)){
            return false;
        }

        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.GM.getId(), mainBizOrg.getLong("id"),
                "isrelatedebt");
    }

    /**
     * 赎货金额不可以大于合同金额
     */
    private void validateAmt(ExtendedDataEntity extendedDataEntity) {
        DynamicObject contractBill = extendedDataEntity.getDataEntity();
        BigDecimal amount = contractBill.getBigDecimal("amount");
        BigDecimal rePurchaseAmt = contractBill.getBigDecimal("repurchaseamt");
        // Only a strictly greater value fails, and compareTo ignores scale, so 100.00 against 100
        // passes while 100.01 fails.
        if(rePurchaseAmt.compareTo(amount) > 0){
            addErrorMessage(extendedDataEntity, FlBusinessResourceEnum.LeaseContractSubmitValidator_1.loadKDString());
        }
    }
}
