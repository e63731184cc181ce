/*
 * Stand-in for the platform's DynamicObjectCollection: the rows of an entry, or the rows a query
 * gives, as a list that can add a new empty row.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}
