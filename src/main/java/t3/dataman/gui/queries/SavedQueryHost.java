/*
 * Operations a query tab offers for saved queries and history, together with its SavedQueryState
 * and connection selector; loadSavedItem delegates to that state by default.
 */
package t3.dataman.gui.queries;

import t3.dataman.gui.ConnectionSelectorView;
import t3.dataman.gui.storage.SavedItem;

public interface SavedQueryHost {

    void loadQuery();

    boolean saveQuery();

    boolean saveQueryAs();

    void openHistory();

    /**
     * SavedQueryState.saveChanges calls this with its bound item.
     */
    void saveUnsavedChanges(SavedItem item);

    SavedQueryState getSavedQueryState();

    ConnectionSelectorView getConnectionSelector();

    /** Binds the tab to the item, or to nothing when bind is false. */
    default void loadSavedItem(SavedItem item, boolean bind) {
        getSavedQueryState().load(item, bind);
    }
}
