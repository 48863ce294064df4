/*
 * Shows one collection's documents under a query bar of filter, projection, sort, skip and limit
 * fields, and lets the user edit them in a per-document JSON editor or directly in a table cell.
 * Enter in any field, the Run button and the results view's own refresh all go through runQuery,
 * which parses the bar into a FindQuery and hands it to the DocsView. Open editors are tracked by
 * document _id and share the tab's read-only flag. Subclasses decide when the first run happens
 * through pendingInitialRun and save and restore the bar, columns, view type and open editors
 * through the paired write and read methods.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import t3.utils.AppFeature;
import t3.utils.SelectionSynced;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSource;
import t3.utils.docsview.ResultViewType;
import t3.utils.editor.JsonEditor;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.mongo.query.FindQuery;
import t3.utils.prefs.AppSettings;
import t3.utils.state.PersistentState;
import t3.utils.widgets.ControlUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TextEditingSupport;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.AppTabItem;
import t3.utils.widgets.tabs.ConnectionTab;

/** A collection's query bar and documents; a double click opens a JSON editor, a cell edits in place. */
public abstract class AbstractQueryTab extends ConnectionTab implements SelectionSynced {

    /**
     * The order matters: runQuery parses the first three entries as JSON documents by index, and
     * the constructor widens only those three fields.
     */
    private static final String[] FIELDS = {"filter", "projection", "sort", "skip", "limit"};

    protected final AppWindow appWindow;
    protected String databaseName;
    protected String collectionName;
    /** The first run is still to come: the tab has shown no documents yet. */
    protected boolean pendingInitialRun;
    protected boolean newTab = true;
    protected final Button readOnlyLockButton;
    protected final DocsView connectionHolder;
    private final Map<String, Text> queryBar = new LinkedHashMap<>();
    private final Combo viewCombo;
    /**
     * One editor per document _id; an editor leaves the list when its shell is disposed.
     */
    private final List<JsonEditor> editors = new ArrayList<>();
    private boolean readOnly;
    /**
     * Stays 0, meaning no page-sized default limit, until applySize records a positive row count.
     */
    private int pageSize;

    protected AbstractQueryTab(Composite parent, AppWindow appWindow, Connection connection, AppTabItem tab,
            String database, String collection) {
        super(parent, SWT.NONE, connection);
        this.appWindow = appWindow;
        this.databaseName = database;
        this.collectionName = collection;
        ((CTabItem) tab).setControl(this);
        setLayout(LayoutBuilder.simple().build());
        Composite bar = new Composite(this, SWT.NONE);
        // A label and a text per field plus the Run button, the lock check box and the view combo:
        // 5 * 2 + 3 = 13 columns.
        bar.setLayout(LayoutBuilder.simple().numColumns(FIELDS.length * 2 + 3).margins(0, 0).build());
        bar.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        for (int i = 0; i < FIELDS.length; i++) {
            new Label(bar, SWT.NONE).setText(StringUtils.capitalize(FIELDS[i]) + ":");
            Text text = new Text(bar, SWT.BORDER);
            text.setLayoutData(LayoutDataBuilder.fill().grab(i < 3, false).build());
            // DefaultSelection fires when Enter is pressed in a single-line text, so each field
            // runs the query on its own.
            text.addListener(SWT.DefaultSelection, event -> runQuery());
            queryBar.put(FIELDS[i], text);
        }
        Button run = new Button(bar, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, event -> runQuery());
        readOnlyLockButton = new Button(bar, SWT.CHECK);
        readOnlyLockButton.setText("Read-only");
        readOnlyLockButton.addListener(SWT.Selection, event -> refreshReadOnly());
        viewCombo = (Combo) WidgetFactory.COMBO.create(bar);
        // The anonymous subclass routes both in-place editing and the view's refresh back into
        // this tab.
        connectionHolder = new DocsView(this, DocsViewSource.COLLECTION, appWindow.getViewServices(), connection,
                AppSettings.getInstance().getResultViewType(), AppFeature.COLLECTION_TAB) {
            @Override
            protected EditingSupport editingSupport(String key) {
                // _id gets no cell editor because setValue finds the document to update by its
                // _id.
                return "_id".equals(key) ? null : new ValueEditingSupport(getTableViewer(), key);
            }

            @Override
            public void refresh() {
                // A refresh re-runs the query from the bar's current text instead of repeating an
                // earlier query.
                AbstractQueryTab.this.runQuery();
            }
        };
        connectionHolder.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        connectionHolder.getTableViewer().addDoubleClickListener(
                event -> openEditor((Document) ((IStructuredSelection) event.getSelection()).getFirstElement()));
        // The combo items are added in enum order, so a combo index equals the ordinal used on the
        // next lines.
        for (ResultViewType type : ResultViewType.values()) {
            viewCombo.add(type.name());
        }
        viewCombo.select(connectionHolder.getViewType().ordinal());
        viewCombo.addListener(SWT.Selection, event -> connectionHolder.setViewType(ResultViewType.values()[viewCombo.getSelectionIndex()]));
        addListener(SWT.Resize, event -> onResize(getSize().x, getSize().y, false));
        // Iterates over a copy because disposing an editor's shell fires the listener added in
        // openEditor, which removes that editor from the list.
        addDisposeListener(event -> new ArrayList<>(editors).forEach(editor -> editor.getShell().dispose()));
    }

