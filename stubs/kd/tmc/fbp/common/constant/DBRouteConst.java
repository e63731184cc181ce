/*
 * Stand-in for the base library's DBRouteConst: the route of the treasury database.
 */
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {

    public static final DBRoute TMC = new DBRoute("tmc");
}
