/*
 * Starts the application and runs the main window: it connects from the command-line arguments or
 * the saved URI, builds the tab folder and menus, and either restores the saved session or opens a
 * SQL tab. The window keeps the current connection, database and collection, which the title, the
 * new-tab commands and the collection menu act on, and which tabs update through selectCollection.
 * Menu items tied to a tab type are enabled only while a tab of that type is selected; tab
 * selection and Modify events from registered tabs re-evaluate them. Rename and drop change the
 * server first and then notify registered tabs and collection listeners. Closing the shell saves
 * every restorable tab's state to the session store, which restoreSession reads back by kind.
 */
package t3.dataman.gui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoNamespace;

import t3.dataman.gui.datamasking.datamaskinggui.listeners.MaskingController;
import t3.dataman.gui.events.CollectionEventListener;
import t3.dataman.gui.queries.SavedQueryHost;
import t3.dataman.gui.sql.SqlQueryTab;
import t3.dataman.gui.sql.SqlTabSpec;
import t3.dataman.gui.storage.SettingsStore;
import t3.dataman.gui.storage.StoreKind;
import t3.utils.ClosableTab;
import t3.utils.CollectionListener;
import t3.utils.FileEditor;
import t3.utils.Features;
import t3.utils.Refreshable;
import t3.utils.SelectionSynced;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.Exportable;
import t3.utils.gui.NestedTabFolderHost;
import t3.utils.gui.ShortcutMenuItem;
import t3.utils.gui.TabTraversable;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.model.CollectionNode;
import t3.utils.model.DatabaseNode;
import t3.utils.prefs.AppSettings;
import t3.utils.shortcuts.Shortcut;
import t3.utils.shortcuts.ShortcutTooltips;
import t3.utils.state.PersistentState;
import t3.utils.state.Restorable;
import t3.utils.state.RestoreContext;
import t3.utils.widgets.ControlUtils;
import t3.utils.widgets.TabFolderBase;
import t3.utils.widgets.tabs.ConnectionTab;
import t3.utils.widgets.tabs.StyledTabItem;

/** The main window: menus, tabs, the selected namespace, the session and who hears of collection changes. */
public class AppWindow {

    /**
     * Maps the saved "kind" number to the constructor of that tab's state; restoreSession skips
     * entries whose kind is not a key here.
     */
    private static final Map<Integer, Function<Map<String, Object>, PersistentState>> SAVED_TABS = Map.of(
            1, SqlTabSpec::new, 2, CollectionTabFactory::new);
    /**
     * Set by the constructor, so it holds the most recently created window.
     */
    private static AppWindow instance;

    private final Shell shell;
    private final TabFolderBase folder;
    private final ActiveShellTracker shellTracker = new ActiveShellTracker();
    private final TabRegistry tabRegistry = new TabRegistry();
    /**
     * Copy-on-write so a listener can be added or removed while the list is being iterated, for
     * example when a restored tab is disposed.
     */
    private final List<CollectionListener> collectionListeners = new CopyOnWriteArrayList<>();
    private final SettingsStore session = new SettingsStore(StoreKind.SESSION.getStoreKey());
    /**
     * Only menu items with a target type are kept here; items without one are always enabled.
     */
    private final Map<MenuItem, Class<?>> menuTargets = new LinkedHashMap<>();
    /**
     * Held in a field so the same listener object can be removed from the display on dispose.
     */
    private final Listener keyFilter = this::filterKey;
    private Connection connection;
    private String database;
    private String collection;

