/*
 * Stand-in for the base library's DynamicObjectCompareHelper: the fields in which two rows differ,
 * each with its old and new value. A side that is null differs in every field of the other.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DynamicObjectCompareHelper {

    public static Map<String, List<Object>> entriesDiffering(DynamicObject oldObj, DynamicObject newObj) {
        Set<String> names = new LinkedHashSet<>();
        if (oldObj != null) {
            names.addAll(oldObj.getPropertyNames());
        }
        if (newObj != null) {
            names.addAll(newObj.getPropertyNames());
        }
        Map<String, List<Object>> differMap = new LinkedHashMap<>();
        for (String name : names) {
            Object oldValue = oldObj == null ? null : oldObj.get(name);
            Object newValue = newObj == null ? null : newObj.get(name);
            if (oldObj == null || newObj == null || QFilter.compare(oldValue, newValue) != 0) {
                differMap.put(name, Arrays.asList(oldValue, newValue));
            }
        }
        return differMap;
    }
}
