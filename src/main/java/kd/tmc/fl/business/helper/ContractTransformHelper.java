/*
 * Decides whether a lease contract change alters data the contract has already acted on, and loads
 * the contracts a set of changes point to. Each check indexes one side's entries by a key, pay
 * date or l_leasehold, and fetches the matching entry from the other side. It then passes both
 * entries to compareTransForm with a static list of field names, and any listed field that differs
 * makes the check return true. loadContractDataMap builds a pk-keyed map of fl_leasecontractbill
 * objects from the changes' loancontractbill references.
 */
package kd.tmc.fl.business.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;

public class ContractTransformHelper {

    /**
     * Rent plan fields compared between an executed contract plan row and the changed row with the
     * same pay date.
     */
    public static List<String> RENTPLAN_FIELDS = new ArrayList<>();
    public static List<String> LEASEHOLD_FIELDS = new ArrayList<>();
    /**
     * Entry fields checked by checkLeashHoldChange, which copies this list before adding
     * l_pushrealcard, so the shared list is not extended.
     */
    public static List<String> LEASEHOLD_ENTRY_FIELDS = new ArrayList<>();
    public static List<String> HEAD_FIELDS = new ArrayList<>();
    static {
        RENTPLAN_FIELDS.add("paydate");
        RENTPLAN_FIELDS.add("startrevdate");
        RENTPLAN_FIELDS.add("endrevdate");
        RENTPLAN_FIELDS.add("rentamt");
        RENTPLAN_FIELDS.add("principal");
        RENTPLAN_FIELDS.add("intamt");
        RENTPLAN_FIELDS.add("taxrate");
        RENTPLAN_FIELDS.add("taxamt");
        RENTPLAN_FIELDS.add("excludetaxamt");
        RENTPLAN_FIELDS.add("residueamt");
        RENTPLAN_FIELDS.add("payacct");
        RENTPLAN_FIELDS.add("notes");
        RENTPLAN_FIELDS.add("executestatus");

        LEASEHOLD_FIELDS.add("leaseholdtype");
        LEASEHOLD_FIELDS.add("leaseholdtypeid");
        LEASEHOLD_FIELDS.add("leasehold");
        LEASEHOLD_FIELDS.add("leaseholdid");
        LEASEHOLD_FIELDS.add("repurchaseamt");
        LEASEHOLD_FIELDS.add("assetcount");
        LEASEHOLD_FIELDS.add("unit");
        LEASEHOLD_FIELDS.add("repurchase");
        LEASEHOLD_FIELDS.add("address");

        LEASEHOLD_ENTRY_FIELDS.add("l_leaseholdtype");
        LEASEHOLD_ENTRY_FIELDS.add("l_leaseholdtypeid");
        LEASEHOLD_ENTRY_FIELDS.add("l_leasehold");
        LEASEHOLD_ENTRY_FIELDS.add("l_leaseholdid");
        LEASEHOLD_ENTRY_FIELDS.add("l_assetcount");
        LEASEHOLD_ENTRY_FIELDS.add("l_unit");
        LEASEHOLD_ENTRY_FIELDS.add("l_assetoriginalvalue");
        LEASEHOLD_ENTRY_FIELDS.add("l_assetevalvalue");
        LEASEHOLD_ENTRY_FIELDS.add("l_owner");
        LEASEHOLD_ENTRY_FIELDS.add("l_address");
        LEASEHOLD_ENTRY_FIELDS.add("l_remark");

        HEAD_FIELDS.add("term");
        HEAD_FIELDS.add("enddate");
        HEAD_FIELDS.add("startinterestrate");
        HEAD_FIELDS.add("interestrate");
        HEAD_FIELDS.add("referencerate");
        HEAD_FIELDS.add("ratesign");
        HEAD_FIELDS.add("ratefloatpoint");
    }

