/*
 * Column label provider that shows each row's target text; elements must be DisplayRow instances,
 * and the foreground colour is left to the superclass.
 */
package t3.dataman.gui.tasks.intellishell.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.tasks.intellishell.model.DisplayRow;

public class TargetPathLabelProvider extends ColumnLabelProvider
{

    @Override
    public String getText( Object element )
    {
        return ((DisplayRow) element).getTargetText();
    }

    @Override
    public Color getForeground( Object element )
    {
        return super.getForeground( element );
    }

}
