/*
 * Adapts a script job unit to a table row that also holds a unit number and an optional tab item.
 * Description and tooltip both give the source's full name, and the target cell depends on the
 * unit's target state.
 */
package t3.dataman.gui.tasks.intellishell.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitRow implements DisplayRow
{
    /**
     * Held apart from the unit's own unit number; setUnitNumber changes only this one.
     */
    private int QL;
    private ScriptJobUnit Nt;
    private CTabItem QM;

    public UnitRow( final int counter, final ScriptJobUnit unit )
    {
        this.QL = counter;
        this.Nt = unit;
    }

    @Override
    public String getDescriptionText()
    {
        return this.Nt.getDescription().getFullName();
    }

    @Override
    public StyledString getStyledDescription()
    {
        // The styled text comes from the source's own label, not from the descriptor used for the
        // plain text.
        return this.Nt.getSource().getStyledLabel();
    }

    @Override
    public String getTargetText()
    {
        // Empty when there is no target; an invalid path shows the rejected path text in place of
        // the container description.
        if ( Nt.getTarget() == null )
        {
            return "";
        }
        if ( !Nt.getTarget().isPathValid() )
        {
            return Nt.getTarget().getInvalidPath();
        }

        return Nt.getTarget().describe();
    }

    @Override
    public String getTooltipText()
    {
        return this.Nt.getDescription().getFullName();
    }

    public int getUnitNumber()
    {
        return this.QL;
    }

    public CTabItem getTabItem()
    {
        return this.QM;
    }

    public void setUnitNumber( final int unitNumber )
    {
        this.QL = unitNumber;
    }

    public void setTabItem( final CTabItem tabItem )
    {
        this.QM = tabItem;
    }

    public ScriptJobUnit getUnit()
    {
        return this.Nt;
    }

}
