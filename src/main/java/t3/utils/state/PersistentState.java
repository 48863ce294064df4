/*
 * A saved tab's state as a map of named values. Subclasses give its kind, type and feature, and
 * build the Restorable from it.
 */
package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

import t3.utils.AppFeature;

public abstract class PersistentState extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    protected PersistentState() {
    }

    protected PersistentState(Map<String, Object> properties) {
        super(properties);
    }

    public abstract int getKind();

    public abstract String getType();

    public abstract AppFeature getAppFeature();

    public int getFormatVersion() {
        Object version = get("formatVersion");
        // A state saved without formatVersion counts as version 1; ConnectionTab writes 2.
        return version == null ? 1 : (Integer) version;
    }

    public abstract Restorable create(RestoreContext context);
}
