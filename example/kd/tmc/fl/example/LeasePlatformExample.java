/*
 * The start: plays the host platform's part for the lease plug-ins. It puts a few bills into the
 * in-memory store, runs each job's plug-in as the platform does (loads the bills with the
 * plug-in's selector, then validates and prints the messages, or processes and saves) and prints
 * what came out. Its static helpers are the platform's calls, which the tests make too.
 */
package kd.tmc.fl.example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fl.business.helper.ContractTransformHelper;
import kd.tmc.fl.business.opservice.contract.LeaseContractBillSaveService;
import kd.tmc.fl.business.opservice.contract.LeaseInfoUpgradeService;
import kd.tmc.fl.business.opservice.rentplan.RentPlanPushRentPayService;
import kd.tmc.fl.business.opservice.transform.ContractApplyUnAuditService;
import kd.tmc.fl.business.opservice.transform.ContractTransformAuditService;
import kd.tmc.fl.business.opservice.transform.ContractTransformSaveService;
import kd.tmc.fl.business.validate.apply.rentpay.RentPayApplyBillSubmitValidator;
import kd.tmc.fl.business.validate.contractbill.LeaseContractPushRealCardValidator;
import kd.tmc.fl.business.validate.contractbill.LeaseContractSubmitValidator;
import kd.tmc.fl.business.validate.feeshare.LeaseFeeShareSubmitValidator;

public class LeasePlatformExample {

