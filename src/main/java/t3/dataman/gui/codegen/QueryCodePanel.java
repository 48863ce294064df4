/*
 * Renders the last query as mongo shell or Java source in a CodeEditor, with the form picked by
 * two radio tool items. Setup order matters: setContentLayoutData comes before initCodeView, and
 * both initToolbar and initCodeView must run before the first updateCode, which reads javaItem and
 * writes codeView. setQuery only stores the query; the text changes on markQueryRun, which also
 * stamps the time, or when the radio selection changes. A pipeline in the command becomes an
 * aggregate call; otherwise the query becomes find with optional projection, sort, skip and limit.
 */
package t3.dataman.gui.codegen;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.widgets.WidgetFactory;

/** The last run query as code, in the language picked in the toolbar: mongo shell or Java. */
public class QueryCodePanel extends Composite {

    private final CodeSource source;
    /**
     * Applied to the code view when initCodeView creates it, so it must be set before that call.
     */
    private GridData contentLayoutData;
    private ToolItem javaItem;
    private CodeEditor codeView;
    private ExecutableQuery query;
    /**
     * Null until markQueryRun is called, and the header is left out while it stays null.
     */
    private LocalTime lastRun;

    public QueryCodePanel(Composite parent, int style, CodeSource source) {
        super(parent, style);
        this.source = source;
    }

    public void setContentLayoutData(GridData data) {
        this.contentLayoutData = data;
    }

    public void initToolbar() {
        ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create(this);
        ToolItem shellItem = new ToolItem(toolbar, SWT.RADIO);
        shellItem.setText("mongo shell");
        shellItem.setSelection(true);
        javaItem = new ToolItem(toolbar, SWT.RADIO);
        javaItem.setText("Java");
        for (ToolItem item : toolbar.getItems()) {
            // Either item triggers a rebuild; the form shown is read from javaItem's selection at
            // that moment.
            item.addListener(SWT.Selection, event -> updateCode());
        }
    }

    public void initCodeView() {
        codeView = new CodeEditor(this, SWT.BORDER, EditorLanguage.JAVA_JSON, 5);
        codeView.setLayoutData(contentLayoutData);
    }

    public void setQuery(ExecutableQuery query) {
        this.query = query;
    }

    public void markQueryRun() {
        lastRun = LocalTime.now();
        updateCode();
    }

    public void updateCode() {
        if (query == null) {
            codeView.setText("// Run a query to see its code");
            return;
        }
        // For example, a run at 14:05:09 from SQL_TAB gives the header "// SQL Query query run at
        // 14:05:09".
        String header = lastRun == null ? "" : "// " + source.getTitle() + " query run at "
                + lastRun.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "\n";
        codeView.setText(header + code(query.toCommand(), javaItem.getSelection()));
    }

    private String code(Document command, boolean java) {
        StringBuilder code = new StringBuilder();
        if (java) {
            // The Java form declares a collection variable from the database and collection names
            // and then chains calls on it; the shell form only names the collection.
            code.append("MongoCollection<Document> collection = client.getDatabase(").append(quote(query.getDatabase()))
                    .append(").getCollection(").append(quote(query.getCollection())).append(");\ncollection");
        } else {
            code.append("db.getCollection(").append(quote(query.getCollection())).append(")");
        }
        // For example, a command with filter {"a": 1}, a sort and limit 5 gives
        // db.getCollection("c").find({"a": 1}).sort({...}).limit(5) in shell form.
        if (command.containsKey("pipeline")) {
            String stages = command.getList("pipeline", Document.class).stream().map(stage -> json(stage, java))
                    .collect(Collectors.joining(", "));
            code.append(java ? ".aggregate(List.of(" + stages + "))" : ".aggregate([" + stages + "])");
        } else {
            code.append(".find(").append(json(command.get("filter", Document.class), java));
            if (command.containsKey("projection")) {
                // The shell form passes the projection as find's second argument; the Java form
                // closes find and chains .projection(), and the shared ")" below closes either
                // one.
                code.append(java ? ").projection(" : ", ").append(json(command.get("projection", Document.class), java));
            }
            code.append(")");
            if (command.containsKey("sort")) {
                code.append(".sort(").append(json(command.get("sort", Document.class), java)).append(")");
            }
            // skip and limit are written as raw values, in that order.
            for (String part : new String[] {"skip", "limit"}) {
                if (command.containsKey(part)) {
                    code.append(".").append(part).append("(").append(command.get(part)).append(")");
                }
            }
        }
        // Only the Java form ends with a semicolon.
        return code.append(java ? ";" : "").toString();
    }

    private static String json(Document document, boolean java) {
        // In Java form, each document becomes a Document.parse call on its JSON text as a string
        // literal.
        return java ? "Document.parse(" + quote(document.toJson()) + ")" : document.toJson();
    }

    private static String quote(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added in front of
        // quotes are not doubled again.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
