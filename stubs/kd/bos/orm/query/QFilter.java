/*
 * Stand-in for the platform's QFilter: a condition on a bill's field, with further conditions
 * joined by and. It knows =, !=, >, <= and in; a reference compares by its id, numbers by value
 * and dates by time, and an unset value is the same as empty text.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Whether the bill meets this condition and every one joined to it.
     */
    public boolean test(DynamicObject bill) {
        Object actual = bill.get(property);
        boolean hit;
        switch (cp) {
            case "=":
                hit = compare(actual, value) == 0;
                break;
            case "!=":
                hit = compare(actual, value) != 0;
                break;
            case ">":
                hit = actual != null && compare(actual, value) > 0;
                break;
            case "<=":
                hit = actual != null && compare(actual, value) <= 0;
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                hit = values.stream().anyMatch(v -> compare(actual, v) == 0);
                break;
            default:
                throw new IllegalArgumentException("unknown compare type " + cp);
        }
        return hit && ands.stream().allMatch(filter -> filter.test(bill));
    }

    /**
     * Orders two field values as the database would; an unset value comes first.
     */
    public static int compare(Object first, Object second) {
        Object a = normalize(first);
        Object b = normalize(second);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        return "".equals(value) ? null : value;
    }
}
