/*
 * Stand-in for the platform's DBRoute: names the database a statement goes to. The stand-in has
 * one database, so the route is only carried along.
 */
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
