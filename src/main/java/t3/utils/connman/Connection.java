/*
 * Wraps a ConnectionInfo with a lazily made MongoClient and offers label helpers for its databases
 * and collections. Identity comes from the info, so two Connection objects built from the same URI
 * report the same id and key.
 */
package t3.utils.connman;

import org.eclipse.jface.viewers.StyledString;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import t3.utils.StyleUtils;

/**
 * An open connection: the client for one ConnectionInfo, created on first use.
 */
public class Connection {

    private final ConnectionInfo info;
    /**
     * Null until the first getClient call, and after that the one client this object hands out.
     */
    private MongoClient client;

    public Connection(ConnectionInfo info) {
        this.info = info;
    }

    public ConnectionInfo getInfo() {
        return info;
    }

    public java.util.UUID getId() {
        return info.getId();
    }

    public String getConnectionKey() {
        return info.getId().toString();
    }

    /**
     * Synchronized so that threads calling at the same moment still create only one client for
     * this connection.
     */
    public synchronized MongoClient getClient() {
        if (client == null) {
            client = MongoClients.create(info.getUri());
        }
        return client;
    }

    /**
     * Styles the bare database name, with no detail shown beside it.
     */
    public static StyledString databaseLabel(Connection connection, String database) {
        return StyleUtils.styledName(database, null);
    }

    public static StyledString collectionLabel(Connection connection, String database, String collection) {
        return StyleUtils.styledName(collection, null);
    }
}
