/*
 * Stand-in for the base library's TmcOperateServiceHelper: runs the standard save, submit and
 * audit of bills given whole or by id. Save sets billstatus A where it is empty and createtime,
 * submit sets B, audit sets C; each stores the bills. It fails when a bill id is not found.
 */
package kd.tmc.fbp.common.helper;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String operateKey, String entityName, Object[] data, OperateOption option) {
        DynamicObject[] bills = data instanceof DynamicObject[] ? (DynamicObject[]) data
                : TmcDataServiceHelper.load(data, EntityMetadataCache.getDataEntityType(entityName));
        for (DynamicObject bill : bills) {
            switch (operateKey) {
                case "save":
                    if (bill.getString("billstatus").isEmpty()) {
                        bill.set("billstatus", BillStatusEnum.SAVE.getValue());
                    }
                    bill.set("createtime", new Date());
                    break;
                case "submit":
                    bill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
                    break;
                case "audit":
                    bill.set("billstatus", BillStatusEnum.AUDIT.getValue());
                    break;
                default:
                    throw new KDBizException("unknown operation " + operateKey);
            }
        }
        SaveServiceHelper.save(bills);
        OperationResult result = new OperationResult();
        result.setSuccess(bills.length == data.length);
        return result;
    }
}
