/*
 * Tracks whether a tab is bound to a saved query or a file and whether it has unsaved edits, and
 * writes the tab label to match. load, setFilePath and markDirty each update the label through
 * refresh, while reset only clears the state. Saving the bound query is handed back to the host.
 */
package t3.dataman.gui.queries;

import t3.dataman.gui.storage.SavedItem;
import t3.utils.widgets.tabs.StyledTabItem;

/** The saved query or file a tab is bound to; a saved query's name shows on the tab, "*" while unsaved. */
public class SavedQueryState {

    private final SavedQueryHost host;
    private final StyledTabItem tabItem;
    private SavedItem storedItem;
    private String filePath;
    private boolean dirty;

    public SavedQueryState(SavedQueryHost host, StyledTabItem tabItem) {
        this.host = host;
        this.tabItem = tabItem;
    }

    public SavedItem getStoredItem() {
        return storedItem;
    }

    public void load(SavedItem item, boolean bind) {
        // Resets first, so a previous file path and dirty flag never carry over.
        reset();
        storedItem = bind ? item : null;
        refresh();
    }

    public void reset() {
        storedItem = null;
        filePath = null;
        dirty = false;
    }

    public void setFilePath(String path) {
        this.filePath = path;
        refresh();
    }

    public void markDirty() {
        // The star appears only while a saved query is bound.
        dirty = true;
        refresh();
    }

    /** Shows the bound query's name, or the tab's label when nothing is bound; a file's is the tab's to show. */
    public void refresh() {
        // A disposed tab is left alone.
        if (tabItem.isDisposed()) {
            return;
        }
        if (storedItem != null) {
            // For example, a query named Orders with unsaved edits shows "Orders*".
            tabItem.setText(storedItem.getDisplayName() + (dirty ? "*" : ""));
        } else if (filePath == null) {
            // Falls back to the styled label's plain text; a tab with a file path and no bound
            // query keeps its text as it is.
            tabItem.setText(tabItem.getStyledText().getString());
        }
        tabItem.refreshStyle();
    }

    /** Writes the tab's query over the bound saved query; false when none is bound. */
    public boolean saveChanges() {
        if (storedItem == null) {
            return false;
        }
        host.saveUnsavedChanges(storedItem);
        return true;
    }
}
