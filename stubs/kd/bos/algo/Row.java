/*
 * Stand-in for the platform's Row: one row of a DataSet, its columns by lower-case name.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String column) {
        return (BigDecimal) values.get(column.toLowerCase());
    }
}
