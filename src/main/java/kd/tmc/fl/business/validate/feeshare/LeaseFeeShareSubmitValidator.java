/*
 * Submit checks for lease fee amortization bills, run in a fixed order for each bill. Some checks
 * end that bill's checking with continue: no entries, contract not found, contract not audited, or
 * no currency. Other checks let the rest run: no other amortization of the same contract may exist
 * after the last locked period, and feeamount must equal the contract fee plus the payment plan
 * total. Last, the entry count must match the periods generated from bizdate up to the later of
 * expiredate and the latest rent-plan paydate.
 */
package kd.tmc.fl.business.validate.feeshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.business.resource.FlBusinessResourceEnum;
import kd.tmc.fl.common.helper.LeaseFeeHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @describe: 租赁费用摊销-提交 校验
 */
public class LeaseFeeShareSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {

        List<String> selector = super.getSelector();
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("feeamount");
        selector.add("amount");
        selector.add("conbillno");
        selector.add("billno");
        selector.add("org");
        selector.add("currency");
        selector.add("entryentity");
        selector.add("sharefrequency");
        selector.add("e_startdate");
        selector.add("e_islock");

        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntitys) {

            DynamicObject data = dataEntity.getDataEntity();
            BigDecimal feeAmount = data.getBigDecimal("feeamount");
            DynamicObject conTractBill = data.getDynamicObject("conbillno");

            //费用摊销行不可为空
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isEmpty(entrys)) {
                addErrorMessage(dataEntity, FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_0.loadKDString());
                // continue skips every later check, so a bill without entries reports only this
                // error.
                continue;
            }

            //取最后一次锁账周期
            DynamicObject lastVoucherEntry = entrys.parallelStream()
                    .filter(e -> e.getBoolean("e_islock"))
                    .max(Comparator.comparing(o -> o.getDate("e_startdate")))
                    .orElse(null);

            // Each returned row carries billstatus together with one rent-plan paydate, so the
            // status is read from row 0 and the latest paydate is found later across all rows.
            DynamicObjectCollection conArr =
                    QueryServiceHelper.query("fl_leasecontractbill", "billstatus,entry_rentplan.paydate paydate",
                            new QFilter[]{new QFilter("id", "=", conTractBill.getLong("ID"))});
            //合同不能为空
            if (EmptyUtil.isEmpty(conArr)) {
                addErrorMessage(dataEntity,
                        FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_1.loadKDString(data.getString("billno")));
                continue;
            }
            //合同未审核无法提交
            if (!BillStatusEnum.AUDIT.getValue().equals(conArr.get(0).get("billstatus"))) {
                addErrorMessage(dataEntity,
                        FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_2.loadKDString(data.getString("billno")));
                continue;
            }

            //期间未锁账，合同有摊销单不可重新下推摊销单。
            QFilter filter = new QFilter("conbillno", "=", conTractBill.getLong("id"));
            // This bill itself is left out so that resubmitting it does not count as a duplicate.
            filter.and("id", "!=", data.getPkValue());
            // With no locked entry, any other amortization bill of the contract blocks submission.
            // With one, only bills whose periodstartdate is after the latest locked e_startdate
            // block it: if period 3 is locked, a bill starting in period 4 blocks, but one
            // starting in period 2 does not.
            if (lastVoucherEntry != null && lastVoucherEntry.getDate("e_startdate") != null) {
                filter.and("periodstartdate", ">", lastVoucherEntry.getDate("e_startdate"));
            }
            // This check does not continue, so the currency and amount checks still run after it
            // fails.
            boolean isHasCost = TmcDataServiceHelper.exists("fl_leasefeeshare", new QFilter[]{filter});
            if (isHasCost) {
                addErrorMessage(dataEntity,
                        FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_3.loadKDString());
            }

            //币别不能为空
            DynamicObject currency = data.getDynamicObject("currency");
            // The currency id is needed for the fee lookup and its amtprecision for the message,
            // so the remaining checks are skipped without it.
            if (currency == null) {
                addErrorMessage(dataEntity, FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_4.loadKDString());
                continue;
            }

            //费用总额须等于合同费用金额与支付计划金额之和
            BigDecimal feeTotalAmt = LeaseFeeHelper.getFeeAmount(conTractBill.getLong("ID"),
                    data.getDate("expiredate"), currency.getLong("id"),
                    data.getDynamicObject("org").getLong("id"));
            // Expected total = fee amount from LeaseFeeHelper (by contract, expiredate, currency
            // and org) + payment plan amount; fees of 1,000 and a plan of 50,000 require feeamount
            // to be exactly 51,000.
            BigDecimal payPlanAmount = LeaseFeeHelper.getPayPlanAmount(conTractBill.getLong("ID"));
            // compareTo ignores scale, so 51000.00 matches 51000. The message shows the expected
            // total rounded half-up to the currency's amtprecision, so 51000.005 at precision 2
            // shows as 51000.01.
            if (feeAmount.compareTo(feeTotalAmt.add(payPlanAmount)) != 0) {
                addErrorMessage(dataEntity, FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_6.loadKDString(feeTotalAmt.add(payPlanAmount).
                        setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP)));
            }

            //摊销截止日取合同最晚支付日期与到期日中较晚者
            DynamicObject plan = conArr.parallelStream()
                    .filter(e -> EmptyUtil.isNoEmpty(e.getDate("paydate")))
                    .max(Comparator.comparing(o -> o.getDate("paydate")))
                    .orElse(null);
            // The latest paydate is used only if it is strictly after expiredate; if no row has a
            // paydate, expiredate is used.
            Date expireDate = EmptyUtil.isNoEmpty(plan) && plan.getDate("paydate").after(data.getDate("expiredate"))
                    ? plan.getDate("paydate") : data.getDate("expiredate");
            // Each pair is one period from bizdate to the chosen end date at sharefrequency, and
            // the bill needs exactly one entry per period, so 12 monthly periods need 12 entries.
            List<Pair<Date, Date>> dataLists =
                    CostShareServiceHelper.getDateList("", data.getDate("bizdate"),
                            expireDate, data.getString("sharefrequency"));
            //校验分录周期和日历不匹配
            if (!(entrys.size() == dataLists.size())) {
                addErrorMessage(dataEntity,
                        FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_7.loadKDString());
            }
        }
    }
}
