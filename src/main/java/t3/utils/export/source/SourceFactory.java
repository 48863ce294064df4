/*
 * Builds a SourceDefinition from a source's map form, reading the keys of the given kind; for a
 * MongoDB collection these are the connection, database and collection fields.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.UUID;

public final class SourceFactory {

    private SourceFactory() {
    }

    public static SourceDefinition create(SourceType type, Map<String, Object> map) {
        return switch (type) {
            case MONGODB_COLLECTION -> {
                String id = (String) map.get("connectionId");
                // A missing connectionId gives a null id, but a present one that is not a UUID
                // makes UUID.fromString throw.
                yield new SourceDefinition(id == null ? null : UUID.fromString(id), (String) map.get("connectionName"),
                        (String) map.get("database"), (String) map.get("collection"),
                        (String) map.get("databaseDetail"), (String) map.get("collectionDetail"));
            }
        };
    }
}
