/*
 * Stand-in for the platform's QueryServiceHelper over the in-memory store. A query gives plain
 * rows of the selected fields, a reference as its id. A field written "entry.field alias" reads
 * the entry's rows, one result row each (one row with the field unset when the entry is empty);
 * the alias, where given, names the field in the row.
 */
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        String[] fields = selectFields.split(",");
        String entry = null;
        for (String field : fields) {
            if (field.contains(".")) {
                entry = field.trim().substring(0, field.trim().indexOf('.'));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject bill : sorted(SaveServiceHelper.stored(entityName, filters), orderBys)) {
            List<DynamicObject> entryRows = entry == null || bill.getDynamicObjectCollection(entry).isEmpty()
                    ? Collections.singletonList(null) : bill.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(bill.getDataEntityType());
                for (String field : fields) {
                    String[] parts = field.trim().split("\\s+");
                    String path = parts[0];
                    Object value = !path.contains(".") ? bill.get(path)
                            : entryRow == null ? null : entryRow.get(path.substring(path.indexOf('.') + 1));
                    row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(row);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return sorted(SaveServiceHelper.stored(entityName, filters), orderBys).stream()
                .limit(top).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Sorts by "field" or "field desc" pieces, joined by commas; the first piece counts most.
     */
    private static List<DynamicObject> sorted(List<DynamicObject> bills, String orderBys) {
        if (orderBys == null || orderBys.trim().isEmpty()) {
            return bills;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String orderBy : orderBys.split(",")) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(parts[0]), b.get(parts[0]));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        bills.sort(order);
        return bills;
    }
}
