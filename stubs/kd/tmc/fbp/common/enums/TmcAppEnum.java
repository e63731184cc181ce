/*
 * Stand-in for the base library's TmcAppEnum: the id of the guarantee management (GM) app.
 */
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {

    GM("gm");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
