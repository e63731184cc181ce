/*
 * Tests of the contract change jobs: saving a change request, whether a change touches
 * executed data, and the audit and unaudit of a change request, run as the
 * platform runs them.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.date;
import static kd.tmc.fl.example.LeasePlatformExample.process;
import static kd.tmc.fl.example.LeasePlatformExample.row;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fl.business.helper.ContractTransformHelper;
import kd.tmc.fl.business.opservice.transform.ContractApplyUnAuditService;
import kd.tmc.fl.business.opservice.transform.ContractTransformAuditService;
import kd.tmc.fl.business.opservice.transform.ContractTransformSaveService;

/**
 * Each test builds bills with the LeasePlatformExample helpers and runs a change job on copies
 * loaded by id, as the platform does.
 */
class ContractTransformJobsTest {

    @Test
    void saveJoinsLeaseholdsInRowOrder() {
        DynamicObject transform = bill("fl_contracttransform", "leasehold", "Old");
        row(transform, "entry_leaseinfo", "l_leasehold", "B");
        row(transform, "entry_leaseinfo", "l_leasehold", "A");
        // The rows are added as B then A, and "B,A" comes out, so the join keeps row order rather
        // than sorting.
        assertEquals("B,A", process(new ContractTransformSaveService(), "fl_contracttransform", save(transform))[0].getString("leasehold"));
        DynamicObject empty = bill("fl_contracttransform", "leasehold", "Old");
        // A request without lease info rows is expected to keep its header leasehold "Old" rather
        // than have it cleared.
        assertEquals("Old", process(new ContractTransformSaveService(), "fl_contracttransform", save(empty))[0].getString("leasehold"));
    }

    /**
     * Each string holds a date, an amount and a status separated by single spaces. The amount is
     * parsed as a BigDecimal, so "100.00" keeps its two places.
     */
    private static DynamicObject plans(String entityName, String... rows) {
        DynamicObject bill = bill(entityName);
        for (String plan : rows) {
            String[] parts = plan.split(" ");
            row(bill, "entry_rentplan", "paydate", date(parts[0]), "rentamt", new BigDecimal(parts[1]), "executestatus", parts[2]);
        }
        return bill;
    }

    @Test
    void payPlanChangeCountsOnlyExecutedRowsAndListedFields() {
        DynamicObject contract = plans("fl_leasecontractbill", "2026-01-31 100 executed", "2026-02-28 100 unexecuted");
        // The executed January row is 100 on the contract and 100.00 on the change. False is
        // expected, so amounts are compared by value, not by scale, and the changed unexecuted row
        // does not count.
        assertFalse(ContractTransformHelper.checkPayPlanChange(
                plans("fl_contracttransform", "2026-01-31 100.00 executed", "2026-02-28 150 unexecuted"), contract));
        assertTrue(ContractTransformHelper.checkPayPlanChange(
                plans("fl_contracttransform", "2026-01-31 120 executed", "2026-02-28 100 unexecuted"), contract));
        // Leaving out the contract's executed January row counts as a change.
        assertTrue(ContractTransformHelper.checkPayPlanChange(plans("fl_contracttransform", "2026-02-28 100 unexecuted"), contract));
        DynamicObject unlisted = plans("fl_contracttransform", "2026-01-31 100 executed");
        // A field outside the compared ones, here remark, can differ without the check reporting a
        // change.
        unlisted.getDynamicObjectCollection("entry_rentplan").get(0).set("remark", "moved");
        assertFalse(ContractTransformHelper.checkPayPlanChange(unlisted, contract));
    }

    @Test
    void leaseholdChangeCountsOnlyPushedRows() {
        DynamicObject contract = bill("fl_leasecontractbill");
        row(contract, "entry_leaseinfo", "l_leasehold", "Crane", "l_address", "Dock 1", "l_pushrealcard", "1");
        row(contract, "entry_leaseinfo", "l_leasehold", "Truck", "l_address", "Yard", "l_pushrealcard", "0");
        DynamicObject change = bill("fl_contracttransform");
        row(change, "entry_leaseinfo", "l_leasehold", "Truck", "l_address", "Depot");
        row(change, "entry_leaseinfo", "l_leasehold", "Barge", "l_address", "Pier");
        // Truck changes address but is not pushed, and Barge has no row on the contract, so
        // neither counts.
        assertFalse(ContractTransformHelper.checkLeashHoldChange(change, contract));
        // Crane is the third row here but the first on the contract, and it carries extra fields.
        // False is expected, so rows are matched by leasehold rather than by position, and only
        // the address is compared.
        row(change, "entry_leaseinfo", "l_leasehold", "Crane", "l_address", "Dock 1", "l_pushrealcard", "1", "seq", 5);
        assertFalse(ContractTransformHelper.checkLeashHoldChange(change, contract));
        change.getDynamicObjectCollection("entry_leaseinfo").get(2).set("l_address", "Dock 2");
        assertTrue(ContractTransformHelper.checkLeashHoldChange(change, contract));
    }

