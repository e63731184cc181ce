/*
 * Stand-in for the base library's AbstractTmcBizOppService: an operation plug-in. The platform
 * reads its selector, hands it the operation's option and calls process with the bills.
 */
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {

    private OperateOption option = OperateOption.create();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public Map<String, String> getOperationVariable() {
        return option.getVariables();
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;
}
