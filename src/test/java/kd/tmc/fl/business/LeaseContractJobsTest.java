/*
 * Tests of the lease contract jobs: save, the submit check and the push-real-card check,
 * each run as the platform runs it.
 */
package kd.tmc.fl.business;

import static kd.tmc.fl.example.LeasePlatformExample.bill;
import static kd.tmc.fl.example.LeasePlatformExample.process;
import static kd.tmc.fl.example.LeasePlatformExample.row;
import static kd.tmc.fl.example.LeasePlatformExample.save;
import static kd.tmc.fl.example.LeasePlatformExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fl.business.opservice.contract.LeaseContractBillSaveService;
import kd.tmc.fl.business.resource.FlBusinessResourceEnum;
import kd.tmc.fl.business.validate.contractbill.LeaseContractPushRealCardValidator;
import kd.tmc.fl.business.validate.contractbill.LeaseContractSubmitValidator;

/**
 * The related-debt parameter is on only for org 11, so RELATED_ORG and UNRELATED_ORG differ only
 * in that flag.
 */
class LeaseContractJobsTest {

    private static final DynamicObject RELATED_ORG = bill("bos_org", "id", 11L);
    private static final DynamicObject UNRELATED_ORG = bill("bos_org", "id", 12L);

    static {
        // Static fields are initialised before this block runs. The flag only needs to be set
        // before the first test runs a check.
        TmcParameterHelper.setAppBoolParameter(TmcAppEnum.GM.getId(), 11L, "isrelatedebt", true);
    }

    @Test
    void saveSumsRentAndJoinsLeaseholds() {
        DynamicObject contract = bill("fl_leasecontractbill", "amount", 500);
        row(contract, "entry_rentplan", "rentamt", 100, "executestatus", "executed");
        row(contract, "entry_rentplan", "rentamt", new BigDecimal("100.50"), "executestatus", "unexecuted");
        row(contract, "entry_rentplan", "rentamt", 100, "executestatus", "unexecuted");
        row(contract, "entry_leaseinfo", "l_leasehold", "A");
        row(contract, "entry_leaseinfo", "l_leasehold", "B");
        DynamicObject saved = process(new LeaseContractBillSaveService(), "fl_leasecontractbill", save(contract))[0];
        // 100 + 100.50 + 100 = 300.50. payedrent takes only the executed 100, and unpayedrent
        // takes the other 200.50.
        assertEquals(new BigDecimal("300.50"), saved.getBigDecimal("totalamt"));
        assertEquals(new BigDecimal("100"), saved.getBigDecimal("payedrent"));
        assertEquals(new BigDecimal("200.50"), saved.getBigDecimal("unpayedrent"));
        assertEquals("A,B", saved.getString("leasehold"));
    }

    @Test
    void saveWithoutPlansKeepsAmountAndLeasehold() {
        DynamicObject contract = bill("fl_leasecontractbill", "amount", 500, "leasehold", "Old");
        DynamicObject saved = process(new LeaseContractBillSaveService(), "fl_leasecontractbill", save(contract))[0];
        // With no plan rows, totalamt falls back to the amount 500, payedrent is zero, and all of
        // it is unpaid. The leasehold header keeps "Old".
        assertEquals(new BigDecimal("500"), saved.getBigDecimal("totalamt"));
        assertEquals(BigDecimal.ZERO, saved.getBigDecimal("payedrent"));
        assertEquals(new BigDecimal("500"), saved.getBigDecimal("unpayedrent"));
        assertEquals("Old", saved.getString("leasehold"));
    }

    /**
     * Every contract built here has amount 100.00 and one lease info row. Only the org, the
     * guarantee ways, isinit and repurchaseamt vary.
     */
    private static DynamicObject contract(DynamicObject org, String guarantee, boolean isInit, int repurchaseAmt) {
        DynamicObject contract = bill("fl_leasecontractbill", "org", org, "amount", new BigDecimal("100.00"),
                "repurchaseamt", repurchaseAmt, "guarantee", guarantee, "isinit", isInit);
        row(contract, "entry_leaseinfo", "l_leasehold", "A");
        return contract;
    }

    private static List<String> submit(DynamicObject contract) {
        return validate(new LeaseContractSubmitValidator(), "fl_leasecontractbill", save(contract));
    }

    @Test
    void submitPassesGoodContractAndReportsEveryBrokenCheck() {
        // The guarantee ways include empty parts between and after the commas, and the guarantee
        // contract row satisfies the related-debt org.
        DynamicObject good = contract(RELATED_ORG, "ensure,,mortgage,", true, 100);
        row(good, "entry_gcontract", "gcontract", 1L);
        assertEquals(List.of(), submit(good));
        DynamicObject bad = bill("fl_leasecontractbill", "org", RELATED_ORG, "amount", 100, "repurchaseamt", new BigDecimal("100.01"),
                "guarantee", "none,pledge", "isinit", true);
        // The messages are expected in exactly this order for the one bad bill: it has
        // repurchaseamt 100.01 over 100, mixes "none" with "pledge", and has no lease info row.
        assertEquals(List.of(FlBusinessResourceEnum.LeaseContractSubmitValidator_2.loadKDString(),
                FlBusinessResourceEnum.GuaranteeWayValidator_0.loadKDString(),
                FlBusinessResourceEnum.GuaranteeWayValidator_1.loadKDString(),
                FlBusinessResourceEnum.LeaseContractSubmitValidator_1.loadKDString()), submit(bad));
        // "none" on its own with repurchaseamt 0 raises nothing.
        assertEquals(List.of(), submit(contract(RELATED_ORG, "none", true, 0)));
    }

    @Test
    void guaranteeContractIsNeededOnlyWhenRelatedDebtIsOnAndNoneIsFound() {
        String missing = FlBusinessResourceEnum.GuaranteeWayValidator_1.loadKDString();
        // The message is reported only when all hold: the org has related debt, isinit is true, an
        // org is set, and the way needs a guarantee contract. A "credit" guarantee does not need
        // one.
        assertEquals(List.of(missing), submit(contract(RELATED_ORG, "mortgage", true, 0)));
        assertEquals(List.of(), submit(contract(UNRELATED_ORG, "mortgage", true, 0)));
        assertEquals(List.of(), submit(contract(RELATED_ORG, "mortgage", false, 0)));
        assertEquals(List.of(), submit(contract(null, "mortgage", true, 0)));
        assertEquals(List.of(), submit(contract(RELATED_ORG, "credit", true, 0)));
        DynamicObject used = contract(RELATED_ORG, "pledge", true, 0);
        Object id = save(used);
        // A gm_guaranteeuse record whose gsrcbillid is the contract id counts as a guarantee
        // contract, even without an entry_gcontract row.
        save(bill("gm_guaranteeuse", "gcontract", 1L, "gsrcbillid", id, "gratio", 100));
        assertEquals(List.of(), validate(new LeaseContractSubmitValidator(), "fl_leasecontractbill", id));
    }

    @Test
    void pushRealCardNeedsAuditedContracts() {
        Object saved = save(bill("fl_leasecontractbill", "billstatus", "A"));
        Object submitted = save(bill("fl_leasecontractbill", "billstatus", "B"));
        Object audited = save(bill("fl_leasecontractbill", "billstatus", "C"));
        String notAudited = FlBusinessResourceEnum.LeaseContractPushRealCardValidator_0.loadKDString();
        // Bills with status A and B each produce the message, and the C bill produces none.
        assertEquals(List.of(notAudited, notAudited),
                validate(new LeaseContractPushRealCardValidator(), "fl_leasecontractbill", saved, submitted, audited));
    }
}