    @Test
    void auditAppliesTheRequestToTheContractAndItsReceiptPlans() {
        // amtprecision 2 sets the places of the receipt shares. 400 of the contract amount 1000 is
        // 40%: principal 500 becomes 200.00, and interest 33.33 × 0.4 = 13.332 rounds half up to
        // 13.33. The 600 bill takes 60%: 33.33 × 0.6 = 19.998, which rounds to 20.00.
        DynamicObject currency = bill("bd_currency", "id", 1L, "amtprecision", 2);
        DynamicObject contract = plans("fl_leasecontractbill", "2026-01-31 100 executed");
        contract.set("amount", 1000);
        contract.set("leasehold", "Crane,Truck");
        row(contract, "entry_leaseinfo", "l_leasehold", "Crane", "l_pushrealcard", "1");
        row(contract, "entry_leaseinfo", "l_leasehold", "Truck", "l_pushrealcard", "0");
        Object contractId = save(contract);
        Object first = save(bill("fl_receiptbill", "sourcebillid", contractId, "amount", 400, "currency", currency));
        Object second = save(bill("fl_receiptbill", "sourcebillid", contractId, "amount", 600, "currency", currency));
        // The request refers to the contract through a bill that holds only its id, so the values
        // asserted below must come from the stored contract.
        DynamicObject request = bill("fl_contracttransform", "loancontractbill", bill("fl_leasecontractbill", "id", contractId),
                "leasehold", "Crane,Forklift,Barge", "term", 36, "interestrate", new BigDecimal("0.06"), "startinterestrate", 0);
        row(request, "entry_leaseinfo", "l_leasehold", "Crane");
        row(request, "entry_leaseinfo", "l_leasehold", "Forklift", "l_leaseholdid", 9L);
        row(request, "entry_leaseinfo", "l_leasehold", "Barge");
        row(request, "entry_rentplan", "paydate", date("2026-01-31"), "principal", 500, "intamt", new BigDecimal("33.33"),
                "rentamt", new BigDecimal("533.33"), "executestatus", "executed", "notes", "first");
        row(request, "entry_rentplan", "paydate", date("2026-07-31"), "principal", 500, "intamt", 20,
                "rentamt", 520, "executestatus", "unexecuted");
        process(new ContractTransformAuditService(), "fl_contracttransform", save(request));

        DynamicObject saved = TmcDataServiceHelper.load(new Object[]{contractId}, contract.getDataEntityType())[0];
        assertEquals("Crane,Forklift,Barge", saved.getString("leasehold"));
        assertEquals(36, saved.getInt("term"));
        assertEquals(new BigDecimal("0.06"), saved.getBigDecimal("startinterestrate"));
        // Crane keeps its pushed flag from the contract, Forklift, which carries an l_leaseholdid,
        // is expected to be pushed, and Barge stays unpushed.
        assertEquals(List.of("Crane 1", "Forklift 1", "Barge 0"), saved.getDynamicObjectCollection("entry_leaseinfo").stream()
                .map(r -> r.getString("l_leasehold") + " " + r.getString("l_pushrealcard")).collect(Collectors.toList()));
        assertEquals(2, saved.getDynamicObjectCollection("entry_rentplan").size());
        // 533.33 + 520 is the sum of rentamt over the request's two plan rows, which replace the
        // contract's single row.
        assertEquals(new BigDecimal("1053.33"), saved.getBigDecimal("totalamt"));
        DynamicObject[] receipts = TmcDataServiceHelper.load("fl_receiptbill", "entry_rentplan",
                new QFilter("id", "in", new Object[]{first, second}).toArray());
        // The receipts come back in bill order, each with both plan rows. notes is copied from the
        // request's rows, and the second row has none.
        assertEquals(List.of("200.00 13.33 213.33 first", "200.00 8.00 208.00 ", "300.00 20.00 320.00 first", "300.00 12.00 312.00 "),
                Arrays.stream(receipts).flatMap(r -> r.getDynamicObjectCollection("entry_rentplan").stream())
                        .map(r -> r.get("principal") + " " + r.get("intamt") + " " + r.get("rentamt") + " " + r.getString("notes"))
                        .collect(Collectors.toList()));
    }

    @Test
    void unauditResetsTotalFromTheContractsOwnPlan() {
        DynamicObject contract = plans("fl_leasecontractbill", "2026-01-31 100 executed", "2026-02-28 100 unexecuted",
                "2026-03-31 50 unexecuted");
        // The stale 999 must be replaced by 100 + 100 + 50 = 250 from the plan, counting executed
        // and unexecuted rows alike.
        contract.set("totalamt", 999);
        Object contractId = save(contract);
        Object request = save(bill("fl_contracttransform", "loancontractbill", bill("fl_leasecontractbill", "id", contractId)));
        // This request points at id 424242, for which no contract is saved. Processing it together
        // with the real request is expected not to stop the reset of the real contract.
        Object orphan = save(bill("fl_contracttransform", "loancontractbill", bill("fl_leasecontractbill", "id", 424242L)));
        process(new ContractApplyUnAuditService(), "fl_contracttransform", request, orphan);
        assertEquals(new BigDecimal("250"),
                TmcDataServiceHelper.load(new Object[]{contractId}, contract.getDataEntityType())[0].getBigDecimal("totalamt"));
    }
}
