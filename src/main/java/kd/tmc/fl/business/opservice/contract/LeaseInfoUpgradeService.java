/*
 * Moves lease subject data held on the header rows of the contract and contract-apply tables into
 * separate entry tables during an upgrade. beforeExecuteSqlWithResult runs dataUpgrade for both
 * table pairs in one new transaction. dataUpgrade reads each header not yet present in its entry
 * table and inserts one entry row per header. It also copies that header's multilingual addresses
 * into the entry's multilingual table under the new entry id.
 */
package kd.tmc.fl.business.opservice.contract;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class LeaseInfoUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(LeaseInfoUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try (TXHandle handle = TX.requiresNew()) {
            try {
                result.setLog("start upgrade leaseinfo type and value");
                dataUpgrade("t_cfm_loancontractbill_c", "t_cfm_loancontractbill_l");
                dataUpgrade("t_cfm_contract_apply_f", "t_cfm_contract_apply_l");
                result.setLog("end upgrade leaseinfo type and value");
            } catch (Exception e) {
                handle.markRollback();
                result.setErrorInfo(e.getMessage());
                result.setSuccess(false);
                logger.error(e.getMessage(), e);
            }
        }
        return  result;
    }

    /**
     * Returns 0 when no header needs migrating and 1 otherwise, and the caller ignores the value.
     * isContract switches every table name and adds the fhaspushcard column, which only the
     * contract table is queried for.
     */
    private int dataUpgrade(String tableName, String lTableName) {
        boolean isContract = "t_cfm_loancontractbill_c".equals(tableName);
        // The not in subquery skips headers whose fid already has an entry row, so a rerun does
        // not duplicate them.
        String querySql = "select fid,fleaseholdtype,fleaseholdtypeid,fleasehold,fleaseholdid,fassetcount,funit" + (isContract ? ",fhaspushcard" : "") + " from "
                + tableName + " where fid not in (select fid from " + (isContract ? "t_fl_leaseinfo_entry" : "t_fl_leaseapply_entry") + ")";
        DataSet leaseInfoData = DB.queryDataSet("LeaseInfoUpgradeService", DBRouteConst.TMC, querySql);
        if(leaseInfoData.isEmpty()){
            return 0;
        }
        List<Object[]> paramsList = new ArrayList<>(100);
        for (Row leaseInfoDatum : leaseInfoData.copy()) {
            Long fid = leaseInfoDatum.getLong("fid");
            // One new entry id per header; the address rows below use it as fentryid to hang off
            // this entry.
            Long entryId = DB.genLongId(isContract ? "t_fl_leaseinfo_entry" : "t_fl_leaseapply_entry");
            // Parameter order must match the column order of the insert built after the loop:
            // eight values for apply entries, and nine for contract entries, with fhaspushcard
            // stored as fpushrealcard.
            Object[] params = new Object[]{
                    fid, entryId,
                    leaseInfoDatum.getString("fleaseholdtype"),
                    leaseInfoDatum.getLong("fleaseholdtypeid"),
                    leaseInfoDatum.getString("fleasehold"),
                    leaseInfoDatum.getLong("fleaseholdid"),
                    leaseInfoDatum.getBigDecimal("fassetcount"),
                    leaseInfoDatum.getLong("funit")
            };
            if (isContract) {
                params = new Object[]{
                        fid, entryId,
                        leaseInfoDatum.getString("fleaseholdtype"),
                        leaseInfoDatum.getLong("fleaseholdtypeid"),
                        leaseInfoDatum.getString("fleasehold"),
                        leaseInfoDatum.getLong("fleaseholdid"),
                        leaseInfoDatum.getBigDecimal("fassetcount"),
                        leaseInfoDatum.getLong("funit"),
                        leaseInfoDatum.getString("fhaspushcard")
                };
            }
            paramsList.add(params);
            // 多语言表中的租赁地址迁移到分录多语言表
            String lQuerySql = "select flocaleid,faddress from " + lTableName + " where fid=" + fid;
            DataSet addressData = DB.queryDataSet("LeaseInfoUpgradeService", DBRouteConst.TMC, lQuerySql);
            // A header with no address rows still gets its entry row, because its params were
            // added before this check.
            if (addressData.isEmpty()) {
                continue;
            }
            List<Object[]> addressParamsList = new ArrayList<>(100);
            for (Row addressDatum : addressData.copy()) {
                Long pkId = DB.genLongId(isContract ? "t_fl_leaseinfo_entry_l" : "t_fl_leaseapply_entry_l");
                Object[] addressParams = new Object[] {
                        pkId,
                        entryId,
                        addressDatum.getString("flocaleid"),
                        addressDatum.getString("faddress"),
                };
                addressParamsList.add(addressParams);
            }
            // Address rows are written per header inside the loop, while entry rows are collected
            // and written in one batch after it.
            if (!addressParamsList.isEmpty()) {
                DB.executeBatch(DBRouteConst.TMC, "insert into " + (isContract ? "t_fl_leaseinfo_entry_l" : "t_fl_leaseapply_entry_l") + "(fpkid,fentryid,flocaleid,faddress) values (?,?,?,?)", addressParamsList);
            }
        }
        if (!paramsList.isEmpty()) {
            String insertSql = "insert into t_fl_leaseapply_entry(fid,fentryid,fleaseholdtype,fleaseholdtypeid,fleasehold,fleaseholdid,fassetcount,funit) values (?,?,?,?,?,?,?,?)";
            if (isContract) {
                insertSql = "insert into t_fl_leaseinfo_entry(fid,fentryid,fleaseholdtype,fleaseholdtypeid,fleasehold,fleaseholdid,fassetcount,funit,fpushrealcard) values (?,?,?,?,?,?,?,?,?)";
            }
            DB.executeBatch(DBRouteConst.TMC, insertSql, paramsList);
        }
        return 1;
    }
}
