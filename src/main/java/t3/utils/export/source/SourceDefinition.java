/*
 * Holds the identifying parts of a collection export source, checks that the parts an export needs
 * are present, and renders them as a styled label or as a map. The map records the source's kind
 * so that it can be rebuilt later, and the connection id travels as a string.
 */
package t3.utils.export.source;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.StyleUtils;

/**
 * A MongoDB collection as an export source: the connection, the database and the collection, each
 * database and collection with an optional detail (an alias, say).
 */
public class SourceDefinition {

    /**
     * A null id makes the source invalid.
     */
    private final UUID connectionId;
    private final String connectionName;
    private final String database;
    private final String collection;
    /**
     * Details are optional and may be null.
     */
    private final String databaseDetail;
    private final String collectionDetail;

    public SourceDefinition(UUID connectionId, String connectionName, String database, String collection,
            String databaseDetail, String collectionDetail) {
        this.connectionId = connectionId;
        this.connectionName = connectionName;
        this.database = database;
        this.collection = collection;
        this.databaseDetail = databaseDetail;
        this.collectionDetail = collectionDetail;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getDatabaseDetail() {
        return databaseDetail;
    }

    public String getCollectionDetail() {
        return collectionDetail;
    }

    public boolean isValid() {
        // The connection name and details are not required; a database or collection made only of
        // whitespace counts as missing.
        return connectionId != null && StringUtils.isNotBlank(database) && StringUtils.isNotBlank(collection);
    }

    /**
     * "Local > shop > orders", database and collection followed by their details.
     */
    public StyledString getStyledLabel() {
        // A null connection name becomes an empty string, so a source without one reads " > shop >
        // orders".
        return new StyledString(StringUtils.defaultString(connectionName))
                .append(" > ").append(StyleUtils.styledName(database, databaseDetail))
                .append(" > ").append(StyleUtils.styledName(collection, collectionDetail));
    }

    /**
     * Carries "type", so that SourceFactory can rebuild the source.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", SourceType.MONGODB_COLLECTION.name());
        // The UUID is stored as a string so that the map holds only plain values; a null id stays
        // null, which HashMap accepts.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("connectionName", connectionName);
        map.put("database", database);
        map.put("collection", collection);
        map.put("databaseDetail", databaseDetail);
        map.put("collectionDetail", collectionDetail);
        return map;
    }
}
