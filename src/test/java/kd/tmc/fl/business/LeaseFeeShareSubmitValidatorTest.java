/*
 * Tests of the lease fee amortization bill's submit check, run as the platform runs it.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_0;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_1;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_2;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_3;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_4;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_6;
import static kd.tmc.fl.business.resource.FlBusinessResourceEnum.LeaseFeeShareSubmitValidator_7;
import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.date;
import static kd.tmc.fl.example.LeasePlatformExample.row;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static kd.tmc.fl.example.LeasePlatformExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fl.business.validate.feeshare.LeaseFeeShareSubmitValidator;

class LeaseFeeShareSubmitValidatorTest {

    /**
     * Both the fee records and the amortization bills use this one org, and each bill here uses
     * the one currency with id 1, so only the fee records built to differ from them do.
     */
    private static final DynamicObject ORG = bill("bos_org", "id", 1L);
    /**
     * The amtprecision of 2 matches the two decimals in the expected total "1150.00".
     */
    private static final DynamicObject CURRENCY = bill("bd_currency", "id", 1L, "amtprecision", 2);

    /**
     * A saved contract expiring at the end of 2026 whose plan (interest 150) runs to February 2027,
     * with fee records of which only the 1000 counts.
     */
    private static DynamicObject contract(String billStatus) {
        DynamicObject contract = bill("fl_leasecontractbill", "billstatus", billStatus);
        row(contract, "entry_rentplan", "paydate", date("2026-06-30"), "intamt", 100);
        row(contract, "entry_rentplan", "paydate", date("2027-02-28"), "intamt", 50);
        Object id = save(contract);
        // Each row is {amount, bizdate, billstatus, currency id}; the 7, 9 and 11 records each
        // differ from the 1000 in one field: a date after the bill's 2026-12-31 expiry, status B,
        // or currency 2.
        Object[][] fees = {{1000, "2026-03-01", "C", 1L}, {7, "2027-01-15", "C", 1L}, {9, "2026-03-01", "B", 1L}, {11, "2026-03-01", "C", 2L}};
        for (Object[] fee : fees) {
            save(bill("fl_feebill", "loancontractbill", contract, "amount", fee[0], "bizdate", date((String) fee[1]),
                    "billstatus", fee[2], "currency", bill("bd_currency", "id", fee[3]), "org", ORG));
        }
        // Hands back a fresh object holding only the saved id, the way the amortization bill's
        // conbillno field refers to a contract.
        return bill("fl_leasecontractbill", "id", id);
    }

    /**
     * An amortization bill of the contract with quarterly rows from 2026-01-01, the row starting on
     * lockedStart (when given) locked.
     */
    private static DynamicObject feeShare(DynamicObject contract, int feeAmount, int rows, String lockedStart) {
        DynamicObject feeShare = bill("fl_leasefeeshare", "billno", "FT-1", "conbillno", contract, "org", ORG, "currency", CURRENCY,
                "bizdate", date("2026-01-01"), "expiredate", date("2026-12-31"), "feeamount", feeAmount, "sharefrequency", "quarter",
                "periodstartdate", date("2026-07-01"));
        for (int i = 0; i < rows; i++) {
            // Row i starts 3·i months after 2026-01-01, so five rows start on 2026-01-01, 04-01,
            // 07-01, 10-01 and 2027-01-01.
            String start = LocalDate.parse("2026-01-01").plusMonths(3L * i).toString();
            // A null lockedStart never equals a start date, so no row is locked then.
            row(feeShare, "entryentity", "e_startdate", date(start), "e_islock", start.equals(lockedStart));
        }
        return feeShare;
    }

    private static List<String> submit(DynamicObject feeShare) {
        // The bill is saved before the check runs, so the validator gets the stored bill.
        return validate(new LeaseFeeShareSubmitValidator(), "fl_leasefeeshare", save(feeShare));
    }

    @Test
    void rightBillPassesAndEachBrokenRuleHasItsMessage() {
        // 1150 is the counted fee record 1000 plus the plan interest 100 + 50, and five rows reach
        // the quarter starting 2027-01-01.
        assertEquals(List.of(), submit(feeShare(contract("C"), 1150, 5, null)));
        // A zero fee amount and no rows give message 0 and nothing else.
        assertEquals(List.of(LeaseFeeShareSubmitValidator_0.loadKDString()), submit(feeShare(contract("C"), 0, 0, null)));
        // Id 424242 is never saved, so the contract cannot be found, and message 1 names the bill
        // number FT-1.
        assertEquals(List.of(LeaseFeeShareSubmitValidator_1.loadKDString("FT-1")),
                submit(feeShare(bill("fl_leasecontractbill", "id", 424242L), 1150, 5, null)));
        assertEquals(List.of(LeaseFeeShareSubmitValidator_2.loadKDString()), submit(feeShare(contract("B"), 1150, 5, null)));
        DynamicObject noCurrency = feeShare(contract("C"), 1, 1, null);
        // The currency is cleared after the bill is built, so this bill differs from a valid bill
        // only in its currency.
        noCurrency.set("currency", null);
        assertEquals(List.of(LeaseFeeShareSubmitValidator_4.loadKDString()), submit(noCurrency));
        // Entering 1000 instead of 1150 gives message 6, which carries the expected total at the
        // currency's two decimals.
        assertEquals(List.of(LeaseFeeShareSubmitValidator_6.loadKDString("1150.00")), submit(feeShare(contract("C"), 1000, 5, null)));
        // Four rows stop at the quarter starting 2026-10-01, and this alone gives message 7.
        assertEquals(List.of(LeaseFeeShareSubmitValidator_7.loadKDString()), submit(feeShare(contract("C"), 1150, 4, null)));
    }

    @Test
    void anotherAmortizationBlocksUnlessItStartsByTheLastLockedPeriod() {
        DynamicObject contract = contract("C");
        // The first amortization bill is saved with no locked row and is never submitted; the
        // submits below are other bills on the same contract.
        save(feeShare(contract, 1150, 5, null));
        String blocked = LeaseFeeShareSubmitValidator_3.loadKDString();
        assertEquals(List.of(blocked), submit(feeShare(contract, 1150, 5, null)));
        // A lock on the quarter starting 2026-04-01 still gets message 3.
        assertEquals(List.of(blocked), submit(feeShare(contract, 1150, 5, "2026-04-01")));
        // A lock on the row starting 2026-07-01, the bill's periodstartdate, lets the second bill
        // through.
        assertEquals(List.of(), submit(feeShare(contract, 1150, 5, "2026-07-01")));
    }
}
