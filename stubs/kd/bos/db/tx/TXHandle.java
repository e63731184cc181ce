/*
 * Stand-in for the platform's TXHandle: a transaction on the stand-in database's connection,
 * begun when made and committed when closed, or rolled back if marked so.
 */
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    TXHandle() {
        try {
            DB.connection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try {
            if (rollback) {
                DB.connection().rollback();
            } else {
                DB.connection().commit();
            }
            DB.connection().setAutoCommit(true);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
