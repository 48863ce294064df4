/*
 * Base of the translated queries. It holds the connection, database and collection; each subclass
 * runs itself as a cursor and builds its own command document. explain wraps that document in an
 * explain command. Both explain and mongoCollection look up the client through the connection on
 * every call.
 */
package t3.utils.mongo.query;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;

/**
 * A query built from an SQL statement, ready to run on one collection.
 */
public abstract class ExecutableQuery {

    private final Connection connection;
    private final String database;
    private final String collection;

    protected ExecutableQuery(Connection connection, String database, String collection) {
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

    public abstract MongoCursor<Document> execute();

    public abstract Document toCommand();

    /**
     * Sends {explain: command, verbosity: v} to the query's database and returns the server's
     * reply; the verbosity string, such as queryPlanner or executionStats, is passed through
     * unchanged.
     */
    public Document explain(String verbosity) {
        return connection.getClient().getDatabase(database)
                .runCommand(new Document("explain", toCommand()).append("verbosity", verbosity));
    }

    protected MongoCollection<Document> mongoCollection() {
        return connection.getClient().getDatabase(database).getCollection(collection);
    }
}
