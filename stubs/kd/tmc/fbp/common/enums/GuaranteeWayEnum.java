/*
 * Stand-in for the base library's GuaranteeWayEnum: the codes of the guarantee ways.
 */
package kd.tmc.fbp.common.enums;

public enum GuaranteeWayEnum {

    NONE("none"), ENSURE("ensure"), MORTGAGE("mortgage"), PLEDGE("pledge");

    private final String numberValue;

    GuaranteeWayEnum(String numberValue) {
        this.numberValue = numberValue;
    }

    public String getNumberValue() {
        return numberValue;
    }
}
