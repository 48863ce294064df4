/*
 * Asks for a query name and group, prefilled from the item, and checks for a clash with another
 * saved query before closing. OK with an empty name shows an error and keeps the dialog open; a
 * clash asks whether to replace, and declining also keeps it open. On replacing, the item adopts
 * the existing id, and the existing entry gets the item's source and a new timestamp and is
 * returned through getReplacedItem. Callers read the name, group and replaced item after the
 * dialog closes.
 */
package t3.dataman.gui.queries;

import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.storage.BookmarkStore;
import t3.dataman.gui.storage.SavedItem;
import t3.utils.bookmarks.manager.QueryTabType;
import t3.utils.widgets.LayoutDataBuilder;

/** Asks a query's name and group; replacing a saved one, the item takes its id and it the item's text. */
public class SaveQueryDialog extends Dialog {

    private final SavedItem item;
    /**
     * Only chooses the title, between "Save query as" and "Save query".
     */
    private final boolean existingItem;
    private final QueryTabType tabType;
    private Text nameText;
    private Text groupText;
    private String name;
    private String group;
    private SavedItem replacedItem;

    public SaveQueryDialog(Shell parent, SavedItem item, boolean existingItem, QueryTabType tabType) {
        super(parent);
        this.item = item;
        this.existingItem = existingItem;
        this.tabType = tabType;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText((existingItem ? "Save query as" : "Save query") + " - " + tabType.getTabName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        new Label(area, SWT.NONE).setText("Name:");
        nameText = new Text(area, SWT.BORDER);
        // defaultString turns a null name or group into an empty field.
        nameText.setText(StringUtils.defaultString(item.getName()));
        nameText.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        new Label(area, SWT.NONE).setText("Group:");
        groupText = new Text(area, SWT.BORDER);
        groupText.setText(StringUtils.defaultString(item.getGroup()));
        groupText.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        return area;
    }

    @Override
    protected void okPressed() {
        // Surrounding whitespace is stripped, so a name made only of spaces counts as empty.
        name = nameText.getText().strip();
        group = groupText.getText().strip();
        if (name.isEmpty()) {
            MessageDialog.openError(getShell(), "Save query", "Enter a name for the query.");
            return;
        }
        SavedItem existing = BookmarkStore.INSTANCE.find(group, name);
        // Finding the item itself is not a clash, as when a query is saved again under the same
        // name.
        if (existing != null && !existing.getId().equals(item.getId())) {
            if (!MessageDialog.openQuestion(getShell(), "Save query",
                    "\"" + existing.getDisplayName() + "\" is already saved. Replace it?")) {
                return;
            }
            item.setId(existing.getId());
            // The existing entry keeps its name and group but takes the item's source and a fresh
            // timestamp.
            existing.setSource(item.getSource());
            existing.setTimestamp(Instant.now());
            replacedItem = existing;
        }
        super.okPressed();
    }

    public String getName() {
        // Null until OK is pressed, and set even when the checks then keep the dialog open.
        return name;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Null unless a clashing entry was replaced.
     */
    public SavedItem getReplacedItem() {
        return replacedItem;
    }
}
