/*
 * Stand-in for the platform's MainEntityType: the type of a bill, whose main org property is "org".
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public String getMainOrg() {
        return "org";
    }
}
