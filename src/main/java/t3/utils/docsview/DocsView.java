/*
 * Shows a query's result documents either as a table with one column per field or as read-only
 * JSON text, and swaps the two in a StackLayout. runQuery or setResults fills the results list,
 * capped at MAX_DOCUMENTS, and show() redraws the summary line and the visible view from that
 * list, the columns setting and the query time. The last connection and query are kept so that the
 * toolbar's Refresh can run them again. The same list feeds the export to a JSON file, and
 * subclasses may override editingSupport to let table cells be edited.
 */
package t3.utils.docsview;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import t3.utils.AppFeature;
import t3.utils.Features;
import t3.utils.Refreshable;
import t3.utils.connman.Connection;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ExportConfig;
import t3.utils.export.ExportOptions;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.prefs.AppSettings;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class DocsView extends Composite implements ResultsView, Exportable, Refreshable {

    /**
     * Cap on the documents read from one cursor; reaching it marks the summary count with a plus.
     */
    private static final int MAX_DOCUMENTS = 1000;

    private final DocsViewSource source;
    private final Supplier<Shell> dialogParent;
    private final AppFeature feature;
    private final Composite bar;
    private final Label summary;
    private final StackLayout stack = new StackLayout();
    private final TableViewer table;
    private final CodeEditor json;
    /**
     * Kept by runQuery so that refresh can run the same query again; subclasses may also set them
     * directly.
     */
    protected Connection connection;
    protected String database;
    protected ExecutableQuery query;
    /**
     * Null means the columns are taken from the documents' own fields.
     */
    protected List<String> columns;
    protected JsonWriterSettings jsonSettings = AppSettings.getInstance().getResultsPreferences();
    private ResultViewType viewType;
    /**
     * Null until results are set, and again after clear; show() treats null as no documents and
     * leaves the summary empty.
     */
    private List<Document> results;
    private Duration queryTime;

    public DocsView(Composite parent, DocsViewSource source, Supplier<Shell> viewServices, Connection connection,
            ResultViewType viewType, AppFeature feature) {
        super(parent, SWT.NONE);
        this.source = source;
        this.dialogParent = viewServices;
        this.connection = connection;
        this.feature = feature;
        setLayout(LayoutBuilder.standard().build());
        // Top bar holding the summary label and a Refresh button; setToolbarVisible hides it.
        bar = new Composite(this, SWT.NONE);
        bar.setLayout(LayoutBuilder.simple().numColumns(2).margins(0, 0).build());
        bar.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        summary = new Label(bar, SWT.NONE);
        summary.setLayoutData(LayoutDataBuilder.fill().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        ToolItem refresh = new ToolItem((ToolBar) WidgetFactory.TOOLBAR.create(bar), SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, event -> refresh());
        Composite content = new Composite(this, SWT.NONE);
        content.setLayout(stack);
        content.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        table = new TableViewer(content, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        table.getTable().setHeaderVisible(true);
        table.getTable().setLinesVisible(true);
        table.setContentProvider(ArrayContentProvider.getInstance());
        // Both views share one stack, and JAVA_JSON makes the JSON pane read-only.
        json = new CodeEditor(content, SWT.BORDER, EditorLanguage.JAVA_JSON, 5);
        // Called last, because it runs show(), which needs the summary, the table and the editor
        // to exist already.
        setViewType(viewType);
    }

    public void setViewType(ResultViewType viewType) {
        this.viewType = viewType;
        stack.topControl = viewType == ResultViewType.TABLE ? table.getControl() : json;
        show();
        // The stack's parent must be laid out again before the new top control appears.
        stack.topControl.getParent().layout();
    }

    public ResultViewType getViewType() {
        return viewType;
    }

    public TableViewer getTableViewer() {
        return table;
    }

    public List<String> getColumns() {
        Table grid = table.getTable();
        // Before the table has ever been drawn, for instance while only the JSON view has been
        // shown, the configured columns are returned instead.
        if (grid.getColumnCount() == 0 && columns != null) {
            return columns;
        }
        // Reads the columns in their displayed order, so a column the user dragged elsewhere is
        // reported where it now sits.
        return Arrays.stream(grid.getColumnOrder()).mapToObj(i -> grid.getColumn(i).getText()).collect(Collectors.toList());
    }

    /** The columns to show, in order; null for the documents' fields. */
    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setEmbedded(boolean embedded) {
        ((GridLayout) getLayout()).marginWidth = embedded ? 0 : 5;
        layout();
    }

    public void setToolbarVisible(boolean visible) {
        bar.setVisible(visible);
        ((GridData) bar.getLayoutData()).exclude = !visible;
        layout();
    }

    public void runQuery(Connection connection, ExecutableQuery query) {
        // A disabled feature stops the run before any state changes, so the previous results stay
        // on screen.
        if (!Features.checkEnabled(getShell(), feature)) {
            return;
        }
        this.connection = connection;
        this.query = query;
        this.database = query.getDatabase();
        // The measured time covers executing the query and reading up to MAX_DOCUMENTS documents
        // from its cursor.
        Instant start = Instant.now();
        // The cursor is closed on leaving the block, even when more documents remain or reading
        // throws; an exception from execute reaches the caller.
        try (MongoCursor<Document> cursor = query.execute()) {
            // show is false here because setQueryTime below redraws, so the view is drawn once,
            // with both count and time.
            setResults(cursor, false);
        }
        setQueryTime(Duration.between(start, Instant.now()));
    }

    public void setResults(Iterator<Document> documents, boolean show) {
        // Replaces any earlier results; reading stops at MAX_DOCUMENTS and leaves the rest of the
        // iterator unread.
        results = new ArrayList<>();
        while (results.size() < MAX_DOCUMENTS && documents.hasNext()) {
            results.add(documents.next());
        }
        Logger.debug("{} view got {} documents", source, results.size());
        if (show) {
            show();
        }
    }

    public void setQueryTime(Duration queryTime) {
        this.queryTime = queryTime;
        show();
    }

    public void clear() {
        results = null;
        queryTime = null;
        show();
    }

    @Override
    public List<Document> getResults() {
        return results;
    }

    protected void show() {
        List<Document> documents = results == null ? List.of() : results;
        // For 1000 documents read in 42 ms the summary reads "1000+ documents in 42 ms"; the plus
        // appears whenever the cap is reached, including for a cursor of exactly 1000.
        summary.setText(results == null ? "" : results.size() + (results.size() == MAX_DOCUMENTS ? "+" : "")
                + " documents" + (queryTime == null ? "" : " in " + queryTime.toMillis() + " ms"));
        if (viewType == ResultViewType.JSON) {
            // Each document is written with the view's JSON settings and joined to the next by a
            // comma and a newline; the table is left as it was.
            json.setText(documents.stream().map(document -> document.toJson(jsonSettings)).collect(Collectors.joining(",\n")));
            return;
        }
        // Columns are rebuilt on every draw, so the old ones are disposed first.
        for (TableColumn column : table.getTable().getColumns()) {
            column.dispose();
        }
        // A LinkedHashSet keeps first-seen order and drops repeats: documents {_id, a} and {_id,
        // b} give the columns _id, a, b.
        Set<String> keys = new LinkedHashSet<>(columns == null ? List.of() : columns);
        if (columns == null) {
            documents.forEach(document -> keys.addAll(document.keySet()));
        }
        for (String key : keys) {
            TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
            column.getColumn().setText(key);
            column.getColumn().setWidth(150);
            column.getColumn().setMoveable(true);
            // editingSupport returns null in this class, which leaves the cells not editable.
            column.setEditingSupport(editingSupport(key));
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    // A document without the field shows an empty cell, since format turns null
                    // into an empty string.
                    return format(((Document) element).get(key));
                }
            });
        }
        table.setInput(documents);
    }

    /** How a cell of the column is edited in place, or null when it is not. */
    protected EditingSupport editingSupport(String key) {
        return null;
    }

    public static String format(Object value) {
        // Strings are shown bare, without the quotes JSON would add.
        if (value == null || value instanceof String) {
            return value == null ? "" : (String) value;
        }
        // Other values are wrapped in a one-field document and the JSON prefix and the closing
        // brace are cut off: 5 gives {"v": 5} and then 5, and a nested {a: 1} gives {"a": 1}.
        String json = new Document("v", value).toJson();
        return json.substring("{\"v\": ".length(), json.length() - 1);
    }

    public boolean canClose() {
        // Commits any cell edit still open so that it is not lost when the view closes; the view
        // never refuses to close.
        if (table.isCellEditorActive()) {
            table.applyEditorValue();
        }
        return true;
    }

    @Override
    public void refresh() {
        // Nothing happens before a query has been run, and failures are reported in a dialog
        // instead of thrown.
        if (query != null) {
            try {
                runQuery(connection, query);
            } catch (RuntimeException e) {
                ErrorDialogs.showError(getShell(), "Refresh", "Unable to run query", e);
            }
        }
    }

    @Override
    public void openExport() {
        if (results == null) {
            ErrorDialogs.showMessage(getShell(), "Export", "No exportable results");
            return;
        }
        FileDialog dialog = new FileDialog(dialogParent.get(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.json"});
        // The suggested name is database.collection.json after a query and results.json otherwise.
        dialog.setFileName((query == null ? "results" : database + "." + query.getCollection()) + ".json");
        // The dialog asks before replacing a file, which is why the export's options allow
        // overwriting.
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path != null) {
            export(new ExportConfig(path, new ExportOptions("UTF-8", true)));
        }
    }

    @Override
    public void export(ExportConfig config) {
        try {
            // Writes a JSON array: "[" and a newline, then the documents separated by a comma and
            // a newline, then a newline, "]" and a newline.
            config.write(results.stream().map(document -> document.toJson(jsonSettings))
                    .collect(Collectors.joining(",\n", "[\n", "\n]\n")));
        } catch (IOException e) {
            ErrorDialogs.showError(dialogParent.get(), "Export", "Unable to export to " + config, e);
        }
    }
}
