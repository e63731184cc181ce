/*
 * Stand-in for the base library's DateUtils: the current date.
 */
package kd.tmc.fbp.common.util;

import java.util.Date;

public class DateUtils {

    public static Date getCurrentDate() {
        return new Date();
    }
}