    protected void initControls() {
        queryBar.get("filter").setText("{}");
        // When the setting is off, the tab stays empty until the user runs a query.
        pendingInitialRun = AppSettings.getInstance().isRunQueryOnOpen();
    }

    protected abstract void updateTabLabel();

    protected abstract void refreshReadOnly();

    protected abstract String localize(String key);

    public abstract PersistentState createState();

    @Override
    public PersistentState saveSpec() {
        return createState();
    }

    @Override
    public void updateTabLabel(String collection) {
        updateTabLabel();
    }

    @Override
    public void reconnect() {
        // The view gets the new connection first so the re-run in reloadView queries through it; a
        // tab that never ran stays empty.
        connectionHolder.setConnection(getConnection());
        reloadView();
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    protected void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return getConnection() == null ? null : getConnection().getId();
    }

    @Override
    public void syncSelection() {
        // Only the visible tab pushes its namespace to the window, so a tab changed in the
        // background never changes the window's selection.
        if (isSelected()) {
            appWindow.selectCollection(getConnection(), databaseName, collectionName);
        }
    }

    protected void updateNamespace(String database, String collection) {
        this.databaseName = database;
        this.collectionName = collection;
        updateTabLabel();
        refreshTitle();
    }

    protected void refreshTitle() {
        refreshActions();
        syncSelection();
    }

    protected void runLater(Runnable action) {
        ControlUtils.execOnUiLater(this, action);
    }

    /**
     * Any parse error, whether bad JSON or a non-numeric skip or limit, is caught here and shown
     * in a dialog; pendingInitialRun is then left as it was.
     */
    protected void runQuery() {
        try {
            Document[] parts = new Document[3];
            for (int i = 0; i < parts.length; i++) {
                String text = queryBar.get(FIELDS[i]).getText().strip();
                // An empty field becomes null, so FindQuery receives no projection or sort at all
                // instead of an empty document.
                parts[i] = text.isEmpty() ? null : Document.parse(text);
            }
            connectionHolder.runQuery(getConnection(), new FindQuery(getConnection(), databaseName, collectionName,
                    parts[0] == null ? new Document() : parts[0], parts[1], parts[2], number("skip"), number("limit")));
            pendingInitialRun = false;
        } catch (RuntimeException e) {
            ErrorDialogs.showError(getShell(), "Query", "Unable to run the query", e);
        }
    }

    /** An empty limit is the page a new tab fits. */
    private Integer number(String field) {
        String text = queryBar.get(field).getText().strip();
        // For example, skip "" gives null, skip "10" gives 10, and limit "" with pageSize 25 gives
        // 25; text such as "abc" makes Integer.valueOf throw NumberFormatException, which runQuery
        // catches.
        return !text.isEmpty() ? Integer.valueOf(text) : field.equals("limit") && pageSize > 0 ? pageSize : null;
    }

    protected void reloadView() {
        // Until the first run has happened, reloads leave the table empty.
        if (!pendingInitialRun) {
            runQuery();
        }
    }

    protected void clearResults() {
        connectionHolder.clear();
    }

    public void onResize(int width, int height, boolean propagate) {
        if (propagate) {
            layout(true, true);
        }
    }

    /** The number of documents the table shows at once. */
    protected int currentSize() {
        Table table = connectionHolder.getTableViewer().getTable();
        // For example, a client area 400 pixels high with 20-pixel rows gives 20; Math.max keeps
        // an item height of 0 from dividing by zero.
        return table.getClientArea().height / Math.max(1, table.getItemHeight());
    }

    protected void applySize(int rows) {
        // A zero or negative row count is ignored, so pageSize keeps its last positive value.
        if (newTab && rows > 0) {
            pageSize = rows;
        }
    }

    protected void setReadOnly(boolean readOnly, boolean update) {
        this.readOnly = readOnly;
        // Open editors follow the flag at once; the table cells check it in canEdit when an edit
        // starts.
        editors.forEach(editor -> editor.setReadOnly(readOnly));
        if (update) {
            // update is false when the caller only needs the state and not the tooltip refreshed.
            readOnlyLockButton.setToolTipText(localize(readOnly ? "lock.on" : "lock.off"));
        }
    }

    public boolean confirmDiscard() {
        return connectionHolder.canClose();
    }

    /** The first editor with unsaved changes, or null, and how many have them. */
    protected Pair<JsonEditor, Integer> findUnsavedEditors() {
        // For example, three editors of which two are dirty give the first dirty one and 2.
        List<JsonEditor> unsaved = editors.stream().filter(JsonEditor::isDirty).collect(Collectors.toList());
        return new Pair<>(unsaved.isEmpty() ? null : unsaved.get(0), unsaved.size());
    }

