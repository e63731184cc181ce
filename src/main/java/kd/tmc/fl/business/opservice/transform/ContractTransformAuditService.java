/*
 * Applies an audited leasing contract change request to its contract, then refreshes that
 * contract's receipt bills. Step one copies the leasehold and header fields, rebuilds the lease
 * info and rent plan entries from the request, resets totalamt and saves all contracts in one
 * batch. Step two reloads the contracts and lets PayPlanUpdateHelper rebuild their receipt plans,
 * then saves the changed receipt bills together. The order matters because step two reads the
 * saved contracts, not the request.
 */
package kd.tmc.fl.business.opservice.transform;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.business.helper.ContractTransformHelper;
import kd.tmc.fl.business.helper.PayPlanUpdateHelper;

/**
 * @description 租赁合同变更申请审核服务
 */
public class ContractTransformAuditService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		// Lists the header and entry fields of the request that the copy methods read, so that
		// they are loaded with the data entities.
		List<String> selector = super.getSelector();
		selector.add("entry_rentplan");
		selector.add("paydate");
		selector.add("startrevdate");
		selector.add("endrevdate");
		selector.add("rentamt");
		selector.add("principal");
		selector.add("loancontractbill");
		selector.add("intamt");
		selector.add("taxrate");
		selector.add("taxamt");
		selector.add("excludetaxamt");
		selector.add("residueamt");
		selector.add("payacct");
		selector.add("leaseholdid");
		selector.add("notes");
		selector.add("leaseholdtype");
		selector.add("leaseholdtypeid");
		selector.add("leasehold");
		selector.add("repurchaseamt");
		selector.add("assetcount");
		selector.add("unit");
		selector.add("repurchase");
		selector.add("address");
		selector.add("term");
		selector.add("enddate");
		selector.add("startinterestrate");
		selector.add("ratesign");
		selector.add("ratefloatpoint");
		selector.add("interestrate");
		selector.add("referencerate");
		selector.add("entry_rentplan");
		selector.add("entry_rentplan.executestatus");
		selector.add("entry_rentplan.paydate");
		selector.add("entry_rentplan.startrevdate");
		selector.add("entry_rentplan.endrevdate");
		selector.add("entry_rentplan.rentamt");
		selector.add("entry_rentplan.principal");
		selector.add("entry_rentplan.intamt");
		selector.add("entry_rentplan.taxrate");
		selector.add("entry_rentplan.taxamt");
		selector.add("entry_rentplan.excludetaxamt");
		selector.add("entry_rentplan.residueamt");
		selector.add("entry_rentplan.payacct");
		selector.add("entry_rentplan.notes");
		selector.add("entry_leaseinfo");
		selector.add("entry_leaseinfo.l_leaseholdtype");
		selector.add("entry_leaseinfo.l_leaseholdtypeid");
		selector.add("entry_leaseinfo.l_leasehold");
		selector.add("entry_leaseinfo.l_leaseholdid");
		selector.add("entry_leaseinfo.l_assetcount");
		selector.add("entry_leaseinfo.l_unit");
		selector.add("entry_leaseinfo.l_assetoriginalvalue");
		selector.add("entry_leaseinfo.l_assetevalvalue");
		selector.add("entry_leaseinfo.l_owner");
		selector.add("entry_leaseinfo.l_address");
		selector.add("entry_leaseinfo.l_remark");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		//步骤一,变更单数据更新到租赁合同单上
		updateTransformContract(dataEntities);
		//步骤二,按变更后的合同更新售后租回回款单
		updateReceiptBills(dataEntities);
	}

	private void updateTransformContract(DynamicObject[] dataEntities) {
		//取出变更单对应的租赁合同
		Map<Object, DynamicObject> contractDataMap = ContractTransformHelper.loadContractDataMap(Arrays.asList(dataEntities));
		List<DynamicObject> waiteUpdateContracts = new ArrayList<>();
		for (DynamicObject contractTransform : dataEntities) {
			//租赁合同id
			Object contractBillId = contractTransform.getDynamicObject("loancontractbill").getPkValue();
			//根据租赁合同id,取出租赁合同单
			DynamicObject contractBill = contractDataMap.get(contractBillId);
			if (null == contractBill) {
				continue;
			}
			//租赁物-基础信息复制
			copyValue(contractTransform, contractBill, ContractTransformHelper.LEASEHOLD_FIELDS);
			//头部基础信息复制(变更信息)
			copyValue(contractTransform, contractBill, ContractTransformHelper.HEAD_FIELDS);
			//租赁物分录
			copyLeaseInfoEntry(contractTransform, contractBill);
			//付款计划分录复制
			copyPlanEntry(contractTransform, contractBill);
			//更新总租金
			updateTotalAmt(contractTransform, contractBill);
			waiteUpdateContracts.add(contractBill);
		}
		if(EmptyUtil.isNoEmpty(waiteUpdateContracts)) {
			SaveServiceHelper.save(waiteUpdateContracts.toArray(new DynamicObject[0]));
		}
	}

	private void copyLeaseInfoEntry(DynamicObject contractTransform, DynamicObject contractBill) {
		DynamicObjectCollection oldLeaseInfo = contractBill.getDynamicObjectCollection("entry_leaseinfo");
		// Before the entry is cleared, each old row's l_pushrealcard flag is kept, keyed by
		// l_leasehold name, with the first row winning when names repeat. A rebuilt row with the
		// same name then keeps its old flag.
		Map<String, String> pushRealCardMap = oldLeaseInfo.stream().collect(Collectors.toMap(k -> k.getString("l_leasehold"), v -> v.getString("l_pushrealcard"), (r1, r2) -> r1));
		DynamicObjectCollection newLeaseInfo = contractTransform.getDynamicObjectCollection("entry_leaseinfo");
		// The contract's entry is emptied and refilled in the request's row order, with seq
		// renumbered from 0.
		oldLeaseInfo.clear();
		int index = 0;
		for (DynamicObject leaseInfo : newLeaseInfo) {
			DynamicObject newRow = oldLeaseInfo.addNew();
			newRow.set("seq", index ++);
			copyValue(leaseInfo, newRow, ContractTransformHelper.LEASEHOLD_ENTRY_FIELDS);
			String pushRealCard = pushRealCardMap.get(leaseInfo.getString("l_leasehold"));
			// A row with a non-empty l_leaseholdid is always flagged "1". Any other row keeps its
			// remembered flag, or gets "0" when none was found.
			if (EmptyUtil.isNoEmpty(leaseInfo.getLong("l_leaseholdid"))) {
				pushRealCard = "1";
			}
			newRow.set("l_pushrealcard", EmptyUtil.isNoEmpty(pushRealCard) ? pushRealCard : "0");
		}
	}

	private void updateReceiptBills(DynamicObject[] dataEntities) {
		Object[] ids = Arrays.stream(dataEntities).map(v -> v.getDynamicObject("loancontractbill").getPkValue()).toArray();
		// Contracts are reloaded with just the plan and interest fields listed here, so the
		// receipt plan update sees what step one saved.
		String queryFields = "entry_rentplan,executestatus,intamt,startrevdate,endrevdate,amount,payacct,notes,startinterestrate,contractstatus,principal,paydate";
		DynamicObject[] contractBills = TmcDataServiceHelper.load("fl_leasecontractbill", queryFields, new QFilter("id", "in", ids).toArray());
		List<DynamicObject> waiteUpdateReceipt = new ArrayList<>();
		for (DynamicObject contractBill : contractBills) {
			// Each contract can yield several receipt bills. All of them are collected and saved
			// in one call, which is skipped when the list is empty.
			waiteUpdateReceipt.addAll(PayPlanUpdateHelper.updateReceiptPlan(contractBill, null));
		}
		if(EmptyUtil.isNoEmpty(waiteUpdateReceipt)) {
			SaveServiceHelper.save(waiteUpdateReceipt.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * @description 复制变更单中的付款计划分录到合同
	 */
	private void copyPlanEntry(DynamicObject contractTransform, DynamicObject contractBill) {
		DynamicObjectCollection oldPlan = contractBill.getDynamicObjectCollection("entry_rentplan");
		DynamicObjectCollection newPlan = contractTransform.getDynamicObjectCollection("entry_rentplan");
		// Rent plan rows are replaced, not merged: all old rows are dropped and each request row
		// is copied in order through RENTPLAN_FIELDS, with seq starting from 0.
		oldPlan.clear();
		int index = 0;
		for (DynamicObject plan : newPlan) {
			DynamicObject newRow = oldPlan.addNew();
			newRow.set("seq", index ++);
			copyValue(plan, newRow, ContractTransformHelper.RENTPLAN_FIELDS);
		}
	}

	/**
	 * @description 计算合同的租金总额
	 */
	private void updateTotalAmt(DynamicObject contractTransform, DynamicObject contractBill) {
		DynamicObjectCollection rentPlans = contractTransform.getDynamicObjectCollection("entry_rentplan");
		// Sums rentamt over the request's plan rows, which match the contract's new rows after
		// copyPlanEntry. For example, three rows of 1000 give a totalamt of 3000.
		BigDecimal totalRentAmt = rentPlans.stream().map(v -> v.getBigDecimal("rentamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
		contractBill.set("totalamt", totalRentAmt);
	}

	/**
	 * 复制字段列表的值
	 */
	private void copyValue(DynamicObject fromObj, DynamicObject toObj, List<String> fields) {
		for (String field : fields) {
			// The contract's startinterestrate is filled from the request's interestrate field;
			// every other field is copied under its own name.
			if(StringUtils.equals(field, "startinterestrate")) {
				toObj.set(field, fromObj.get("interestrate"));
			}else {
				toObj.set(field, fromObj.get(field));
			}
		}
	}

}
