/*
 * Stand-in for the base library's TmcDataServiceHelper: loads whole bills from the in-memory
 * store, as copies, and tells whether any bill meets the filters.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return load(type.getName(), "id", new QFilter("id", "in", ids).toArray());
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return SaveServiceHelper.stored(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !SaveServiceHelper.stored(entityName, filters).isEmpty();
    }
}
