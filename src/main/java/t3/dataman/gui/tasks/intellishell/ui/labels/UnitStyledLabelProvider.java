/*
 * Label provider for the description column that takes styled text and tooltips from DisplayRow,
 * for use where a styled label provider is expected; elements must be DisplayRow instances.
 */
package t3.dataman.gui.tasks.intellishell.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.tasks.intellishell.model.DisplayRow;

public class UnitStyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider
{
    @Override
    public String getToolTipText( Object element )
    {
        return ((DisplayRow) element).getTooltipText();
    }

    @Override
    public Color getForeground( Object element )
    {
        return super.getForeground( element );
    }

    @Override
    public StyledString getStyledText( Object element )
    {
        // For a UnitRow this is the source's styled label, while the tooltip is the plain full
        // name.
        return ((DisplayRow) element).getStyledDescription();
    }

}
