/*
 * Stand-in for the platform's StringUtils: null-safe string equality.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