    /**
     * Every bill below is built in memory with the helpers at the end of this class, saved with
     * save, and then read back by id through validate or process. validate and process load their
     * own copies with the plug-in's selector, so a later change to a built object reaches a
     * plug-in only after that object is saved again.
     */
    public static void main(String[] args) {
        DynamicObject org = bill("bos_org", "id", 1L, "name", "Leasing Co");
        DynamicObject currency = bill("bd_currency", "id", 1L, "number", "CNY", "amtprecision", 2);
        // Turns the isrelatedebt parameter on for org 1 in the GM app. The submit tests expect a
        // missing guarantee contract to be reported only for an org that has this flag on.
        TmcParameterHelper.setAppBoolParameter(TmcAppEnum.GM.getId(), 1L, "isrelatedebt", true);

        // Save a contract with three plan rows, the first executed, and two lease info rows.
        DynamicObject contract = bill("fl_leasecontractbill", "billno", "HT-001", "org", org, "currency", currency, "amount", 300);
        // The save tests expect totalamt to be the sum of rentamt (here 300), payedrent to be the
        // sum of the executed rows (100) and unpayedrent to be the rest (200).
        row(contract, "entry_rentplan", "paydate", date("2026-01-31"), "rentamt", 100, "executestatus", "executed");
        row(contract, "entry_rentplan", "paydate", date("2026-02-28"), "rentamt", 100, "executestatus", "unexecuted");
        row(contract, "entry_rentplan", "paydate", date("2026-03-31"), "rentamt", 100, "executestatus", "unexecuted");
        // The save tests expect the two leasehold names to be joined in row order, so this
        // contract's leasehold should read "Crane,Truck".
        row(contract, "entry_leaseinfo", "l_leasehold", "Crane");
        row(contract, "entry_leaseinfo", "l_leasehold", "Truck");
        // process returns the copies it loaded, not the contract object itself. The save on the
        // next line stores what the service set on that copy, and later steps use saved as the
        // stored contract.
        DynamicObject saved = process(new LeaseContractBillSaveService(), "fl_leasecontractbill", save(contract))[0];
        save(saved);
        System.out.println("save contract " + saved.getString("billno") + ": totalamt " + saved.get("totalamt")
                + ", payedrent " + saved.get("payedrent") + ", unpayedrent " + saved.get("unpayedrent")
                + ", leasehold " + saved.getString("leasehold"));

        // Submit check of a good contract and of one that breaks every check.
        DynamicObject good = bill("fl_leasecontractbill", "billno", "HT-002", "org", org, "amount", 300, "repurchaseamt", 10,
                "guarantee", "ensure", "isinit", true);
        // good keeps repurchaseamt 10 under amount 300, has a lease info row, and has a guarantee
        // contract row for org 1, where isrelatedebt is on. LeaseContractJobsTest expects such a
        // bill to pass with no messages.
        row(good, "entry_leaseinfo", "l_leasehold", "Crane");
        row(good, "entry_gcontract", "gcontract", 7L);
        // bad has repurchaseamt 400 over amount 300, mixes "none" with another guarantee way, and
        // has no lease info and no guarantee contract. The submit test expects four messages for a
        // bill like this.
        DynamicObject bad = bill("fl_leasecontractbill", "billno", "HT-003", "org", org, "amount", 300, "repurchaseamt", 400,
                "guarantee", "none,ensure", "isinit", true);
        for (DynamicObject bill : new DynamicObject[]{good, bad}) {
            System.out.println("submit " + bill.getString("billno") + ": "
                    + validate(new LeaseContractSubmitValidator(), "fl_leasecontractbill", save(bill)));
        }

        // Push-real-card check of a saved and of an audited contract.
        for (String billStatus : new String[]{"A", "C"}) {
            // Each bill has nothing but a bill number and a status. The push-real-card test
            // expects a message for "A" and "B" and none for "C".
            Object id = save(bill("fl_leasecontractbill", "billno", "HT-" + billStatus, "billstatus", billStatus));
            System.out.println("push real card, billstatus " + billStatus + ": "
                    + validate(new LeaseContractPushRealCardValidator(), "fl_leasecontractbill", id));
        }

        // Save a change request with two lease info rows.
        DynamicObject transform = bill("fl_contracttransform", "billno", "BG-001");
        row(transform, "entry_leaseinfo", "l_leasehold", "Crane");
        row(transform, "entry_leaseinfo", "l_leasehold", "Forklift");
        // The change request's save is expected to join the entry's leaseholds in row order,
        // giving "Crane,Forklift".
        DynamicObject transformSaved = process(new ContractTransformSaveService(), "fl_contracttransform", save(transform))[0];
        System.out.println("save change request: leasehold " + transformSaved.getString("leasehold"));

        // Does a change touch executed data? The saved contract has its January row executed.
        DynamicObject laterChange = bill("fl_contracttransform");
        // laterChange repeats the contract's executed January row unchanged and only alters the
        // unexecuted February row (100 to 120). The pay plan test expects such a change to give
        // false.
        row(laterChange, "entry_rentplan", "paydate", date("2026-01-31"), "rentamt", 100, "executestatus", "executed");
        row(laterChange, "entry_rentplan", "paydate", date("2026-02-28"), "rentamt", 120, "executestatus", "unexecuted");
        row(laterChange, "entry_leaseinfo", "l_leasehold", "Crane", "l_address", "Dock 2");
        DynamicObject executedChange = bill("fl_contracttransform");
        // executedChange keeps only the January row, with rentamt 90 against the contract's 100. A
        // changed or missing executed row is expected to give true.
        row(executedChange, "entry_rentplan", "paydate", date("2026-01-31"), "rentamt", 90, "executestatus", "executed");
        System.out.println("change of an unexecuted row only: " + ContractTransformHelper.checkPayPlanChange(laterChange, saved)
                + "; change of the executed row: " + ContractTransformHelper.checkPayPlanChange(executedChange, saved));
        // The flag is set on the stored copy and saved. The object contract, built before the
        // first save, still has Crane unpushed, so the two checks below compare the same Dock 2
        // change against an unpushed and a pushed Crane.
        saved.getDynamicObjectCollection("entry_leaseinfo").get(0).set("l_pushrealcard", "1");
        save(saved);
        System.out.println("new address of Crane, not pushed: " + ContractTransformHelper.checkLeashHoldChange(laterChange, contract)
                + "; pushed: " + ContractTransformHelper.checkLeashHoldChange(laterChange, saved));

        // Audit a change request of the saved contract, whose two receipt bills hold 40% and 60% of it.
        Object contractId = saved.getPkValue();
        // At 120 and 180 of the contract amount 300, a plan row of principal 200 and interest 10
        // splits into 80.00/4.00 and 120.00/6.00 at the currency's two places.
        for (int amount : new int[]{120, 180}) {
            save(bill("fl_receiptbill", "billno", "HK-" + amount, "sourcebillid", contractId, "amount", amount, "currency", currency));
        }
        DynamicObject request = bill("fl_contracttransform", "billno", "BG-002", "loancontractbill", saved,
                "leasehold", "Crane,Forklift", "term", 12, "interestrate", new BigDecimal("0.05"));
        row(request, "entry_leaseinfo", "l_leasehold", "Crane");
        // Only Forklift carries an l_leaseholdid. The audit test expects such a row to come out
        // pushed on the contract, and a row that has neither an id nor a pushed match on the
        // contract to come out unpushed.
        row(request, "entry_leaseinfo", "l_leasehold", "Forklift", "l_leaseholdid", 9L);
        row(request, "entry_rentplan", "paydate", date("2026-01-31"), "principal", 100, "intamt", 0, "rentamt", 100, "executestatus", "executed");
        row(request, "entry_rentplan", "paydate", date("2026-04-30"), "principal", 200, "intamt", 10, "rentamt", 210, "executestatus", "unexecuted");
        Object requestId = save(request);
        process(new ContractTransformAuditService(), "fl_contracttransform", requestId);
        // The contract is reloaded by id with its full entity type, so the output shows what the
        // audit stored rather than the in-memory saved object.
        DynamicObject audited = TmcDataServiceHelper.load(new Object[]{contractId}, saved.getDataEntityType())[0];
        System.out.println("audit: contract leasehold " + audited.getString("leasehold") + ", term " + audited.get("term")
                + ", startinterestrate " + audited.get("startinterestrate") + ", totalamt " + audited.get("totalamt")
                + ", lease info " + audited.getDynamicObjectCollection("entry_leaseinfo").stream()
                .map(r -> r.getString("l_leasehold") + " pushed " + r.getString("l_pushrealcard")).collect(Collectors.toList()));
        // The receipt bills are found by their sourcebillid, which holds the contract id.
        for (DynamicObject receipt : TmcDataServiceHelper.load("fl_receiptbill", "entry_rentplan",
                new QFilter("sourcebillid", "=", contractId).toArray())) {
            System.out.println("receipt " + receipt.getString("billno") + " plan (principal/intamt/rentamt): "
                    + receipt.getDynamicObjectCollection("entry_rentplan").stream()
                    .map(r -> r.get("principal") + "/" + r.get("intamt") + "/" + r.get("rentamt")).collect(Collectors.toList()));
        }

        // Unaudit the request: the contract's totalamt is again the sum of its own plan.
        audited.set("totalamt", 0);
        save(audited);
        process(new ContractApplyUnAuditService(), "fl_contracttransform", requestId);
        System.out.println("unaudit: contract totalamt "
                + TmcDataServiceHelper.load(new Object[]{contractId}, saved.getDataEntityType())[0].get("totalamt"));

        // Push a rent pay bill from the due row of a contract's plan, to be submitted and audited.
        DynamicObject leased = bill("fl_leasecontractbill", "billno", "HT-004", "startinterestrate", new BigDecimal("0.05"));
        row(leased, "entry_rentplan", "paydate", date("2025-01-31"), "principal", 100, "executestatus", "executed");
        // The plan dates are taken from today, so on every run one unexecuted row, five days back,
        // is already due and the next lies a month ahead.
        row(leased, "entry_rentplan", "paydate", date(LocalDate.now().minusDays(5).toString()), "principal", 100, "intamt", 10,
                "rentamt", 110, "executestatus", "unexecuted");
        row(leased, "entry_rentplan", "paydate", date(LocalDate.now().plusMonths(1).toString()), "principal", 100,
                "executestatus", "unexecuted");
        Object leasedId = save(leased);
        // Each pair is an amount and a bill status. Two receipts are in status C and one is in A,
        // so the contract has receipts in more than one status.
        for (Object[] receipt : new Object[][]{{100, "C"}, {200, "C"}, {500, "A"}}) {
            save(bill("fl_receiptbill", "sourcebillid", leasedId, "loancontractbill", leased, "currency", currency,
                    "amount", receipt[0], "billstatus", receipt[1]));
        }
        RentPlanPushRentPayService pushService = new RentPlanPushRentPayService();
        OperateOption option = OperateOption.create();
        // The option must be set on the service before process runs, because process itself only
        // loads the bills and calls service.process.
        option.setVariableValue("billstatus_param", "C");
        pushService.setOption(option);
        process(pushService, "fl_leasecontractbill", leasedId);
        // The rent pay bills are not returned by process, so they are found afterwards by their
        // loancontractbill reference to HT-004.
        for (DynamicObject rentPay : TmcDataServiceHelper.load("fl_rentpaybill", "", new QFilter("loancontractbill", "=", leasedId).toArray())) {
            // bizdate is turned back into a local date with the same system zone that date uses,
            // so it prints as the calendar day that was stored.
            System.out.println("rent pay bill of HT-004: bizdate " + LocalDate.ofInstant(rentPay.getDate("bizdate").toInstant(), ZoneId.systemDefault())
                    + ", totalamt " + rentPay.get("totalamt") + ", amount " + rentPay.get("amount") + ", instamt " + rentPay.get("instamt")
                    + ", billstatus " + rentPay.getString("billstatus"));
            for (DynamicObject loan : rentPay.getDynamicObjectCollection("loans")) {
                System.out.println("  loans row: repayable " + loan.get("e_repayableamount") + ", repay " + loan.get("e_repayamount")
                        + ", interest " + loan.get("e_actintamt") + ", ispayinst " + loan.get("e_ispayinst"));
            }
        }

        // Submit check of a rent pay apply bill without currency, and of a full one.
        DynamicObject apply = bill("fl_rentpayapply", "billno", "ZF-001", "amount", 100, "prerepaydate", date("2026-04-30"), "org", org);
        // The first check runs on a bill with no currency. The same object then gets a currency
        // and is saved again, so the second check sees the completed bill.
        System.out.println("submit without currency: " + validate(new RentPayApplyBillSubmitValidator(), "fl_rentpayapply", save(apply)));
        apply.set("currency", currency);
        System.out.println("submit full bill: " + validate(new RentPayApplyBillSubmitValidator(), "fl_rentpayapply", save(apply)));

        // Submit check of fee amortization bills of an audited contract whose fees and plan
        // interest make 1010, amortized monthly over its three months: a right bill, then a wrong
        // one, which the first also blocks.
        DynamicObject amortized = bill("fl_leasecontractbill", "billno", "HT-005", "billstatus", "C");
        row(amortized, "entry_rentplan", "paydate", date("2026-03-31"), "intamt", 10);
        save(amortized);
        // LeaseFeeHelper.getFeeAmount counts this fee bill for the fee share bills below: it is
        // audited, has the same currency and org, and its bizdate of 2026-01-15 is not after their
        // expiredate of 2026-03-31. With the plan's intamt of 10 from getPayPlanAmount, that gives
        // 1000 + 10.
        save(bill("fl_feebill", "loancontractbill", amortized, "bizdate", date("2026-01-15"), "currency", currency, "org", org,
                "billstatus", "C", "amount", 1000));
        for (int feeAmount : new int[]{1010, 900}) {
            DynamicObject feeShare = bill("fl_leasefeeshare", "billno", "FT-" + feeAmount, "conbillno", amortized, "org", org,
                    "currency", currency, "bizdate", date("2026-01-01"), "expiredate", date("2026-03-31"), "feeamount", feeAmount,
                    "sharefrequency", "month");
            // The 1010 bill gets a row for each of January to March. The 900 bill gets rows only
            // for January and February. The "2026-0" prefix forms valid dates only for months 1 to
            // 9.
            for (int month = 1; month <= (feeAmount == 900 ? 2 : 3); month++) {
                row(feeShare, "entryentity", "e_startdate", date("2026-0" + month + "-01"));
            }
            System.out.println("submit " + feeShare.getString("billno") + ": "
                    + validate(new LeaseFeeShareSubmitValidator(), "fl_leasefeeshare", save(feeShare)));
        }

        // The lease info upgrade moves two contract headers and one apply header, with their
        // addresses, into the entry tables; a second run moves nothing.
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_loancontractbill_c values (?,?,?,?,?,?,?,?)", List.of(
                new Object[]{1L, "crane", 11L, "Crane", 21L, 2, 31L, "1"}, new Object[]{2L, "truck", 12L, "Truck", 22L, 1, 32L, "0"}));
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_loancontractbill_l values (?,?,?)", List.of(
                new Object[]{1L, "zh_CN", "Dock 1"}, new Object[]{1L, "en_US", "Pier 1"}));
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_contract_apply_f values (?,?,?,?,?,?,?)", List.<Object[]>of(
                new Object[]{3L, "barge", 13L, "Barge", 23L, 3, 33L}));
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_contract_apply_l values (?,?,?)", List.<Object[]>of(new Object[]{3L, "zh_CN", "Quay"}));
        // The service is run twice on the same tables. The second run's log and the queries below
        // show whether anything was moved again.
        for (int run = 1; run <= 2; run++) {
            UpgradeResult result = new LeaseInfoUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "tmc", "upgrade.sql");
            System.out.println("upgrade run " + run + ": success " + result.isSuccess() + ", log " + result.getLog());
        }
        for (String table : new String[]{"t_fl_leaseinfo_entry", "t_fl_leaseapply_entry"}) {
            // The left join keeps an entry row that has no address rows and prints it with a null
            // locale and address. Sorting by fid and then by locale makes the output order fixed.
            for (Row row : DB.queryDataSet("example", DBRouteConst.TMC, "select e.fid, e.fentryid, e.fleasehold, l.flocaleid, l.faddress from "
                    + table + " e left join " + table + "_l l on l.fentryid = e.fentryid order by e.fid, l.flocaleid")) {
                System.out.println("  " + table + ": fid " + row.getLong("fid") + ", fentryid " + row.getLong("fentryid") + ", "
                        + row.getString("fleasehold") + ", address " + row.getString("flocaleid") + " " + row.getString("faddress"));
            }
        }
    }

    /**
     * A new bill of the entity, with the given name and value pairs set.
     */
    public static DynamicObject bill(String entityName, Object... values) {
        // The entity type comes from the metadata cache by name, so each bill gets the fields and
        // entries declared for that entity.
        return fill(new DynamicObject(EntityMetadataCache.getDataEntityType(entityName)), values);
    }

    /**
     * A new row of the bill's entry, with the given name and value pairs set.
     */
    public static DynamicObject row(DynamicObject bill, String entryName, Object... values) {
        // addNew appends to the entry, so rows keep the order of the calls. The tests of leasehold
        // joining rely on this.
        return fill(bill.getDynamicObjectCollection(entryName).addNew(), values);
    }

    /**
     * values must alternate a String field name with its value. An odd count ends in an
     * ArrayIndexOutOfBoundsException, and a name that is not a String ends in a
     * ClassCastException. The same object is returned so that callers can nest calls.
     */
    private static DynamicObject fill(DynamicObject object, Object[] values) {
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    public static Date date(String isoDate) {
        // The result is midnight of that day in the system's default zone. A string that is not an
        // ISO date such as 2026-01-31 throws DateTimeParseException.
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Saves a bill as the platform's save does, and gives its id.
     */
    public static Object save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The id is read after the save, so a bill built without an id returns whatever primary
        // key it holds once saved.
        return bill.getPkValue();
    }

    /**
     * Loads the bills with the plug-in's selector and runs its check; gives the messages.
     */
    public static List<String> validate(AbstractTmcBizOppValidator validator, String entityName, Object... ids) {
        // Loading with the validator's own selector gives the check only the fields it asks for,
        // as the platform would. Each bill is then wrapped in an ExtendedDataEntity.
        DynamicObject[] bills = load(entityName, validator.getSelector(), ids);
        validator.validate(Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        // Every caller in these files passes a new validator, so the messages of one check are
        // never mixed with another's.
        return validator.getErrorMessages();
    }

    /**
     * Loads the bills with the plug-in's selector and runs its operation; gives the bills.
     */
    public static DynamicObject[] process(AbstractTmcBizOppService service, String entityName, Object... ids) {
        // The service works on copies loaded here, and nothing in this method saves them. Callers
        // that need the result stored save the returned bills themselves.
        DynamicObject[] bills = load(entityName, service.getSelector(), ids);
        service.process(bills);
        return bills;
    }

    private static DynamicObject[] load(String entityName, List<String> selector, Object... ids) {
        // The selector's field names are joined with commas, and the bills are picked by an "id
        // in" filter on the given ids.
        return TmcDataServiceHelper.load(entityName, String.join(",", selector), new QFilter("id", "in", ids).toArray());
    }
}
