/*
 * Undoes the audit of a leasing contract change request. It recomputes each linked contract's
 * totalamt from the contract's own rent plan rows and saves those contracts.
 */
package kd.tmc.fl.business.opservice.transform;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fl.business.helper.ContractTransformHelper;

/**
 * @description 租赁合同变更申请反审核服务
 */
public class ContractApplyUnAuditService extends AbstractTmcBizOppService {

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// 更新到租赁合同单
		updateTransformContract(dataEntities);
	}

	private void updateTransformContract(DynamicObject[] dataEntities) {
		//取出变更单对应的租赁合同
		Map<Object, DynamicObject> contractDataMap = ContractTransformHelper.loadContractDataMap(Arrays.asList(dataEntities));
		// totalamt is the plain sum of rentamt over entry_rentplan, so rows of 100, 100 and 50
		// give 250. Nothing is saved when no contract was loaded.
		for (Map.Entry<Object, DynamicObject> entry : contractDataMap.entrySet()) {
			DynamicObject contractBill = entry.getValue();
			DynamicObjectCollection rentPlans = contractBill.getDynamicObjectCollection("entry_rentplan");
			BigDecimal totalRentAmt = rentPlans.stream().map(v -> v.getBigDecimal("rentamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
			contractBill.set("totalamt", totalRentAmt);
		}
		if (!contractDataMap.isEmpty()) {
			SaveServiceHelper.save(contractDataMap.values().toArray(new DynamicObject[0]));
		}
	}

}
