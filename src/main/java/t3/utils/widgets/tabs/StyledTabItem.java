/*
 * Keeps a styled label apart from the text the tab shows: while the shown text equals the label
 * the tab is unnamed, and once other text is set it becomes named and the label goes into the
 * tooltip instead. setText recomputes the named flag against the current label, so setStyledText
 * stores the label before calling setText. Disposing the tab also disposes its control.
 */
package t3.utils.widgets.tabs;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.ControlUtils;

public class StyledTabItem extends CTabItem implements AppTabItem {

	private StyledString label = new StyledString();
	/** The tab shows another text than its label: a file's or a saved query's name. */
	private boolean named;

	public StyledTabItem(CTabFolder parent, int style) {
		super(parent, style);
		// Disposing the tab disposes the control it holds, unless ControlUtils.isNull reports
		// none.
		addDisposeListener(event -> {
			if (!ControlUtils.isNull(getControl())) {
				getControl().dispose();
			}
		});
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// Compared with the label held at this moment: the first setStyledText finds named false,
		// copies the label in, and the flag stays false; a later setText("query.sql") makes it
		// true.
		named = !text.equals(label.getString());
	}

	@Override
	public void setStyledText(StyledString text) {
		this.label = text;
		if (named) {
			refreshStyle();
		} else {
			// An unnamed tab shows its new label as plain text, and this setText call keeps named
			// false.
			setText(text.getString());
		}
	}

	public StyledString getStyledText() {
		return label;
	}

	@Override
	public void setStyledToolTip(StyledString text) {
		setToolTipText(text.getString());
	}

	/** A named tab's tooltip gives both its name and its label. */
	public void refreshStyle() {
		String text = label.getString();
		// Example: shown text "query.sql" with label "shop.orders" gives the tooltip "query.sql -
		// shop.orders"; an empty label, or one equal to the shown text, gives the label alone.
		setToolTipText(text.isEmpty() || getText().equals(text) ? text : getText() + " - " + text);
	}
}
