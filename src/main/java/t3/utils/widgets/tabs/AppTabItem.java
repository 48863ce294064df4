/*
 * Contract for tab items that accept styled label and tooltip text.
 */
package t3.utils.widgets.tabs;

import org.eclipse.jface.viewers.StyledString;

public interface AppTabItem {

	void setStyledText(StyledString text);

	void setStyledToolTip(StyledString text);
}
