package t3.utils.widgets.tabs;

import org.eclipse.jface.viewers.StyledString;

/**
 * A tab item of the window as its tab sees it.
 */
public interface AppTabItem {

	void setStyledText(StyledString text);

	void setStyledToolTip(StyledString text);
}
