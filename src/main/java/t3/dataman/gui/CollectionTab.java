/*
 * Shows a collection's documents in a query tab and joins the application-wide collection
 * listeners, so renames and removals made elsewhere update this tab's name, label and results. A
 * new tab is built through create, which runs initialize after construction and may queue an
 * immediate query. A restored tab is built from a saved CollectionTabFactory: query, sort, state,
 * columns and paging are read at once, while the view, editors and connection follow once the
 * connection is restored. saveState writes the same pieces back with the database and collection
 * names, and closing first asks about unsaved JSON editors.
 */
package t3.dataman.gui;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.CollectionListener;
import t3.utils.ItemType;
import t3.utils.StyleUtils;
import t3.utils.TabLabels;
import t3.utils.connman.Connection;
import t3.utils.editor.JsonEditor;
import t3.utils.editor.Translator;
import t3.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.model.CollectionNode;
import t3.utils.model.DatabaseNode;
import t3.utils.prefs.AppSettings;
import t3.utils.state.PersistentState;
import t3.utils.state.RestoreContext;
import t3.utils.widgets.ControlUtils;
import t3.utils.widgets.tabs.AppTabItem;

/**
 * A tab for viewing the documents of a collection.
 */
public final class CollectionTab extends AbstractQueryTab implements CollectionListener, ClosableTab {

    /**
     * Created last in both constructors; localize depends on it.
     */
    private Translator translator;

    /**
     * Same string the factory reports from getType.
     */
    private static final String TAB_TYPE = "CollectionTab";

    /**
     * Construction goes through here so initialize runs only after the constructor has
     * finished.
     */
    public static CollectionTab create(
            Composite parent,
            AppWindow topWin,
            Connection connection,
            AppTabItem tab,
            String database,
            String collection) {
        CollectionTab t = new CollectionTab(parent, topWin, connection, tab, database, collection);
        t.initialize();
        return t;
    }

