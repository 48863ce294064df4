/*
 * Column label provider that shows the unit number held by UnitRow itself, not the number stored
 * in its unit.
 */
package t3.dataman.gui.tasks.intellishell.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.tasks.intellishell.model.DisplayRow;
import t3.dataman.gui.tasks.intellishell.model.UnitRow;

public class UnitNumberLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText( Object element )
    {
        DisplayRow row = (DisplayRow) element;
        if ( row instanceof UnitRow )
        {
            return Integer.toString( ((UnitRow) row).getUnitNumber() );
        }
        else
        {
            // Other DisplayRow types get no number text, and an element that is not a DisplayRow
            // fails the cast.
            return null;
        }
    }

    @Override
    public Color getForeground( Object element )
    {
        return super.getForeground( element );
    }

}
