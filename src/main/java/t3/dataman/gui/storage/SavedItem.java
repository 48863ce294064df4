/*
 * A stored query: its SQL source and time, plus an optional name and group. It is identified by an
 * id that starts as a fresh random UUID string unless setId replaces it. BookmarkStore matches
 * items only by this id, so two items with the same source but different ids are kept apart.
 */
package t3.dataman.gui.storage;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SavedItem {

    private String id = UUID.randomUUID().toString();
    private String name;
    private String group;
    private String source;
    private Instant timestamp;

    protected SavedItem(String source, Instant timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    /** "group / name", or the name alone outside a group. */
    public String getDisplayName() {
        // Example: group "sales" and name "monthly" give "sales / monthly"; a null, empty or blank
        // group gives just the name.
        return StringUtils.isBlank(group) ? name : group + " / " + name;
    }

    /**
     * toString returns the source text, so anything that prints the item shows its SQL.
     */
    @Override
    public String toString() {
        return source;
    }
}
