/*
 * Stand-in for the platform's DynamicObjectType: the type of a data entity, known by its entity
 * name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