    private CollectionTab(Composite parent, AppWindow topWin, Connection connection, AppTabItem tab,
            String database, String collection) {
        super(parent, topWin, connection, tab, database, collection);
        // The dispose listener removes the registration again, so the shared listener list stops
        // notifying this tab once it is gone.
        AppWindow.getInstance().getCollectionListeners().add(this);
        this.addDisposeListener(e -> {
            AppWindow.getInstance().getCollectionListeners().remove(this);
        });
        updateTabLabel();

        initControls();

        translator = new Translator();

        if (AppSettings.getInstance().isRunQueryOnOpen()) {
            // The query is deferred until current event handling ends, so it runs after create has
            // called initialize; the disposed check covers a tab closed before the task runs.
            Display.getCurrent().asyncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                pendingInitialRun = false;
                runQuery();
            });
        }
    }

    /**
     * Restores a tab from saved state; the connection-dependent parts are restored once the connection is available.
     */
    CollectionTab(CollectionTabFactory factory, RestoreContext reader) {
        // No connection is passed here; it arrives later through restoreConnection, while parent,
        // window and tab item come from the restore context and the names from the saved keys.
        super((Composite) reader.get("parent"), (AppWindow) reader.get("appWindow"),
                null, (AppTabItem) reader.get("tabItem"),
                (String) factory.get("query.database"), (String) factory.get("query.collection"));
        updateTabLabel();

        newTab = false;

        // These reads apply without a connection; readQuery and readSort run again in the callback
        // after reloadView.
        readQuery(factory);
        readSort(factory);
        readState(factory);
        readColumns(factory);
        readPaging(factory);

        restoreConnection(factory, connection -> {

            getParent().redraw();
            runLater(() -> {
                // The connection is installed first so readView, refreshReadOnly and reloadView
                // run against it, and finishRestore comes last after editors are read.
                connectionHolder.setConnection(connection);
                readView(factory);
                refreshReadOnly();
                reloadView();
                readQuery(factory);
                readEditors(factory);
                readSort(factory);
                finishRestore();
            });
        });

        translator = new Translator();
    }

    @Override
    protected void updateTabLabel() {
        AppTabItem tab = getTabItem();
        if (ControlUtils.isNull(tab)) {
            return;
        }
        TabLabels.setLabel(tab, ItemType.COLLECTION, Connection.databaseLabel(getConnection(), databaseName),
                Connection.collectionLabel(getConnection(), databaseName, collectionName));
    }

    @Override
    protected void refreshReadOnly() {
        // Writable unless the lock button exists and is pressed.
        setReadOnly(readOnlyLockButton != null && readOnlyLockButton.getSelection(), true);
    }

    @Override
    protected String localize(String key) {
        // Falls back to the key itself when there is no translation.
        String converted = translator.translate(key);
        return converted == null ? key : converted;
    }

    @Override
    public void onResize(int width, int height, boolean propagate) {
        // The size is applied to this tab before the superclass handles and propagates the resize.
        applySize(currentSize());
        super.onResize(width, height, propagate);
    }

    @Override
    public boolean confirmDiscard() {
        // A null editor means none is unsaved; otherwise that editor is raised and the count sets
        // the wording, e.g. 2 gives "2 JSON editors have unsaved changes." with "Discard All
        // Unsaved Changes", and only choosing that first button (index 0) returns true.
        Pair<JsonEditor, Integer> p = findUnsavedEditors();
        JsonEditor editor = p.getFirst();
        int cnt = p.getSecond();
        if (editor != null) {
            editor.bringToFront();
            String msg = cnt == 1 ? "editor has" : "editors have";
            String title = cnt == 1 ? "Discard Unsaved Changes" : "Discard All Unsaved Changes";
            return MessageDialogs.open(editor.getShell(), "JSON", cnt + " JSON " + msg + " unsaved changes.",
                    MessageDialog.QUESTION,
                            new String[]{title, "Cancel Closing"},
                    0) == 0;
        }

        return super.confirmDiscard();
    }

    @Override
    public boolean canClose(boolean propagate) {
        // A propagated close is allowed without asking; only a close aimed at this tab prompts.
        if (propagate) {
            return true;
        }
        return confirmDiscard();
    }

    @Override
    public void onCollectionRenamed(Connection connection, DatabaseNode database, CollectionNode collection, String newName) {
        AppTabItem tab = getTabItem();
        if (ControlUtils.isNull(tab)) {
            return;
        }
        // Matches only when connection key, database name and the old collection name all agree;
        // null arguments never match.
        if (connection != null && database != null && collection != null
                && getConnection().getConnectionKey().equals(connection.getConnectionKey())
                && getDatabaseName().equals(database.getName())
                && getCollectionName().equals(collection.getName())) {
            // The new name flows into the label with aliases, the namespace and the title.
            setCollectionName(newName);
            TabLabels.setLabel(tab, ItemType.COLLECTION,
                    StyleUtils.styledName(database.getName(), database.getAlias()),
                    StyleUtils.styledName(newName, collection.getAlias()));
            updateNamespace(database.getName(), newName);
            refreshTitle();
        }
    }

    @Override
    public void onCollectionRemoved(Connection connection, String database, String collection) {
        // Matches on connection id and database name; a null collection matches this tab whatever
        // its collection.
        if (connection != null && getConnectionId() != null && getConnectionId().equals(connection.getId())
                && getDatabaseName() != null && getDatabaseName().equals(database)) {
            if (collection == null || (getCollectionName() != null && getCollectionName().equals(collection))) {
                clearResults();
                // Results are cleared and the namespace is reapplied with the unchanged names.
                updateNamespace(databaseName, collectionName);
            }
        }
    }

    public final CollectionTabFactory saveState() {
        CollectionTabFactory state = new CollectionTabFactory();
        writeQuery(state);
        writeSort(state);
        writeProjection(state);
        writeColumns(state);
        writePaging(state);
        writeView(state);
        writeState(state);
        writeEditors(state);
        // These two keys are what the restore constructor reads for the names.
        state.put("query.database", getDatabaseName());
        state.put("query.collection", getCollectionName());
        return state;
    }

    @Override
    protected void writeState(PersistentState state) {
        // Stored as false when there is no lock button.
        state.put("readOnlyLock", readOnlyLockButton != null && readOnlyLockButton.getSelection());
        super.writeState(state);
    }

    @Override
    protected void readState(PersistentState state) {
        super.readState(state);
        // Only state format version 2 or later holds readOnlyLock, and the button must exist, so
        // older state leaves it as it is.
        if (state.getFormatVersion() >= 2 && !ControlUtils.isNull(readOnlyLockButton)) {
            readOnlyLockButton.setSelection((Boolean) state.get("readOnlyLock"));
        }
    }

    @Override
    public PersistentState createState() {
        return saveState();
    }
}
