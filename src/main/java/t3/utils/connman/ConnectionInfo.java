/*
 * Holds a connection's display name and URI, together with an id derived from the URI alone.
 */
package t3.utils.connman;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A MongoDB connection as the user knows it. The id follows from the URI, so it is the same on
 * every start.
 */
public class ConnectionInfo {

    private final UUID id;
    private final String displayName;
    private final String uri;

    public ConnectionInfo(String displayName, String uri) {
        // A name-based UUID of the URI's UTF-8 bytes, so two infos with the same URI but different
        // display names get the same id; uri must not be null.
        this.id = UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8));
        this.displayName = displayName;
        this.uri = uri;
    }

    public UUID getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUri() {
        return uri;
    }
}
