/*
 * Stand-in for the platform's SaveServiceHelper, and the in-memory store by entity name that
 * stands in for its database. save gives a bill without an id a new one and keeps a copy of it;
 * what the store hands out are copies too.
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SaveServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            if (bill.getLong("id") == 0L) {
                bill.set("id", IDS.incrementAndGet());
            }
            STORE.computeIfAbsent(bill.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(bill.getLong("id"), bill.copy());
        }
        return dataEntities;
    }

    /**
     * Copies of the stored bills of an entity that meet all the filters (all of them without
     * filters).
     */
    public static List<DynamicObject> stored(String entityName, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Map.of()).values().stream()
                .filter(bill -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(bill)))
                .map(DynamicObject::copy)
                .collect(Collectors.toList());
    }
}
