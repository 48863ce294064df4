/*
 * The TextCellEditor is created once at construction on the given parent; the table and tree
 * constructors use the viewer's own Table or Tree as that parent. Every element is editable, and
 * subclasses supply getValue and setValue.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * EditingSupport that edits every cell with a single shared text cell editor.
 */
public abstract class TextEditingSupport extends EditingSupport {

    private final TextCellEditor textEditor;

    public TextEditingSupport(final ColumnViewer viewer, final Composite parent) {
        super(viewer);
        textEditor = new TextCellEditor(parent);
    }

    public TextEditingSupport(final TableViewer tableViewer) {
        this(tableViewer, tableViewer.getTable());
    }

    public TextEditingSupport(final TreeViewer treeViewer) {
        this(treeViewer, treeViewer.getTree());
    }

    /**
     * Hook for subclasses to pick an editor per element; getCellEditor goes through it, and by
     * default the one shared editor comes back.
     */
    protected TextCellEditor getTextEditor(final Object o) {
        return textEditor;
    }

    @Override
    protected boolean canEdit(final Object o) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(final Object o) {
        return getTextEditor(o);
    }


}
