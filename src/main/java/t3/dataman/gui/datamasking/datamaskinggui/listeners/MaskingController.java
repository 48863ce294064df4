/*
 * Opens a window that lists a collection's top-level field names as checkable tree items. On Mask,
 * it rewrites a copy of the whole collection with the checked fields replaced by stars. The two
 * buttons reach onPrimaryAction and onSecondaryAction through the forwarder classes. After a
 * successful write, open tabs are told the database changed and a toast confirms it; a failure
 * shows an error dialog instead.
 */
package t3.dataman.gui.datamasking.datamaskinggui.listeners;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import t3.dataman.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.toast.NotificationLevel;
import t3.utils.gui.dialogs.toast.Notifier;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/** The Data masking window: the checked fields are masked in a copy named {@code <collection>_masked}. */
public class MaskingController {

    private final Shell shell;
    private final Tree fields;
    private final Connection connection;
    private final String database;
    private final String collection;

    public MaskingController(Shell parent, Connection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Data masking: " + database + "." + collection);
        shell.setLayout(new GridLayout(2, false));
        fields = (Tree) WidgetFactory.REVERSED_TREE.create(shell);
        fields.setLayoutData(LayoutDataBuilder.fill().grab(true, true).span(2, 1).build());
        Set<String> names = new LinkedHashSet<>();
        // Field names come only from the first 100 documents, in first-seen order, so fields that
        // first appear later are not offered.
        source().find().limit(100).forEach(document -> names.addAll(document.keySet()));
        // _id is never offered, so the copies keep their ids.
        names.remove("_id");
        names.forEach(name -> new TreeItem(fields, SWT.NONE).setText(name));
        Button mask = new Button(shell, SWT.PUSH);
        mask.setText("Mask into " + collection + "_masked");
        mask.addSelectionListener(new PrimarySelectionForwarder(this));
        Button close = new Button(shell, SWT.PUSH);
        close.setText("Close");
        close.addSelectionListener(new SecondarySelectionForwarder(this));
        shell.setSize(420, 360);
        shell.open();
    }

    private MongoCollection<Document> source() {
        return connection.getClient().getDatabase(database).getCollection(collection);
    }

    /** Writes the masked copy: strings become as many stars, other values "****". */
    void onPrimaryAction() {
        List<String> checked = new ArrayList<>();
        for (TreeItem item : fields.getItems()) {
            if (item.getChecked()) {
                checked.add(item.getText());
            }
        }
        String target = collection + "_masked";
        try {
            MongoDatabase mongo = connection.getClient().getDatabase(database);
            // The target is dropped first so that each run replaces the previous copy instead of
            // inserting documents with ids already there.
            mongo.getCollection(target).drop();
            List<Document> copies = new ArrayList<>();
            // Every document is loaded and held in memory before a single insertMany call.
            for (Document document : source().find()) {
                // Only fields the document has are masked; for example, "alice" becomes "*****",
                // while 42 or a nested document becomes "****". Fields inside nested documents are
                // not reached.
                checked.stream().filter(document::containsKey).forEach(field -> document.put(field,
                        document.get(field) instanceof String text ? "*".repeat(text.length()) : "****"));
                copies.add(document);
            }
            // insertMany is skipped for an empty source, which leaves the target dropped.
            if (!copies.isEmpty()) {
                mongo.getCollection(target).insertMany(copies);
            }
        } catch (RuntimeException e) {
            ErrorDialogs.showError(shell, "Data masking", "Unable to write " + target, e);
            return;
        }
        // A null collection tells the tabs that the database itself changed, which is where the
        // new collection appears.
        AppWindow.getInstance().notifyTabs(tab -> tab.onCollectionUpdated(connection, database, null));
        Notifier.DEFAULT.show(shell, NotificationLevel.INFO, "Masked copy written to " + database + "." + target);
    }

    void onSecondaryAction() {
        shell.close();
    }
}
