/*
 * Recomputes a lease contract's rent totals and its leasehold summary from its entries on save,
 * and writes them back onto the contract.
 */
package kd.tmc.fl.business.opservice.contract;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;

public class LeaseContractBillSaveService extends AbstractTmcBizOppService {


    /**
     * Adds the fields that process reads and writes, so they are loaded on the bills passed to it.
     */
    @Override
    public List<String> getSelector(){
        List<String> selector = super.getSelector();
        selector.add("entry_rentplan");
        selector.add("amount");
        selector.add("rentamt");
        selector.add("totalamt");
        selector.add("payedrent");
        selector.add("unpayedrent");
        selector.add("executestatus");
        selector.add("leasehold");
        selector.add("entry_leaseinfo");
        selector.add("entry_leaseinfo.l_leasehold");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject contract : dataEntities) {
            DynamicObjectCollection rentPlans = contract.getDynamicObjectCollection("entry_rentplan");
            BigDecimal totalAmt = contract.getBigDecimal("amount");
            // Without plans, payedrent stays zero and totalamt keeps the contract amount.
            BigDecimal payedRent = BigDecimal.ZERO;
            if (EmptyUtil.isNoEmpty(rentPlans)) {
                // totalamt becomes the sum of all plan rentamt values, payedrent the sum over
                // executed plans, and unpayedrent their difference; plans of 100, 100 and 100 with
                // the first executed give 300, 100 and 200.
                BigDecimal rentAmt = rentPlans.stream().map(r -> r.getBigDecimal("rentamt"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                // 按计划支付的总租金
                totalAmt = EmptyUtil.isNoEmpty(rentAmt) ? rentAmt : totalAmt;
                // 已支付的租金
                payedRent = rentPlans.stream().filter(v -> ExecuteStatusEnum.isExecuted(v.getString("executestatus")))
                        .map(r -> r.getBigDecimal("rentamt"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            contract.set("totalamt", totalAmt);
            contract.set("unpayedrent", totalAmt.subtract(payedRent));
            contract.set("payedrent", payedRent);
            DynamicObjectCollection leaseInfoEntry = contract.getDynamicObjectCollection("entry_leaseinfo");
            // leasehold becomes the entries' l_leasehold values joined by commas, such as "A,B";
            // an empty entry leaves the old value in place.
            if (EmptyUtil.isNoEmpty(leaseInfoEntry)) {
                String[] leaseHoldArr = leaseInfoEntry.stream().map(o -> o.getString("l_leasehold")).toArray(String[]::new);
                contract.set("leasehold", String.join(",", leaseHoldArr));
            }
        }
    }
}