    public static void main(String[] args) {
        AppWindow window = open(args);
        Display display = window.shell.getDisplay();
        while (!window.shell.isDisposed()) {
            // Catching inside the loop keeps the event loop running after a failed action; the
            // error is shown over the active shell.
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException e) {
                Logger.error(e);
                ErrorDialogs.showError(window.dialogParent(), "Error", "The action failed", e);
            }
        }
        display.dispose();
    }

    public static AppWindow open(String... args) {
        AppWindow window = new AppWindow(args);
        window.shell.open();
        return window;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    private AppWindow(String[] args) {
        instance = this;
        Display display = Display.getDefault();
        // With no arguments the saved URI is used; the URI is passed as both ConnectionInfo
        // arguments.
        String uri = args.length > 0 ? args[0] : AppSettings.getInstance().getConnectionUri();
        connection = ConnectionManager.getInstance().register(new ConnectionInfo(uri, uri));
        // A missing database or collection argument becomes the empty string, which the rest of
        // the window treats as nothing selected.
        database = args.length > 1 ? args[1] : "";
        collection = args.length > 2 ? args[2] : "";
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(1100, 760);
        shell.addShellListener(shellTracker);
        folder = new TabFolderBase(shell, true);
        ControlUtils.styleTabFolder(folder);
        folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                Control tab = ((CTabItem) event.item).getControl();
                // Tabs implementing either ClosableTab interface may refuse to close; any other
                // tab always closes.
                event.doit = tab instanceof ClosableTab closable ? closable.canClose()
                        : !(tab instanceof t3.utils.gui.ClosableTab asked) || asked.canClose(false);
            }
        });
        folder.addListener(SWT.Selection, event -> {
            if (selected() instanceof SelectionSynced synced) {
                synced.syncSelection();
            }
            updateMenus();
        });
        createMenus();
        // Filters on the display see key events from every widget before the widgets do, so
        // shortcuts work wherever focus is.
        display.addFilter(SWT.KeyDown, keyFilter);
        display.addFilter(SWT.Traverse, keyFilter);
        // Saves on Close rather than on dispose, while the tabs still exist and can report their
        // state.
        shell.addListener(SWT.Close, event -> saveSession());
        shell.addDisposeListener(event -> {
            // The display outlives the shell, so the filters must be removed here.
            display.removeFilter(SWT.KeyDown, keyFilter);
            display.removeFilter(SWT.Traverse, keyFilter);
        });
        // Set before tabs are created so the title and the new SQL tab use the namespace from the
        // arguments.
        selectCollection(connection, database, collection);
        if (restoreSession()) {
            // select also fires the Selection event so the selected tab syncs its namespace and
            // the menus update.
            select(folder.getSelection() != null ? folder.getSelection() : folder.getItem(0));
        } else {
            newSqlTab();
        }
    }

    private void createMenus() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        Menu file = menu(bar, "&File");
        item(file, "&New SQL tab", null, null, this::newSqlTab);
        item(file, "Open &collection tab", null, null, this::openCollectionTab);
        item(file, "&Open file", Shortcut.MAIN_MENU_FILE_OPEN_FILE, FileEditor.class, () -> openFile((FileEditor) selected()));
        item(file, "&Save file", Shortcut.MAIN_MENU_FILE_SAVE_FILE, FileEditor.class, () -> saveFile((FileEditor) selected()));
        item(file, "Save file &as", Shortcut.MAIN_MENU_FILE_SAVE_FILE_AS, FileEditor.class,
                () -> saveFileAs((FileEditor) selected()));
        item(file, "&Export", null, Exportable.class, () -> ((Exportable) selected()).openExport());
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "E&xit", null, null, shell::close);
        Menu query = menu(bar, "&Query");
        item(query, "&Load query", Shortcut.MAIN_MENU_QUERY_LOAD_QUERY, SavedQueryHost.class,
                () -> ((SavedQueryHost) selected()).loadQuery());
        item(query, "&Save query", Shortcut.MAIN_MENU_QUERY_SAVE_QUERY, SavedQueryHost.class,
                () -> ((SavedQueryHost) selected()).saveQuery());
        item(query, "Save query &as", Shortcut.MAIN_MENU_QUERY_SAVE_QUERY_AS, SavedQueryHost.class,
                () -> ((SavedQueryHost) selected()).saveQueryAs());
        item(query, "Query &history", null, SavedQueryHost.class, () -> ((SavedQueryHost) selected()).openHistory());
        Menu collections = menu(bar, "&Collection");
        item(collections, "&Rename collection", null, ConnectionTab.class, this::renameCollection);
        item(collections, "&Drop collection", null, ConnectionTab.class, this::dropCollection);
        item(collections, "Data &masking", null, ConnectionTab.class,
                () -> new MaskingController(dialogParent(), connection, database, collection));
        Menu tools = menu(bar, "&Tools");
        item(tools, "&Preferences", null, null, () -> new OptionsForm(dialogParent()).open());
    }

    private static Menu menu(Menu bar, String text) {
        MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
        cascade.setText(text);
        Menu menu = new Menu(cascade);
        cascade.setMenu(menu);
        return menu;
    }

    private void item(Menu menu, String text, Shortcut shortcut, Class<?> target, Runnable action) {
        ShortcutMenuItem item = new ShortcutMenuItem(menu, SWT.PUSH);
        item.setText(text);
        if (shortcut != null) {
            ShortcutTooltips.setMenuShortcut(item, shortcut);
        }
        item.addListener(SWT.Selection, event -> action.run());
        if (target != null) {
            menuTargets.put(item, target);
        }
    }

    public void updateMenus() {
        Control tab = selected();
        menuTargets.forEach((item, target) -> {
            if (!item.isDisposed()) {
                // With no tab selected, isInstance(null) is false, so every targeted item is
                // disabled.
                item.setEnabled(target.isInstance(tab));
            }
        });
    }

    private Control selected() {
        CTabItem item = folder.getSelection();
        return item == null ? null : item.getControl();
    }

    private void select(CTabItem item) {
        folder.setSelection(item);
        // setSelection sends no event itself, so the folder's Selection listeners are fired by
        // hand.
        folder.notifyListeners(SWT.Selection, new Event());
    }

    // F5 refreshes the tab; Ctrl+PageDown/PageUp step through its focused nested tabs, else the window's
    private void filterKey(Event event) {
        if (!(event.widget instanceof Control control) || control.getShell() != shell) {
            return;
        }
        Control tab = selected();
        if (event.type == SWT.KeyDown && event.keyCode == SWT.F5 && tab instanceof Refreshable refreshable) {
            // doit is false so the F5 key is not processed any further after the refresh.
            event.doit = false;
            refreshable.refresh();
        } else if (event.type == SWT.Traverse
                && (event.detail == SWT.TRAVERSE_PAGE_NEXT || event.detail == SWT.TRAVERSE_PAGE_PREVIOUS)) {
            boolean next = event.detail == SWT.TRAVERSE_PAGE_NEXT;
            if (tab instanceof NestedTabFolderHost host && host.getActiveTabFolder() != null) {
                if (event.widget == host.getActiveTabFolder()) {
                    // Inside the nested folder itself the key is left to that folder's own page
                    // traversal.
                    return;
                }
                if (tab instanceof TabTraversable traversable
                        && (next ? traversable.selectNextTab() : traversable.selectPreviousTab())) {
                    // TRAVERSE_NONE with doit true consumes the traversal, so no further traversal
                    // happens.
                    event.detail = SWT.TRAVERSE_NONE;
                    event.doit = true;
                    return;
                }
            }
            int count = folder.getItemCount();
            if (count > 0) {
                // Adding count - 1 instead of subtracting 1 keeps the index non-negative: with 4
                // tabs, next from index 3 gives 0 and previous from index 0 gives 3.
                select(folder.getItem((folder.getSelectionIndex() + (next ? 1 : count - 1)) % count));
            }
            event.detail = SWT.TRAVERSE_NONE;
            event.doit = true;
        }
    }

    private void newSqlTab() {
        StyledTabItem item = new StyledTabItem(folder, SWT.CLOSE);
        // The tab item is created first because the tab attaches itself to it as its control.
        SqlQueryTab.create(folder, SWT.NONE, connection, database, collection, this, item);
    }

    private void openCollectionTab() {
        // Does nothing until a collection is selected.
        if (!collection.isEmpty()) {
            CollectionTab.create(folder, this, connection, new StyledTabItem(folder, SWT.CLOSE), database, collection);
        }
    }

    public void selectCollection(Connection connection, String database, String collection) {
        // A null connection keeps the current one, while null names become empty.
        if (connection != null) {
            this.connection = connection;
        }
        this.database = StringUtils.defaultString(database);
        this.collection = StringUtils.defaultString(collection);
        // For example, database "shop" and collection "orders" give "Back end - shop.orders", and
        // "shop" alone gives "Back end - shop".
        shell.setText("Back end" + (this.database.isEmpty() ? "" : " - " + this.database
                + (this.collection.isEmpty() ? "" : "." + this.collection)));
    }

    public TabRegistry getTabRegistry() {
        return tabRegistry;
    }

    public List<CollectionListener> getCollectionListeners() {
        return collectionListeners;
    }

    // what results views need of the window: the shell for their dialogs
    public Supplier<Shell> getViewServices() {
        return this::dialogParent;
    }

    private Shell dialogParent() {
        Shell active = shellTracker.getActiveShell();
        // Falls back to the main shell when no shell is active or the tracked shell is disposed.
        return active != null && !active.isDisposed() ? active : shell;
    }

    // saves to the bound saved query, else to the file; false when the user cancels
    public boolean confirmLeave(FileEditor editor) {
        if (!editor.isDirty()) {
            return true;
        }
        int answer = new MessageDialog(dialogParent(), "Unsaved Changes", null,
                (editor.isFileLoaded() ? editor.getFileName() : "The query") + " has unsaved changes.",
                MessageDialog.QUESTION, 0, "Save", "Discard", "Cancel").open();
        // Button indices follow the labels: 0 Save, 1 Discard, 2 Cancel.
        if (answer == 0) {
            // If saving to the bound saved query returns false, or there is none, the script is
            // saved to a file, which may open a file dialog.
            return editor instanceof SavedQueryHost host && host.getSavedQueryState().saveChanges() || saveFile(editor);
        }
        return answer == 1;
    }

    public void openFile(FileEditor editor) {
        // Checked in this order, so the unsaved-changes prompt appears only when the editor can
        // open a file at all.
        if (!editor.isAvailable() || !Features.checkEnabled(shell, editor.getAppFeature()) || !confirmLeave(editor)) {
            return;
        }
        String path = askPath(SWT.OPEN, editor);
        if (path != null) {
            try {
                String text = Files.readString(Path.of(path));
                // Marked as loaded before loadScript, so the editor already counts as file-backed
                // while it loads.
                editor.setFileLoaded(true);
                editor.loadScript(path, text);
                editor.logFileOpened(path);
            } catch (Exception e) {
                editor.showScriptError("Unable to open " + path, e);
            }
        }
    }

    public boolean saveFile(FileEditor editor) {
        // A file-backed editor saves to its path without asking; otherwise the user picks one.
        return editor.isFileLoaded() ? writeFile(editor, editor.getFilePath()) : saveFileAs(editor);
    }

    public boolean saveFileAs(FileEditor editor) {
        String path = askPath(SWT.SAVE, editor);
        return path != null && writeFile(editor, path);
    }

    private boolean writeFile(FileEditor editor, String path) {
        try {
            // When saveScript returns false, the path, the loaded flag and the dirty flag are all
            // left unchanged.
            if (editor.saveScript(path, editor.getScriptText())) {
                editor.setFileLoaded(true);
                editor.setFilePath(path);
                editor.setDirty(false);
                return true;
            }
        } catch (Exception e) {
            editor.showScriptError("Unable to save " + path, e);
        }
        return false;
    }

    private String askPath(int style, FileEditor editor) {
        FileDialog dialog = new FileDialog(dialogParent(), style);
        String extension = "." + editor.getFileType().getExtension();
        // For example, extension "sql" offers "*.sql" first and "*" for all files.
        dialog.setFilterExtensions(new String[] {"*" + extension, "*"});
        String last = new SettingsStore(StoreKind.SQLTAB.getStoreKey()).getLastFilePath();
        // The dialog starts in the folder of the last file path kept in the SQL tab store, when
        // that path has a parent.
        if (last != null && Path.of(last).getParent() != null) {
            dialog.setFilterPath(Path.of(last).getParent().toString());
        }
        if (style == SWT.SAVE) {
            dialog.setFileName(editor.getFileName());
            dialog.setOverwrite(true);
        }
        String path = dialog.open();
        // Only saved paths get the extension: "report" becomes "report.sql" for a "sql" file, and
        // an opened path is returned as chosen.
        return path == null || style != SWT.SAVE || path.endsWith(extension) ? path : path + extension;
    }

    private void renameCollection() {
        InputDialog dialog = new InputDialog(dialogParent(), "Rename collection",
                "New name of " + database + "." + collection + ":", collection,
                name -> name.isBlank() ? "Enter a name." : null);
        // Nothing happens without a selected collection, on cancel, or when the stripped name
        // equals the current one.
        if (collection.isEmpty() || dialog.open() != Window.OK || dialog.getValue().strip().equals(collection)) {
            return;
        }
        String oldName = collection;
        String newName = dialog.getValue().strip();
        try {
            connection.getClient().getDatabase(database).getCollection(oldName)
                    .renameCollection(new MongoNamespace(database, newName));
        } catch (RuntimeException e) {
            ErrorDialogs.showError(dialogParent(), "Rename collection", "Unable to rename " + oldName, e);
            // On failure, no tab or listener is told of the rename.
            return;
        }
        DatabaseNode databaseNode = new DatabaseNode(database, null);
        CollectionNode collectionNode = new CollectionNode(oldName, null);
        // Tabs hear the rename first, then the collection listeners; after that tabs get an update
        // for the whole database before the window switches to the new name.
        notifyTabs(tab -> tab.onCollectionRenamed(connection, databaseNode, collectionNode, newName));
        collectionListeners.forEach(listener -> listener.onCollectionRenamed(connection, databaseNode, collectionNode, newName));
        notifyTabs(tab -> tab.onCollectionUpdated(connection, databaseNode.getName(), null));
        selectCollection(connection, database, newName);
    }

    private void dropCollection() {
        // The confirmation is shown only when a collection is selected.
        if (collection.isEmpty() || !MessageDialog.openConfirm(dialogParent(), "Drop collection",
                "Drop " + database + "." + collection + " and all its documents?")) {
            return;
        }
        String dropped = collection;
        try {
            connection.getClient().getDatabase(database).getCollection(dropped).drop();
        } catch (RuntimeException e) {
            ErrorDialogs.showError(dialogParent(), "Drop collection", "Unable to drop " + dropped, e);
            return;
        }
        // Listeners hear of the drop only after the server drop succeeds.
        collectionListeners.forEach(listener -> listener.onCollectionRemoved(connection, database, dropped));
        notifyTabs(tab -> tab.onCollectionUpdated(connection, database, null));
    }

    public void notifyTabs(Consumer<CollectionEventListener> event) {
        // Iterates over a copy so a tab may register or unregister while it is being notified;
        // only tabs implementing CollectionEventListener are called.
        for (ConnectionTab tab : new ArrayList<>(tabRegistry.tabs)) {
            if (tab instanceof CollectionEventListener listener) {
                event.accept(listener);
            }
        }
    }

    private void saveSession() {
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (CTabItem item : folder.getItems()) {
            if (item.getControl() instanceof Restorable restorable) {
                PersistentState state = restorable.saveSpec();
                // The kind is stored inside each tab's map because restoreSession uses it to pick
                // the state constructor from SAVED_TABS.
                state.put("kind", state.getKind());
                tabs.add(new HashMap<>(state));
            }
        }
        session.put("tabs", tabs);
    }

    @SuppressWarnings("unchecked")
    private boolean restoreSession() {
        List<Map<String, Object>> tabs = (List<Map<String, Object>>) session.get("tabs");
        // A session with no saved tabs restores nothing, and the caller then opens a new SQL tab.
        for (Map<String, Object> saved : tabs == null ? List.<Map<String, Object>>of() : tabs) {
            Function<Map<String, Object>, PersistentState> kind = SAVED_TABS.get(saved.get("kind"));
            PersistentState state = kind == null ? null : kind.apply(saved);
            // Tabs of an unknown kind or of a disabled feature are skipped without creating a tab
            // item.
            if (state == null || !Features.isEnabled(state.getAppFeature())) {
                continue;
            }
            StyledTabItem item = new StyledTabItem(folder, SWT.CLOSE);
            RestoreContext context = new RestoreContext();
            // The context supplies the folder, this window and the pre-created item, which the
            // state's create uses to build the tab.
            context.put("parent", folder);
            context.put("appWindow", this);
            context.put("tabItem", item);
            try {
                if (state.create(context) instanceof CollectionListener listener) {
                    collectionListeners.add(listener);
                    // The listener is removed when its tab is disposed, so closed tabs stop
                    // hearing of collection changes.
                    item.getControl().addDisposeListener(event -> collectionListeners.remove(listener));
                }
                if (Boolean.TRUE.equals(saved.get("selected"))) {
                    folder.setSelection(item);
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "The saved {} tab is not restored", state.getType());
                // A tab that fails to restore is logged and its item disposed, so no empty tab
                // remains.
                item.dispose();
            }
        }
        // True when at least one tab was restored.
        return folder.getItemCount() > 0;
    }

    /**
     * Holds the connection tabs that notifyTabs reaches; a tab is only notified while registered.
     */
    public final class TabRegistry {

        private final List<ConnectionTab> tabs = new ArrayList<>();

        public void register(ConnectionTab tab) {
            tabs.add(tab);
            // A Modify event from a registered tab re-evaluates the menus, so tab-type-dependent
            // items follow changes in the tab.
            tab.addListener(SWT.Modify, event -> updateMenus());
        }

        public void unregister(ConnectionTab tab) {
            tabs.remove(tab);
        }
    }
}
