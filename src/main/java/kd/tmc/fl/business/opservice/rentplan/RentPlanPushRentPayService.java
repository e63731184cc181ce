/*
 * Pushes one rent pay bill (fl_rentpaybill) per leasing contract from its audited fl_receiptbill
 * records, for the earliest rent plan row that is due, then may submit and audit it. process
 * groups the audited receipt bills by source contract in one query, picks the due row and passes
 * both to pushRentPayBill. That method fills the bill's header from the row, splits principal and
 * interest over the loans rows and sets the interest flags.
 */
package kd.tmc.fl.business.opservice.rentplan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;

/**
 * @Description 租金计划单根据生效本期租金支付日期下推租金支付单
 */
public class RentPlanPushRentPayService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("entry_rentplan");
		//下推租金支付单需要的字段
		selector.add("rentamt");
		selector.add("principal");
		selector.add("intamt");
		selector.add("paydate");
		selector.add("payacct");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = this.getOperationVariable();
		// Saved is the default target status and any non-empty billstatus_param replaces it. With
		// the saved status the bill is only saved. With the audit status it is saved, submitted
		// and audited. With any other status it is saved and submitted.
		String targetBillStatus = BillStatusEnum.SAVE.getValue();
		String billstatusParam = opMap.get("billstatus_param");
		if (EmptyUtil.isNoEmpty(billstatusParam)) {
			targetBillStatus = billstatusParam;
		}
		List<Object> contractIds = Arrays.stream(dataEntities).map(r -> r.getPkValue()).collect(Collectors.toList());
		QFilter loanFilter = new QFilter("sourcebillid", "in", contractIds);
		loanFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
		// All contracts are covered by one query, and only audited receipt bills count. The rows
		// are grouped by sourcebillid, so each contract gets the ids of all its audited receipt
		// bills.
		DynamicObjectCollection loanCols = QueryServiceHelper.query("fl_receiptbill", "sourcebillid,id", new QFilter[]{loanFilter}, "");
		Map<Long, List<Long>> contractMap = loanCols.stream().collect(Collectors.groupingBy(r -> r.getLong("sourcebillid"), Collectors.mapping(r -> r.getLong("id"), Collectors.toList())));
		for (DynamicObject rentPlan : dataEntities) {
			List<Long> loanBills = contractMap.getOrDefault(rentPlan.getLong("ID"), Collections.emptyList());
			//租金计划分录
			DynamicObjectCollection planCols = rentPlan.getDynamicObjectCollection("entry_rentplan");
			//获取生效本期租金支付日期对应行
			Optional<DynamicObject> firstOp = planCols.stream()
					.filter(r -> ExecuteStatusEnum.isUnExecuted(r.getString("executestatus")))
					.filter(r -> r.getDate("paydate").compareTo(DateUtils.getCurrentDate()) <= 0)
					.sorted(Comparator.comparing(r -> r.getDate("paydate")))
					.findFirst();
			// At most one bill is pushed per contract per run. The chosen row is the unexecuted
			// row with the earliest paydate on or before today. Example: period 1 is executed and
			// periods 2 and 3 are unexecuted, but only period 2 is due, so period 2 is pushed. A
			// contract with no due row is skipped.
			if (firstOp.isPresent()) {
				pushRentPayBill(rentPlan, firstOp.get(), loanBills, targetBillStatus);
			}
		}
	}

	/**
	 * 下推租金支付单
	 **/
	private void pushRentPayBill(DynamicObject rentPlan, DynamicObject row, List<Long> loanBills, String targetBillStatus) {
		OperateOption option = OperateOption.create();
		DynamicObject[] targetBills = TmcBotpHelper.batchPush(loanBills.toArray(), "fl_receiptbill", "fl_rentpaybill");
		// All of a contract's receipt bills must merge into exactly one rent pay bill; getting
		// none or several aborts the whole operation.
		if (EmptyUtil.isEmpty(targetBills) || targetBills.length > 1) {
			throw new KDBizException(ResManager.loadKDString("“售后租回回款单”多对一下推“租金支付单”异常，请检查。", "RentPlanPushRentPayService_1", "tmc-fl-business"));
		}
		for (DynamicObject targetBill : targetBills) {
			targetBill.set("bizdate", row.getDate("paydate"));
			targetBill.set("totalamt", row.getBigDecimal("rentamt"));
			targetBill.set("amount", row.getBigDecimal("principal"));
			targetBill.set("instamt", row.getBigDecimal("intamt"));
			targetBill.set("accountbank", row.get("payacct"));
			// The shares are computed after the header amounts because shareAmtInPro reads its
			// total from the bill. Principal fills both repay columns and interest fills
			// e_actintamt.
			shareAmtInPro(targetBill, "amount", "e_repayamount");
			shareAmtInPro(targetBill, "amount", "e_convertrepayamt");
			setInstCalc(targetBill);
			shareAmtInPro(targetBill, "instamt", "e_actintamt");
		}
		// A failed save ends the method quietly, without submitting and without raising an error.
		OperationResult result = TmcOperateServiceHelper.execOperate("save", "fl_rentpaybill", targetBills, option);
		if (EmptyUtil.isEmpty(result) || !result.isSuccess()) {
			return;
		}
		//保存的不需要走提交审核直接结束
		if (BillStatusEnum.isSave(targetBillStatus)) {
			return;
		}
		//查询刚保存的租金支付单
		QFilter qFilter = new QFilter("loancontractbill", "=", rentPlan.getPkValue());
		qFilter.and(new QFilter("bizdate", "=", row.getDate("paydate")));
		qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue()));
		// The saved bill is found again by contract, by business date equal to the row's paydate
		// and by saved status, taking the newest by createtime.
		List<Object> targetIds = QueryServiceHelper.queryPrimaryKeys("fl_rentpaybill", new QFilter[]{qFilter}, "createtime desc", 1);
		if (EmptyUtil.isEmpty(targetIds)) {
			return;
		}
		if (BillStatusEnum.isAudit(targetBillStatus)) {
			// WF=TRUE is set only when the bill will also be audited; the same option object
			// serves both submit and audit.
			option.setVariableValue("WF", "TRUE");
		}
		OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", "fl_rentpaybill", targetIds.toArray(), option);
		if (EmptyUtil.isEmpty(submitResult) || !submitResult.isSuccess()) {
			return;
		}
		if (BillStatusEnum.isAudit(targetBillStatus)) {
			TmcOperateServiceHelper.execOperate("audit", "fl_rentpaybill", targetIds.toArray(), option);
		}
	}

	/**
	 * 按应还金额比例分摊金额，尾差计入最后一行
	 **/
	private void shareAmtInPro(DynamicObject repayBill, String amountField, String shareField) {
		// Splits amountField over the loans rows by each row's share of the summed
		// e_repayableamount. Each share is rounded HALF_UP to the currency's amtprecision, or to 2
		// places without a currency. The last row takes the remainder so the rows add up exactly.
		// Example: repayable amounts 100, 200 and 300 with an amount of 100 give 16.67, 33.33 and
		// 100 - 50.00 = 50.00.
		DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
		BigDecimal rePayAbleAmt = loans.stream().map(v -> v.getBigDecimal("e_repayableamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal totalAmt = repayBill.getBigDecimal(amountField);
		int rowCount = loans.size();
		BigDecimal sharedAmt = BigDecimal.ZERO;
		int scale = Optional.ofNullable(repayBill.getDynamicObject("currency")).map(r -> r.getInt("amtprecision")).orElse(2);
		for (int rowIndex = 0; rowIndex < rowCount - 1; rowIndex++) {
			DynamicObject row = loans.get(rowIndex);
			BigDecimal payAmt = row.getBigDecimal("e_repayableamount");
			BigDecimal shareAmt = payAmt.multiply(totalAmt).divide(rePayAbleAmt, scale, RoundingMode.HALF_UP);
			row.set(shareField, shareAmt);
			sharedAmt = sharedAmt.add(shareAmt);
		}
		loans.get(rowCount - 1).set(shareField, totalAmt.subtract(sharedAmt));
	}

	/**
	 * 设置是否逐笔计息和是否冲减计息
	 **/
	private void setInstCalc(DynamicObject repayBill) {
		// Every loans row gets "1" in both e_ispayinst and e_combineinst when the contract's
		// startinterestrate is not empty, and "0" otherwise. A bill with no loancontractbill is
		// left as it is.
		DynamicObject contractBill = repayBill.getDynamicObject("loancontractbill");
		if (EmptyUtil.isEmpty(contractBill)) {
			return;
		}
		DynamicObject contract = QueryServiceHelper.queryOne("fl_leasecontractbill", "startinterestrate", new QFilter("ID", "=", contractBill.getPkValue()).toArray());
		BigDecimal startInstRate = contract.getBigDecimal("startinterestrate");
		String isPayInst = EmptyUtil.isEmpty(startInstRate) ? "0" : "1";
		DynamicObjectCollection loanCols = repayBill.getDynamicObjectCollection("loans");
		for (int i = 0; i < loanCols.size(); i++) {
			DynamicObject row = loanCols.get(i);
			row.set("e_ispayinst", isPayInst);
			row.set("e_combineinst", isPayInst);
		}
	}
}
