/*
 * Keeps one process-wide map from connection id to Connection, so every part of the program shares
 * the same Connection objects and their clients.
 */
package t3.utils.connman;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connections the program knows, by id.
 */
public final class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final Map<UUID, Connection> connections = new ConcurrentHashMap<>();

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same URI again gives back the connection already open for it.
     */
    public Connection register(ConnectionInfo info) {
        // computeIfAbsent is atomic on a ConcurrentHashMap, so concurrent registrations of one URI
        // build a single Connection; the info kept is the first one registered, even when a later
        // one has another display name.
        return connections.computeIfAbsent(info.getId(), id -> new Connection(info));
    }

    /**
     * Null when no connection with that id is registered.
     */
    public ConnectionInfo getConnection(UUID id) {
        // ConcurrentHashMap rejects null keys, so a null id is answered with null before any
        // lookup.
        Connection connection = id == null ? null : connections.get(id);
        return connection == null ? null : connection.getInfo();
    }
}
