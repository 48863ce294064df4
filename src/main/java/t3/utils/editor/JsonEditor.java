/*
 * Opens a window that shows one document as JSON and, unless it is read-only, writes the edited
 * text back by replacing the stored document with the same _id. The id is taken when the window
 * opens and is the key for every save. dirty tracks edits since opening or since the last
 * successful save, and onSave runs after each successful write.
 */
package t3.utils.editor;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.utils.docsview.DocsView;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.prefs.AppSettings;
import t3.utils.widgets.LayoutDataBuilder;

/** A window editing one document as JSON; Save writes it over the stored one. */
public class JsonEditor {

    private final Shell shell;
    private final CodeEditor editor;
    private final Button save;
    private final MongoCollection<Document> collection;
    /**
     * The original _id, kept apart from the text so that edits to the text cannot change which
     * document is replaced.
     */
    private final Object id;
    private final Runnable onSave;
    private boolean dirty;

    public JsonEditor(Shell parent, MongoCollection<Document> collection, Document document, boolean readOnly, Runnable onSave) {
        this.collection = collection;
        this.id = document.get("_id");
        this.onSave = onSave;
        shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText("JSON: " + collection.getNamespace() + " " + DocsView.format(id));
        shell.setLayout(new GridLayout());
        editor = new CodeEditor(shell, SWT.BORDER, EditorLanguage.JSON, 4);
        editor.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        // The text is loaded before the modify listener is added, so opening the window does not
        // mark it dirty.
        editor.setText(document.toJson(AppSettings.getInstance().getResultsPreferences()));
        editor.getSourceViewer().getTextWidget().addModifyListener(event -> dirty = true);
        save = new Button(shell, SWT.PUSH);
        save.setText("Save");
        save.addListener(SWT.Selection, event -> save());
        setReadOnly(readOnly);
        shell.setSize(600, 500);
        shell.open();
    }

    public Object getId() {
        return id;
    }

    public Shell getShell() {
        return shell;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setReadOnly(boolean readOnly) {
        editor.getSourceViewer().setEditable(!readOnly);
        save.setEnabled(!readOnly);
    }

    public boolean save() {
        try {
            Document document = Document.parse(editor.getText());
            // The stored id overrides any _id typed in the text, and is put back if the text
            // dropped it.
            document.put("_id", id);
            // Without options, replaceOne only replaces a matching document; when none matches,
            // nothing is written.
            collection.replaceOne(Filters.eq("_id", id), document);
        } catch (RuntimeException e) {
            ErrorDialogs.showError(shell, "JSON", "Unable to save the document", e);
            return false;
        }
        dirty = false;
        onSave.run();
        return true;
    }

    public void bringToFront() {
        shell.setMinimized(false);
        shell.setActive();
    }
}
