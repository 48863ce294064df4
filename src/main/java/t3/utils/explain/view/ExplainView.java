/*
 * Shows a query's explain output as a two-column tree of field and value, and keeps the query and
 * verbosity so that Refresh can explain again. explain clears the tree, walks the result
 * recursively through the two add methods, then sizes the columns to their content.
 */
package t3.utils.explain.view;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.Refreshable;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class ExplainView extends Composite implements Refreshable {

    private final Tree tree;
    private ExecutableQuery query;
    private ExplainVerbosity verbosity;

    public ExplainView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.standard().build());
        ToolItem refresh = new ToolItem((ToolBar) WidgetFactory.TOOLBAR.create(this), SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addListener(SWT.Selection, event -> refresh());
        tree = (Tree) WidgetFactory.FULL_LINED_TREE.create(this);
        tree.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        for (String title : List.of("Field", "Value")) {
            new TreeColumn(tree, SWT.NONE).setText(title);
        }
    }

    public void explain(ExecutableQuery query, ExplainVerbosity verbosity) {
        this.query = query;
        this.verbosity = verbosity;
        // Cleared before the call, so a failed explain leaves an empty tree along with the error
        // dialog.
        tree.removeAll();
        try {
            add(tree, query.explain(verbosity.getValue()));
        } catch (RuntimeException e) {
            ErrorDialogs.showError(getShell(), "Explain", "Unable to explain the query", e);
        }
        for (TreeColumn column : tree.getColumns()) {
            // Packing after the tree is filled sizes each column to its widest text.
            column.pack();
        }
    }

    @Override
    public void refresh() {
        if (query != null) {
            explain(query, verbosity);
        }
    }

    /**
     * A map adds one row per entry in the map's order, and a list adds one row per element,
     * labelled [0], [1] and so on; any other value adds no children, so a scalar top-level result
     * leaves the tree empty.
     */
    private static void add(Widget parent, Object value) {
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, child) -> add(parent, String.valueOf(key), child));
        } else if (value instanceof List<?> list) {
            for (int i = 0; i < list.size(); i++) {
                add(parent, "[" + i + "]", list.get(i));
            }
        }
    }

    private static void add(Widget parent, String field, Object value) {
        // Top-level rows hang from the tree, and deeper ones from their parent item.
        TreeItem item = parent instanceof Tree tree ? new TreeItem(tree, SWT.NONE) : new TreeItem((TreeItem) parent, SWT.NONE);
        // A nested row shows its field with a blank value and has children below it; for {stage:
        // COLLSCAN} the row reads stage and COLLSCAN.
        boolean nested = value instanceof Map || value instanceof List;
        item.setText(new String[] {field, nested ? "" : String.valueOf(value)});
        add(item, value);
        // Expanded only after its children exist, and only when the value is nested.
        item.setExpanded(nested);
    }
}
