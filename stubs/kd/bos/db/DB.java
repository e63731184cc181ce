/*
 * Stand-in for the platform's DB: statements on one JDBC connection. The URL is the system
 * property kd.db.url; by default it is an H2 database in memory, laid out by the shipped schema
 * when it opens. Ids come from one counter.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDException;

public class DB {

    private static final String DEFAULT_URL = "jdbc:h2:mem:tmc;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/fl_leaseinfo.sql'";
    private static final AtomicLong IDS = new AtomicLong(900000L);
    private static Connection connection;

    /**
     * The one connection, opened on first use; TX runs its transactions on it.
     */
    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("kd.db.url", DEFAULT_URL));
        }
        return connection;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        try (Statement statement = connection().createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData columns = resultSet.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    values.put(columns.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
