/*
 * Stand-in for the platform's TX: starts a transaction on the stand-in database.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