    protected void openEditor(Document document) {
        // A second open of the same document brings its existing editor to the front instead of
        // opening a duplicate.
        for (JsonEditor editor : editors) {
            if (Objects.equals(editor.getId(), document.get("_id"))) {
                editor.bringToFront();
                return;
            }
        }
        // The editor gets a fresh copy from the server rather than the table row; if the document
        // has been deleted since the last run, nothing opens.
        Document stored = collection().find(Filters.eq("_id", document.get("_id"))).first();
        if (stored == null) {
            return;
        }
        // runQuery is passed to the editor so the table can be re-run from the current bar.
        JsonEditor editor = new JsonEditor(getShell(), collection(), stored, readOnly, this::runQuery);
        editors.add(editor);
        editor.getShell().addDisposeListener(event -> editors.remove(editor));
    }

    private MongoCollection<Document> collection() {
        return getConnection().getClient().getDatabase(databaseName).getCollection(collectionName);
    }

    protected void writeQuery(PersistentState state) {
        write(state, "filter");
    }

    protected void writeProjection(PersistentState state) {
        write(state, "projection");
    }

    protected void writeSort(PersistentState state) {
        write(state, "sort");
    }

    protected void writePaging(PersistentState state) {
        write(state, "skip");
        write(state, "limit");
    }

    /** The filter and the projection. */
    protected void readQuery(PersistentState state) {
        read(state, "filter");
        read(state, "projection");
    }

    protected void readSort(PersistentState state) {
        read(state, "sort");
    }

    protected void readPaging(PersistentState state) {
        read(state, "skip");
        read(state, "limit");
    }

    /**
     * State keys are "query." plus the field name, for example "query.limit".
     */
    private void write(PersistentState state, String field) {
        state.put("query." + field, queryBar.get(field).getText());
    }

    private void read(PersistentState state, String field) {
        // A missing key leaves the field's current text, such as the "{}" filter set by
        // initControls.
        if (state.get("query." + field) != null) {
            queryBar.get(field).setText((String) state.get("query." + field));
        }
    }

    protected void writeColumns(PersistentState state) {
        state.put("columns", new ArrayList<>(connectionHolder.getColumns()));
    }

    @SuppressWarnings("unchecked")
    protected void readColumns(PersistentState state) {
        List<String> columns = (List<String>) state.get("columns");
        // A null or empty list is passed on as null.
        connectionHolder.setColumns(columns == null || columns.isEmpty() ? null : columns);
    }

    protected void writeView(PersistentState state) {
        state.put("view", connectionHolder.getViewType().name());
    }

    protected void readView(PersistentState state) {
        if (state.get("view") != null) {
            // An unknown name makes valueOf throw IllegalArgumentException; the combo is set to
            // the view's actual type afterwards.
            connectionHolder.setViewType(ResultViewType.valueOf((String) state.get("view")));
            viewCombo.select(connectionHolder.getViewType().ordinal());
        }
    }

    protected void writeState(PersistentState state) {
        saveBaseState(state);
        saveTabInfo(state);
        // "ran" records whether the view held results, so a tab saved before its first run is not
        // run on restore.
        state.put("ran", connectionHolder.getResults() != null);
    }

    protected void readState(PersistentState state) {
        // A missing or false "ran" counts as not run yet, keeping the tab empty until a query is
        // run.
        pendingInitialRun = !Boolean.TRUE.equals(state.get("ran"));
    }

    protected void writeEditors(PersistentState state) {
        // Each _id is stored as the JSON of a one-field document so its BSON type, such as an
        // ObjectId, survives the round trip.
        state.put("editors", editors.stream().map(editor -> new Document("_id", editor.getId()).toJson())
                .collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    protected void readEditors(PersistentState state) {
        List<String> ids = (List<String>) state.get("editors");
        if (ids != null) {
            // Each parsed document carries only _id, which is all openEditor needs to find an open
            // editor or load the stored document.
            ids.stream().map(Document::parse).forEach(this::openEditor);
        }
    }

    /** Edits a top-level value in place unless the read-only lock is on; the text is JSON or a string. */
    private final class ValueEditingSupport extends TextEditingSupport {

        private final String key;

        ValueEditingSupport(TableViewer viewer, String key) {
            super(viewer);
            this.key = key;
        }

        @Override
        protected boolean canEdit(Object element) {
            return !readOnly;
        }

        @Override
        protected Object getValue(Object element) {
            return DocsView.format(((Document) element).get(key));
        }

        @Override
        protected void setValue(Object element, Object text) {
            Document document = (Document) element;
            Object value;
            try {
                // The text is wrapped as the value of a one-field JSON document, so "42" becomes
                // an Integer, "true" a Boolean and {"a": 1} a nested Document.
                value = Document.parse("{\"v\": " + text + "}").get("v");
            } catch (RuntimeException e) {
                // Text that is not valid JSON, such as hello, is stored as the plain string.
                value = text;
            }
            try {
                // The server is updated first; the row's document and the table cell change only
                // if that update succeeds, and a failure shows a dialog with the row unchanged.
                collection().updateOne(Filters.eq("_id", document.get("_id")), Updates.set(key, value));
                document.put(key, value);
                getViewer().update(element, null);
            } catch (RuntimeException e) {
                ErrorDialogs.showError(getShell(), "Edit", "Unable to update the document", e);
            }
        }
    }
}
