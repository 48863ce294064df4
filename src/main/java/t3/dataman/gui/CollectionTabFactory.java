/*
 * Saved-state record for a collection tab that reports kind 2, type "CollectionTab" and the
 * collection-tab feature; create and createTab rebuild a CollectionTab from these properties and a
 * restore context.
 */
package t3.dataman.gui;

import java.util.Map;

import t3.utils.state.PersistentState;
import t3.utils.state.Restorable;
import t3.utils.state.RestoreContext;

public class CollectionTabFactory extends PersistentState {

    public CollectionTabFactory() {
    }

    public CollectionTabFactory(Map properties) {
        super(properties);
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public String getType() {
        return "CollectionTab";
    }

    @Override
    public t3.utils.AppFeature getAppFeature() {
        return t3.utils.AppFeature.COLLECTION_TAB;
    }

    public CollectionTab createTab(RestoreContext reader) {
        return new CollectionTab(this, reader);
    }

    @Override
    public Restorable create(RestoreContext reader) {
        return createTab(reader);
    }
}
