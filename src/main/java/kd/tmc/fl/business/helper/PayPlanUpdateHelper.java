/*
 * Rebuilds the rent plan of a lease contract's receipt bills (fl_receiptbill) from the contract's
 * own plan, each receipt bill taking its share of principal and interest by its amount over the
 * contract amount.
 */
package kd.tmc.fl.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class PayPlanUpdateHelper {

    private static final String[] COPY_FIELDS = {"paydate", "startrevdate", "endrevdate", "payacct", "notes", "executestatus"};

    /**
     * receiptBills null means the contract's own receipt bills (sourcebillid = the contract id).
     * Returns the rebuilt receipt bills, which the caller saves.
     */
    public static List<DynamicObject> updateReceiptPlan(DynamicObject contractBill, DynamicObject[] receiptBills) {
        if (receiptBills == null) {
            receiptBills = TmcDataServiceHelper.load("fl_receiptbill", "amount,currency,entry_rentplan",
                    new QFilter("sourcebillid", "=", contractBill.getPkValue()).toArray());
        }
        BigDecimal contractAmt = contractBill.getBigDecimal("amount");
        for (DynamicObject receiptBill : receiptBills) {
            BigDecimal receiptAmt = receiptBill.getBigDecimal("amount");
            int scale = Optional.ofNullable(receiptBill.getDynamicObject("currency")).map(r -> r.getInt("amtprecision")).orElse(2);
            DynamicObjectCollection receiptPlans = receiptBill.getDynamicObjectCollection("entry_rentplan");
            receiptPlans.clear();
            for (DynamicObject plan : contractBill.getDynamicObjectCollection("entry_rentplan")) {
                DynamicObject receiptPlan = receiptPlans.addNew();
                for (String field : COPY_FIELDS) {
                    receiptPlan.set(field, plan.get(field));
                }
                BigDecimal principal = plan.getBigDecimal("principal").multiply(receiptAmt).divide(contractAmt, scale, RoundingMode.HALF_UP);
                BigDecimal intAmt = plan.getBigDecimal("intamt").multiply(receiptAmt).divide(contractAmt, scale, RoundingMode.HALF_UP);
                receiptPlan.set("principal", principal);
                receiptPlan.set("intamt", intAmt);
                receiptPlan.set("rentamt", principal.add(intAmt));
            }
        }
        return Arrays.asList(receiptBills);
    }
}