    /**
     * Only rows the contract has already executed are checked, so changes to unexecuted payments
     * alone return false.
     */
    public static boolean checkPayPlanChange(DynamicObject contractTransform, DynamicObject contractBill) {
        DynamicObjectCollection planEntry = contractBill.getDynamicObjectCollection("entry_rentplan");
        List<DynamicObject> executedPlans = planEntry.stream().filter(v -> ExecuteStatusEnum.isExecuted(v.getString("executestatus")))
                .collect(Collectors.toList());
        // 获取合同变更中的租金计划
        DynamicObjectCollection newPlanEntry = contractTransform.getDynamicObjectCollection("entry_rentplan");
        // 按付款日期建立映射
        Map<Date, DynamicObject> newPlanMap = newPlanEntry.stream().collect(Collectors.toMap(v -> v.getDate("paydate"), Function.identity()));
        // Two changed rows with the same paydate make Collectors.toMap above throw
        // IllegalStateException before this loop runs.
        for (DynamicObject executedPlan : executedPlans) {
            Date payDate = executedPlan.getDate("paydate");
            // Timestamp.equals only matches another Timestamp, so a Timestamp lookup would miss a
            // plain Date key; a Date rebuilt from the milliseconds compares by getTime instead.
            if (payDate instanceof Timestamp) {
                payDate = new Date(payDate.getTime());
            }
            DynamicObject newPlan = newPlanMap.get(payDate);
            // 按付款日期比较已执行计划和变更后计划的 RENTPLAN_FIELDS 字段，存在不一致即视为已变更
            if (!compareTransForm(executedPlan, newPlan, RENTPLAN_FIELDS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a contract entry already pushed (l_pushrealcard set) differs from the
     * changed entry with the same l_leasehold in a listed field or in l_pushrealcard itself;
     * changed entries with no contract match are skipped.
     */
    public static boolean checkLeashHoldChange(DynamicObject contractTransform, DynamicObject contractBill) {
        DynamicObjectCollection leaseInfoTransforms = contractTransform.getDynamicObjectCollection("entry_leaseinfo");
        // 合同的租赁标的分录
        Map<String, DynamicObject> leaseInfoMap = contractBill.getDynamicObjectCollection("entry_leaseinfo")
                .stream().collect(Collectors.toMap(k -> k.getString("l_leasehold"), v -> v, (r1, r2) -> r1));
        // Contract entries sharing an l_leasehold keep only the first one in the map.
        for (DynamicObject leaseInfoTransform : leaseInfoTransforms) {
            DynamicObject leaseInfo = leaseInfoMap.get(leaseInfoTransform.getString("l_leasehold"));
            if (leaseInfo == null) {
                continue;
            }
            List<String> leaseHoldTempList = new ArrayList<>(LEASEHOLD_ENTRY_FIELDS);
            leaseHoldTempList.add("l_pushrealcard");
            if (leaseInfo.getBoolean("l_pushrealcard") && !compareTransForm(leaseInfo, leaseInfoTransform, leaseHoldTempList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载合同的数据
     */
    public static Map<Object, DynamicObject> loadContractDataMap(List<DynamicObject> contractTransforms) {
        // Changes without a loancontractbill are dropped before their pks are collected.
        Object[] ids = contractTransforms.stream().map(v -> v.getDynamicObject("loancontractbill"))
                .filter(EmptyUtil::isNoEmpty).map(DataEntityBase::getPkValue).toArray();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("fl_leasecontractbill");
        DynamicObject[] contractBills = TmcDataServiceHelper.load(ids, type);
        // With nothing loaded the result is an immutable empty map.
        if (EmptyUtil.isNoEmpty(contractBills)) {
            return Arrays.stream(contractBills).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));
        }
        return Collections.emptyMap();
    }

    /**
     * Returns false at the first listed field found among the keys of the differences
     * entriesDiffering reports, and true otherwise; fields outside the list may differ freely, so
     * a row differing only in an unlisted field counts as unchanged.
     */
    private static boolean compareTransForm(DynamicObject oldObj, DynamicObject newObj, List<String> fields) {
        Map<String, List<Object>> differMap = DynamicObjectCompareHelper.entriesDiffering(oldObj, newObj);
        for (String field : fields) {
            if (differMap.containsKey(field)) {
                return false;
            }
        }
        return true;
    }
}
