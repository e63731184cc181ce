/*
 * Stand-in for the platform's DynamicObject: a bill or an entry row holding named values on a
 * DynamicObjectType. A name matches whatever its case, so "ID" and "id" are one; the primary key
 * is "id". Typed getters give "", 0 or false for an unset value, and an entry collection is
 * created empty and kept on its first use.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    /**
     * The names of the values set on this object, for the stand-ins that compare and query.
     */
    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? "" : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value instanceof Number ? new BigDecimal(value.toString()) : BigDecimal.ZERO;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name.toLowerCase(), k -> new DynamicObjectCollection());
    }

    /**
     * A deep copy, so that what the store keeps and what it hands out are never shared.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            }
            copy.values.put(name, value);
        });
        return copy;
    }
}
