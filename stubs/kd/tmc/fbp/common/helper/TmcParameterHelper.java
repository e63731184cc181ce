/*
 * Stand-in for the base library's TmcParameterHelper: the apps' parameters by org, in memory.
 * The platform sets them; a parameter never set is off.
 */
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.Map;

public class TmcParameterHelper {

    private static final Map<String, Boolean> PARAMETERS = new HashMap<>();

    public static boolean getAppBoolParameter(String appId, long orgId, String paramName) {
        return PARAMETERS.getOrDefault(appId + "/" + orgId + "/" + paramName, false);
    }

    public static void setAppBoolParameter(String appId, long orgId, String paramName, boolean value) {
        PARAMETERS.put(appId + "/" + orgId + "/" + paramName, value);
    }
}
