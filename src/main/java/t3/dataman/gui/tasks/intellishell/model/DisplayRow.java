/*
 * Supplies the plain and styled text one table row shows for its description, target and tooltip
 * cells.
 */
package t3.dataman.gui.tasks.intellishell.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayRow
{
    public String getDescriptionText();

    public String getTargetText();

    public String getTooltipText();

    public StyledString getStyledDescription();
}
