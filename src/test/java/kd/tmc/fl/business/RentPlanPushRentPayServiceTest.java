/*
 * Tests of pushing a rent pay bill from a lease contract's rent plan, run as the platform
 * runs it.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.date;
import static kd.tmc.fl.example.LeasePlatformExample.process;
import static kd.tmc.fl.example.LeasePlatformExample.row;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fl.business.opservice.rentplan.RentPlanPushRentPayService;

class RentPlanPushRentPayServiceTest {

    private static final DynamicObject CURRENCY = bill("bd_currency", "id", 1L, "amtprecision", 2);
    private static final DynamicObject ACCOUNT = bill("bd_accountbanks", "id", 5L);
    /**
     * Taken from today's date, so this row is always ten days overdue and the next-month row is
     * always still in the future.
     */
    private static final String DUE = LocalDate.now().minusDays(10).toString();

    /**
     * A saved contract with an executed row, a row due ten days ago (when due is set) and a row
     * due next month, and receipt bills of the given amounts and statuses.
     */
    private static Object contract(Object startInterestRate, boolean due, Object... receipts) {
        DynamicObject contract = bill("fl_leasecontractbill", "startinterestrate", startInterestRate);
        // This row is already executed, so it is left out of the push even though its date has
        // passed.
        row(contract, "entry_rentplan", "paydate", date("2025-01-31"), "principal", 50, "executestatus", "executed");
        if (due) {
            row(contract, "entry_rentplan", "paydate", date(DUE), "principal", 100, "intamt", 10, "rentamt", 110,
                    "payacct", ACCOUNT, "executestatus", "unexecuted");
        }
        row(contract, "entry_rentplan", "paydate", date(LocalDate.now().plusMonths(1).toString()), "principal", 100,
                "executestatus", "unexecuted");
        Object id = save(contract);
        // Receipts come in pairs of (amount, billstatus); the loop steps by two to read one pair.
        for (int i = 0; i < receipts.length; i += 2) {
            save(bill("fl_receiptbill", "sourcebillid", id, "loancontractbill", bill("fl_leasecontractbill", "id", id),
                    "currency", CURRENCY, "amount", receipts[i], "billstatus", receipts[i + 1]));
        }
        return id;
    }

    /**
     * An empty billStatusParam is passed through as it stands; the bills pushed are then found by
     * their loancontractbill.
     */
    private static List<DynamicObject> push(Object contractId, String billStatusParam) {
        RentPlanPushRentPayService service = new RentPlanPushRentPayService();
        OperateOption option = OperateOption.create();
        option.setVariableValue("billstatus_param", billStatusParam);
        service.setOption(option);
        process(service, "fl_leasecontractbill", contractId);
        return List.of(TmcDataServiceHelper.load("fl_rentpaybill", "", new QFilter("loancontractbill", "=", contractId).toArray()));
    }

    private static List<String> loans(DynamicObject rentPay, String... fields) {
        return rentPay.getDynamicObjectCollection("loans").stream()
                .map(r -> List.of(fields).stream().map(r::getString).collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    @Test
    void pushMergesAuditedReceiptsIntoOneSavedBillForTheDueRow() {
        // Only the two receipts with status C (100 and 200) are merged; the 500 receipt with
        // status A does not show up in the loans.
        List<DynamicObject> rentPays = push(contract(new BigDecimal("0.05"), true, 100, "C", 200, "C", 500, "A"), "");
        assertEquals(1, rentPays.size());
        DynamicObject rentPay = rentPays.get(0);
        // With an empty parameter the pushed bill stays at status A, that is, saved.
        assertEquals("A", rentPay.getString("billstatus"));
        assertEquals(date(DUE), rentPay.getDate("bizdate"));
        // The header takes the due row's rentamt 110, principal 100, intamt 10 and payacct id 5.
        assertEquals(List.of("110", "100", "10", "5"), List.of(rentPay.getString("totalamt"), rentPay.getString("amount"),
                rentPay.getString("instamt"), rentPay.getDynamicObject("accountbank").getString("id")));
        // The due principal and interest are split in proportion to each receipt: 100/300 gives
        // 33.33 and 3.33, and 200/300 gives 66.67 and 6.67.
        assertEquals(List.of("100 33.33 33.33 3.33 1 1", "200 66.67 66.67 6.67 1 1"), loans(rentPay,
                "e_repayableamount", "e_repayamount", "e_convertrepayamt", "e_actintamt", "e_ispayinst", "e_combineinst"));
        // With a startinterestrate of 0 instead of 0.05, both interest flags on the loan row are
        // 0.
        assertEquals(List.of("0 0"), loans(push(contract(0, true, 100, "C"), "").get(0), "e_ispayinst", "e_combineinst"));
    }

    @Test
    void billStatusParamSubmitsOrAudits() {
        // Parameter B leaves the pushed bill submitted and C leaves it audited.
        assertEquals("B", push(contract(1, true, 100, "C"), "B").get(0).getString("billstatus"));
        assertEquals("C", push(contract(1, true, 100, "C"), "C").get(0).getString("billstatus"));
    }

    @Test
    void contractWithoutDueRowPushesNothingAndNoBillIsAnError() {
        // Without a due unexecuted row, no rent pay bill is made and nothing is thrown.
        assertEquals(List.of(), push(contract(1, false, 100, "C"), "C"));
        Object unaudited = contract(1, true, 100, "B");
        // The only receipt has status B, so the due row has no receipt to merge and the push
        // throws this error instead.
        KDBizException error = assertThrows(KDBizException.class, () -> push(unaudited, ""));
        assertEquals("“售后租回回款单”多对一下推“租金支付单”异常，请检查。", error.getMessage());
    }
}
