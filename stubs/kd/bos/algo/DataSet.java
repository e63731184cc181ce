/*
 * Stand-in for the platform's DataSet: the rows a query read, to be walked through a copy.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
