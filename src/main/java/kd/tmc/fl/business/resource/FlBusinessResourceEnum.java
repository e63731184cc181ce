/*
 * Holds the user-facing messages for the finance-lease validators and services, each with its
 * Chinese default text and the resource ID used to look up a localized version. Every constant
 * wraps a private LangBridge, which hands the text, the ID and one shared system type to
 * MultiLangEnumBridge. Callers pick a constant and call loadKDString. They use the no-argument
 * form for fixed text and the varargs form when the text holds %s or %1$s style placeholders that
 * String.format fills.
 */
package kd.tmc.fl.business.resource;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum FlBusinessResourceEnum {

    /**
     * Each constant passes the default text first and the lookup key second. The key, not the
     * constant name, is what the bridge resolves.
     */
    ReceiptBillIsInitValidator_1(new LangBridge("通过“初始化”方式创建的单据，不允许进行“生成收款单/生成付款单/生成凭证”操作。",
        "ReceiptBillIsInitValidator_1")),
    LeaseContractPayRentValidator_1(new LangBridge("应全部回款后才可支付租金。",
        "LeaseContractPayRentValidator_1")),
    LeaseContractSubmitValidator_1(new LangBridge("留购价款应小于租赁本金。",
        "LeaseContractSubmitValidator_1")),
    LeaseContractSubmitValidator_2(new LangBridge("提交失败。请维护合同下的租赁物信息。",
        "LeaseContractSubmitValidator_2")),
    RentPlanBillSaveValidator_2(new LangBridge("支付本金合计应与合同租赁本金相等。", "RentPlanBillSaveValidator_2")),
    /**
     * Positional placeholders such as %1$s take the first varargs value. For example,
     * loadKDString(4) puts 4 in as the row number.
     */
    RentPlanBillSaveValidator_4(new LangBridge("“租金支付计划”第%1$s行的“受益期始”日期应满足条件：晚于或等于“租赁开始日”，且早于或等于“租赁结束日”。",
        "RentPlanBillSaveValidator_4")),
    RentPlanBillSaveValidator_5(new LangBridge("“租金支付计划”第%1$s行“受益期止”日期应满足条件：晚于或等于“租赁开始日”，且早于或等于“租赁结束日”。",
        "RentPlanBillSaveValidator_5")),
    RentPlanBillSaveValidator_6(new LangBridge("请填写“本期支付利息”。", "RentPlanBillSaveValidator_6")),
    RentPlanBillSaveValidator_7(new LangBridge("合同利率为0，不允许录入“本期支付利息”。", "RentPlanBillSaveValidator_7")),
    RentPlanBillSaveValidator_8(new LangBridge("“受益期止”应晚于当前行“受益期始”。", "RentPlanBillSaveValidator_8")),
    RentPlanBillSaveValidator_9(new LangBridge("“受益期始”的日期应晚于上一行“受益期止”的日期。", "RentPlanBillSaveValidator_9")),
    RentPlanBillSaveValidator_10(new LangBridge("“本期支付租金”应等于“本期支付本金”和“本期支付利息”之和。",
        "RentPlanBillSaveValidator_10")),
    RentPlanBillSaveValidator_11(new LangBridge("“本期支付利息”应等于“利息税额”和“利息不含税金额”之和。",
        "RentPlanBillSaveValidator_11")),
    /**
     * Takes two arguments: the row number and a detail message that is usually built from another
     * constant. For example, loadKDString(2, RentPlanBillSaveValidator_19.loadKDString()) prefixes
     * the missing pay date message with row 2.
     */
    RentPlanBillSaveValidator_12(new LangBridge("租金支付计划第%1$s行：%2$s", "RentPlanBillSaveValidator_12")),
    RentPlanBillSaveValidator_13(new LangBridge("承租人没有该支付账户使用权限。", "RentPlanBillSaveValidator_13")),
    RentPlanBillSaveValidator_14(new LangBridge("“支付账户”的状态不能为“已销户”。", "RentPlanBillSaveValidator_14")),
    RentPlanBillSaveValidator_15(new LangBridge("“支付账户”不能为内部账户。", "RentPlanBillSaveValidator_15")),
    RentPlanBillSaveValidator_16(new LangBridge("不能在状态为“已执行”的“租金支付计划”记录之前增加新的计划记录。", "RentPlanBillSaveValidator_16")),
    RentPlanBillSaveValidator_17(new LangBridge("第%1$s行分录“支付日期”要晚于上一行“支付日期”。", "RentPlanBillSaveValidator_17")),
    RentPlanBillSaveValidator_18(new LangBridge("合同已结清，不能维护租金支付计划。", "RentPlanBillSaveValidator_18")),
    RentPlanBillSaveValidator_19(new LangBridge("请填写“支付日期”。", "RentPlanBillSaveValidator_19")),
    RentPlanBillSaveValidator_20(new LangBridge("请填写“受益期始”。", "RentPlanBillSaveValidator_20")),
    RentPlanBillSaveValidator_21(new LangBridge("请填写“受益期止”。", "RentPlanBillSaveValidator_21")),
    RentPlanBillSaveValidator_22(new LangBridge("请填写“支付账号”。", "RentPlanBillSaveValidator_22")),
    RentPlanBillSaveValidator_23(new LangBridge("“支付账号”的币种范围中应包含合同的币种（名称：%1$s）。", "RentPlanBillSaveValidator_23")),

    ReceiptBillCommonValidator_0(new LangBridge("回款单的合同的融资租赁品种为“融资租赁”，不允许执行此操作。", "ReceiptBillCommonValidator_0")),

    // 租金支付单
    RentPayBillAuditValidator_0(new LangBridge("请按租金支付进行付款。", "RentPayBillAuditValidator_0")),

    RentPayBillSubmitValidator_0(new LangBridge("售后租回业务，累计租金支付本金小于等于售后租回回款金额，不能提交。", "RentPayBillSubmitValidator_0")),

    //租金支付计划
    RentPlanBillSaveValidator_0(new LangBridge("请选择融资租赁合同。", "RentPlanBillSaveValidator_0")),
    RentPlanBillSaveValidator_1(new LangBridge("请填写租金支付计划。", "RentPlanBillSaveValidator_1")),

    // 费用摊销
    LeaseFeeShareSubmitValidator_0(new LangBridge("摊销明细数据为空，不允许提交。", "LeaseFeeShareSubmitValidator_0")),
    /**
     * The resource key here differs from the constant name, so translations are stored under the
     * second argument's key. Renaming the constant does not move its text.
     */
    GuaranteeWayValidator_0(new LangBridge("无担保及其他担保方式不能同时存在。", "LeaseContractSubmitValidator_3")),
    LeaseFeeShareSubmitValidator_1(new LangBridge("融资租赁合同“%1$s”不存在，请重新选择。", "LeaseFeeShareSubmitValidator_1")),
    LeaseFeeShareSubmitValidator_2(new LangBridge("只有“已审核”状态的融资租赁合同，才能进行“费用摊销”。", "LeaseFeeShareSubmitValidator_2")),
    LeaseFeeShareSubmitValidator_3(new LangBridge("该融资租赁合同已存在费用摊销单，请重新选择数据。", "LeaseFeeShareSubmitValidator_3")),
    LeaseFeeShareSubmitValidator_4(new LangBridge("费用摊销的币种为空，请检查。", "LeaseFeeShareSubmitValidator_4")),
    GuaranteeWayValidator_1(new LangBridge("担保方式为保证、抵押、质押时，请先填写担保信息。", "LeaseContractSubmitValidator_4")),
    LeaseFeeShareSubmitValidator_6(new LangBridge("“摊销总额”已发生变化（变化前额度：%1$s），请重新计算费用摊销数据。", "LeaseFeeShareSubmitValidator_6")),
    LeaseFeeShareSubmitValidator_7(new LangBridge("摊销信息中的期间数据不完整，请重新计算。", "LeaseFeeShareSubmitValidator_7")),
    LeaseFeeShareCalculateValidator_0(new LangBridge("只有单据状态为暂存时才能计算费用摊销。", "LeaseFeeShareCalculateValidator_0")),
    LeaseFeeShareUnAuditValidator_1(new LangBridge("租赁融资费用摊销单的后续期间的摊销数据已生成凭证，不允许反审核。", "LeaseFeeShareUnAuditValidator_1")),
    LeaseFeeShareUnAuditValidator_2(new LangBridge("存在重新摊销的租赁融资费用摊销单，不允许反审核。", "LeaseFeeShareUnAuditValidator_2")),
    LeaseFeeShareValidator_0(new LangBridge("该融资租赁合同中，需要摊销的总额为0，请重新选择数据。", "LeaseFeeShareValidator_0")),
    LeaseFeeShareValidator_1(new LangBridge("该融资租赁合同已存在“融资租赁费用摊销单”，请重新选择数据。", "LeaseFeeShareValidator_1")),
    // 下推实物卡片
    LeaseContractPushRealCardValidator_0(new LangBridge("单据状态不为已审核，不允许下推实物卡片。", "LeaseContractPushRealCardValidator_0")),
    LeaseContractPushRealCardValidator_1(new LangBridge("存在已下推的实物卡片，请检查。", "LeaseContractPushRealCardValidator_1")),
    LeaseContractPushRealCardValidator_2(new LangBridge("已选择实物卡片，不需要再次下推资产卡片。", "LeaseContractPushRealCardValidator_2")),

    // 合同反审核
    LeaseContractInitUnAuditValidator_3(new LangBridge("融资租赁合同已关联融资租赁费用摊销单。", "LeaseContractInitUnAuditValidator_3")),

    LeaseFeeShareUnAuditValidator_3(new LangBridge("只有已审核状态的记录，才允许操作“反审核”。", "LeaseFeeShareUnAuditValidator_3")),
    LeaseContractInitUnAuditValidator_0(new LangBridge("合同下存在非“初始化”操作创建的“售后租回回款单”，无法“反审核”。", "LeaseContractInitUnAuditValidator_0")),
    LeaseContractInitUnAuditValidator_1(new LangBridge("合同下存在非“初始化”操作创建的“租金支付单”，无法“反审核”。", "LeaseContractInitUnAuditValidator_1")),
    LeaseContractInitUnAuditValidator_2(new LangBridge("合同下存在非“初始化”操作创建的“付息单”，无法“反审核”。", "LeaseContractInitUnAuditValidator_2")),

    // 初始化单据审核生成租金支付
    LeaseContractInitAuditSyncRentPayService_0(new LangBridge("审核时生成租金支付异常：", "LeaseContractInitAuditSyncRentPayService_0")),
    LeaseContractInitAuditSyncRentPayService_1(new LangBridge("生成租金支付出现异常：", "LeaseContractInitAuditSyncRentPayService_1")),

    // 租金支付计划下推租金支付
    RentPlanPushRentPayValidator_1(new LangBridge("请选择已审核的单据。", "RentPlanPushRentPayValidator_1")),
    RentPlanPushRentPayValidator_2(new LangBridge("请选择支付日期小于等于系统当前日期的单据。", "RentPlanPushRentPayValidator_2")),
    RentPlanPushRentPayValidator_3(new LangBridge("异币种提款的合同不支持按合同支付租金。", "RentPlanPushRentPayValidator_3")),
    RentPlanPushRentPayValidator_4(new LangBridge("存在“申请中”的合同变更申请单，不能回款。", "RentPlanPushRentPayValidator_4")),
    RentPlanPushRentPayValidator_5(new LangBridge("该单据有正在进行中的租金支付单,请先处理。", "RentPlanPushRentPayValidator_5")),

    // 合同变更-反审核
    ContractTransformUnAuditValidator_0(new LangBridge("仅有未执行状态的租金支付计划允许变更，请检查。", "ContractTransformUnAuditValidator_0")),
    ContractTransformUnAuditValidator_1(new LangBridge("已下推资产卡片，不允许直接回退变更。", "ContractTransformUnAuditValidator_1")),

    // 合同变更-提交
    ContractTransformSubmitValidator_0(new LangBridge("仅有未执行状态的租金支付计划允许变更，请检查。", "ContractTransformSubmitValidator_0")),
    ContractTransformSubmitValidator_1(new LangBridge("已下推资产卡片，不允许变更租赁物信息。", "ContractTransformSubmitValidator_1")),
    ContractTransformSubmitValidator_2(new LangBridge("本期支付本金总额不等于租赁本金，请检查。", "ContractTransformSubmitValidator_2")),
    ContractTransformSubmitValidator_3(new LangBridge("同一支付日期只可维护一条租金支付计划，请检查。", "ContractTransformSubmitValidator_3")),
    /**
     * Uses a plain %s instead of %1$s. String.format still fills it from the first argument.
     */
    ContractTransformSubmitValidator_4(new LangBridge("第%s行：“受益期始”的日期应晚于上一行“受益期止”的日期。", "ContractTransformSubmitValidator_4")),
    ContractTransformSubmitValidator_5(new LangBridge("第%1$s行：“支付日期”要晚于上一行的“支付日期”。", "ContractTransformSubmitValidator_5")),

    /**
     * The semicolon closes the constant list, so new messages go above it. Each needs its own
     * resource ID unless shared text is intended.
     */
    ;

    /**
     * Assigned once by the constructor and never reassigned in this enum. Both loadKDString
     * methods read it.
     */
    private LangBridge bridge;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances and
     * the set of messages is fixed.
     */
    FlBusinessResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }

    // 用在不含占位符的情况
    public String loadKDString() {
        // Returns the bridge's text as it is, with no formatting. A template with placeholders
        // comes back with its %1$s markers still in it, so such templates need the varargs form.
        return bridge.loadKDString();
    }

    // 用在含占位符的多语言
    public String loadKDString(Object... args) {
        // First resolves the text through the bridge, then substitutes args. Too few arguments for
        // the placeholders makes String.format throw MissingFormatArgumentException, while extra
        // arguments are ignored. Calling it with no arguments on a text that has no % sign returns
        // the same string as the no-argument form, but a plain call with no arguments picks the
        // no-argument overload anyway.
        return String.format(bridge.loadKDString(), args);
    }

    /**
     * Only this enum can create these, and it feeds the same system type into every one. The
     * description, resource ID and system type together make up the bridge's lookup data.
     */
    private static class LangBridge extends MultiLangEnumBridge {

        /**
         * Shared by every constant, so all of these messages resolve under one resource group.
         * Changing it affects the lookup of every entry.
         */
        private static final String SYSTEMTYPE = "tmc-fl-business";

        /**
         * The argument order matters: the default text comes first and the resource ID second, and
         * the super call adds the system type third.
         */
        private LangBridge(String description, String resourceID) {
            super(description, resourceID, SYSTEMTYPE);
        }
    }
}
