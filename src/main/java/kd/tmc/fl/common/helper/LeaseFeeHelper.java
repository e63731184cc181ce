/*
 * Amounts of a lease contract that its fee amortization must cover: the audited fee records of
 * the contract in one currency and org up to a date, and the interest of its rent plan.
 */
package kd.tmc.fl.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class LeaseFeeHelper {

    /**
     * Sums the amount of the audited fl_feebill records of the contract, currency and org dated
     * on or before expireDate.
     */
    public static BigDecimal getFeeAmount(Long contractId, Date expireDate, Long currencyId, Long orgId) {
        QFilter filter = new QFilter("loancontractbill", "=", contractId);
        filter.and("bizdate", "<=", expireDate);
        filter.and("currency", "=", currencyId);
        filter.and("org", "=", orgId);
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        return QueryServiceHelper.query("fl_feebill", "amount", filter.toArray()).stream()
                .map(r -> r.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Sums the intamt of the contract's rent plan rows.
     */
    public static BigDecimal getPayPlanAmount(Long contractId) {
        return QueryServiceHelper.query("fl_leasecontractbill", "entry_rentplan.intamt intamt",
                        new QFilter("id", "=", contractId).toArray()).stream()
                .map(r -> r.getBigDecimal("intamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
