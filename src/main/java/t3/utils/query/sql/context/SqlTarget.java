/*
 * Names where statements run: the connection and database are fixed at construction, while the
 * collection can be changed later.
 */
package t3.utils.query.sql.context;

import t3.utils.connman.Connection;

/**
 * The connection, database and collection that SQL statements run against.
 */
public class SqlTarget {

    private final Connection connection;
    private final String database;
    /**
     * Not final: a change made through setCollection is seen by everyone holding this object,
     * including an SqlContext that returns it.
     */
    private String collection;

    public SqlTarget(Connection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
