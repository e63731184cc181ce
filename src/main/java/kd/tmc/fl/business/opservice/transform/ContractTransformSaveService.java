/*
 * Before the change request is saved, fills its leasehold header field with the l_leasehold names
 * of its lease info rows, joined by commas.
 */
package kd.tmc.fl.business.opservice.transform;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 租赁合同变更申请保存服务
 */
public class ContractTransformSaveService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("leasehold");
		selector.add("entry_leaseinfo");
		selector.add("entry_leaseinfo.l_leasehold");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// 填充租赁物名称，逗号分隔
		for (DynamicObject contractTransform : dataEntities) {
			DynamicObjectCollection leaseInfoEntry = contractTransform.getDynamicObjectCollection("entry_leaseinfo");
			// The names keep their row order, so rows A and B give "A,B". When there are no rows,
			// the existing leasehold value stays as it is.
			if (EmptyUtil.isNoEmpty(leaseInfoEntry)) {
				String[] leaseHoldArr = leaseInfoEntry.stream().map(o -> o.getString("l_leasehold")).toArray(String[]::new);
				contractTransform.set("leasehold", String.join(",", leaseHoldArr));
			}
		}
	}
}
