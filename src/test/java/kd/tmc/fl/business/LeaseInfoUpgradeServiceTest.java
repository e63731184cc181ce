/*
 * Tests of the lease info upgrade on the stand-in database laid out by the shipped schema.
 */
package kd.tmc.fl.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fl.business.opservice.contract.LeaseInfoUpgradeService;

/**
 * All tests share the one in-memory database, so each test uses its own ids (101, 102, 201 here
 * and 301 below) to keep its rows apart.
 */
class LeaseInfoUpgradeServiceTest {

    /**
     * The rows go as one batch; a statement without parameters, such as a drop or runscript, is
     * passed a single empty row.
     */
    private static void insert(String sql, Object[]... rows) {
        DB.executeBatch(DBRouteConst.TMC, sql, List.of(rows));
    }

    /**
     * Reads the named columns of each result row and joins them with spaces, giving one string per
     * row.
     */
    private static List<String> rows(String sql, String... columns) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", DBRouteConst.TMC, sql)) {
            List<String> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.getString(column));
            }
            // Decimal columns come back as, for example, "2.0000000000"; dropping that suffix
            // turns them into "2" so the expected strings stay short.
            rows.add(String.join(" ", values).replace(".0000000000", ""));
        }
        return rows;
    }

    private static UpgradeResult upgrade() {
        return new LeaseInfoUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "tmc", "upgrade.sql");
    }

    @Test
    void upgradeMovesEachHeaderOnceWithItsAddresses() {
        // Header 101 gets two locale addresses and header 102 none, so both a header with
        // addresses and one without are moved.
        insert("insert into t_cfm_loancontractbill_c values (?,?,?,?,?,?,?,?)",
                new Object[]{101L, "crane", 11L, "Crane", 21L, 2, 31L, "1"}, new Object[]{102L, "truck", 12L, "Truck", 22L, 1, 32L, "0"});
        insert("insert into t_cfm_loancontractbill_l values (?,?,?)", new Object[]{101L, "zh_CN", "Dock"}, new Object[]{101L, "en_US", "Pier"});
        insert("insert into t_cfm_contract_apply_f values (?,?,?,?,?,?,?)", new Object[]{201L, "barge", 13L, "Barge", 23L, 3, 33L});
        insert("insert into t_cfm_contract_apply_l values (?,?,?)", new Object[]{201L, "zh_CN", "Quay"});
        // The second run must leave exactly the same rows, which shows the upgrade inserts no
        // duplicate when a header is already moved.
        for (int run = 0; run < 2; run++) {
            UpgradeResult result = upgrade();
            assertTrue(result.isSuccess());
            assertEquals("end upgrade leaseinfo type and value", result.getLog());
            // Every header column shows up in the lease info entry unchanged, down to
            // fpushrealcard "1" and "0".
            assertEquals(List.of("101 crane 11 Crane 21 2 31 1", "102 truck 12 Truck 22 1 32 0"),
                    rows("select * from t_fl_leaseinfo_entry where fid in (101, 102) order by fid", "fid", "fleaseholdtype",
                            "fleaseholdtypeid", "fleasehold", "fleaseholdid", "fassetcount", "funit", "fpushrealcard"));
            assertEquals(List.of("201 Barge 3"), rows("select * from t_fl_leaseapply_entry where fid = 201", "fid", "fleasehold", "fassetcount"));
            // The address rows are joined through fentryid, so they must hang off the new entry
            // row, one per locale.
            assertEquals(List.of("101 en_US Pier", "101 zh_CN Dock"), rows("select e.fid, l.flocaleid, l.faddress from t_fl_leaseinfo_entry e"
                    + " join t_fl_leaseinfo_entry_l l on l.fentryid = e.fentryid where e.fid = 101 order by l.flocaleid", "fid", "flocaleid", "faddress"));
            assertEquals(List.of("201 zh_CN Quay"), rows("select e.fid, l.flocaleid, l.faddress from t_fl_leaseapply_entry e"
                    + " join t_fl_leaseapply_entry_l l on l.fentryid = e.fentryid where e.fid = 201", "fid", "flocaleid", "faddress"));
        }
    }

    @Test
    void failedUpgradeReportsTheErrorAndRollsBackTheRowsItWrote() {
        insert("insert into t_cfm_loancontractbill_c values (?,?,?,?,?,?,?,?)", new Object[]{301L, "crane", 11L, "Crane", 21L, 1, 31L, "0"});
        insert("insert into t_cfm_loancontractbill_l values (?,?,?)", new Object[]{301L, "zh_CN", "Wharf"});
        // With the apply entry table gone, the step that writes apply rows fails.
        insert("drop table t_fl_leaseapply_entry", new Object[0]);
        try {
            UpgradeResult result = upgrade();
            assertFalse(result.isSuccess());
            // The table name is checked in upper case, the way H2 reports unquoted names.
            assertTrue(result.getErrorInfo().contains("T_FL_LEASEAPPLY_ENTRY"), result.getErrorInfo());
            // No entry or address row for 301 is left, although the contract step has nothing to
            // make it fail.
            assertEquals(List.of(), rows("select fid from t_fl_leaseinfo_entry where fid = 301", "fid"));
            assertEquals(List.of(), rows("select fpkid from t_fl_leaseinfo_entry_l where faddress = 'Wharf'", "fpkid"));
        } finally {
            // The schema script is rerun so that the dropped table is back for the tests that
            // follow.
            insert("runscript from 'classpath:db/fl_leaseinfo.sql'", new Object[0]);
        }
    }
}
