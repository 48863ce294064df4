/*
 * A dialog that lists either the query history or the saved queries, one row each, so one can be
 * opened or, in history mode, saved as a query. Rows come from the history or bookmark store,
 * narrowed by the optional filter, and each row carries its SavedItem as data. Opening passes the
 * item to the opener together with whether it came from saved queries. Saving passes it to the
 * saver with HISTORY_SAVE and leaves the dialog open.
 */
package t3.utils.bookmarks.manager;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.dataman.gui.sql.SqlQueryHistory;
import t3.dataman.gui.storage.BookmarkStore;
import t3.dataman.gui.storage.SavedItem;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class QueryManagerDialog extends Dialog {

    /**
     * The first id JFace leaves free for custom buttons, so it cannot clash with OK or Cancel.
     */
    private static final int SAVE_AS_QUERY_ID = IDialogConstants.CLIENT_ID;
    /**
     * Formats history timestamps to the second in the system time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final QueryTabType tabType;
    private final QueryManagerMode mode;
    /**
     * The id of the row to select at start; when this is empty, the first row shown is selected.
     */
    private final Optional<SavedItem> selected;
    private final SqlQueryHistory history;
    private final BookmarkStore bookmarks;
    private final BiConsumer<SavedItem, Boolean> opener;
    /**
     * Null shows every item.
     */
    private final Predicate<SavedItem> filter;
    private final BiConsumer<BookmarkAction, SavedItem> saver;
    private Tree tree;

    public QueryManagerDialog(Shell parent, QueryTabType tabType, QueryManagerMode mode, Optional<SavedItem> selected,
            SqlQueryHistory history, BookmarkStore bookmarks, BiConsumer<SavedItem, Boolean> opener,
            Predicate<SavedItem> filter, BiConsumer<BookmarkAction, SavedItem> saver) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.tabType = tabType;
        this.mode = mode;
        this.selected = selected;
        this.history = history;
        this.bookmarks = bookmarks;
        this.opener = opener;
        this.filter = filter;
        this.saver = saver;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(tabType.getTabName() + (mode == QueryManagerMode.HISTORY ? " - Query history" : " - Saved queries"));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        tree = (Tree) WidgetFactory.FULL_LINED_TREE.create(area);
        GridData data = LayoutDataBuilder.fill().grab(true, true).build();
        // Size hints give the tree a starting size of 640 by 320 pixels; the shell is resizable
        // beyond that.
        data.widthHint = 640;
        data.heightHint = 320;
        tree.setLayoutData(data);
        boolean historyMode = mode == QueryManagerMode.HISTORY;
        for (String title : List.of(historyMode ? "Time" : "Group / Name", "Query")) {
            new TreeColumn(tree, SWT.NONE).setText(title);
        }
        for (SavedItem item : historyMode ? history.getItems() : bookmarks.getItems()) {
            if (filter == null || filter.test(item)) {
                TreeItem row = new TreeItem(tree, SWT.NONE);
                // Runs of whitespace, line breaks included, collapse to one space so a multi-line
                // query fits on one row: "SELECT *\n  FROM t" shows as "SELECT * FROM t".
                row.setText(new String[] {historyMode ? TIME.format(item.getTimestamp()) : item.getDisplayName(),
                        item.getSource().replaceAll("\\s+", " ")});
                row.setData(item);
                // With an id given, only the row with that id is selected. With none, the test is
                // true only while nothing is selected yet, so the first row added is selected and
                // stays so.
                if (selected.map(item.getId()::equals).orElse(tree.getSelectionCount() == 0)) {
                    tree.setSelection(row);
                }
            }
        }
        // Columns are packed after the rows exist, so their widths fit the content.
        for (TreeColumn column : tree.getColumns()) {
            column.pack();
        }
        // Double-click or Enter on a row acts like Open.
        tree.addListener(SWT.DefaultSelection, event -> okPressed());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only history mode gets the Save as query button.
        if (mode == QueryManagerMode.HISTORY) {
            createButton(parent, SAVE_AS_QUERY_ID, "Save as query", false);
        }
        createButton(parent, IDialogConstants.OK_ID, "Open", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The custom button saves without closing the dialog; every other id goes to JFace, which
        // calls okPressed or cancelPressed.
        if (buttonId == SAVE_AS_QUERY_ID) {
            chosen().ifPresent(item -> saver.accept(BookmarkAction.HISTORY_SAVE, item));
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        Optional<SavedItem> item = chosen();
        // Without exactly one selected row, Open does nothing and the dialog stays open.
        if (item.isPresent()) {
            super.okPressed();
            // The flag is true only in saved-queries mode, so the opener can tell a saved query
            // from a history entry.
            opener.accept(item.get(), mode == QueryManagerMode.BOOKMARK);
        }
    }

    private Optional<SavedItem> chosen() {
        // Returns the SavedItem of exactly one selected row, otherwise empty; several selected
        // rows count as none.
        return tree.getSelectionCount() == 1 && tree.getSelection()[0].getData() instanceof SavedItem item
                ? Optional.of(item) : Optional.empty();
    }
}
