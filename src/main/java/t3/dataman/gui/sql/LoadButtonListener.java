/*
 * Handles both parts of a drop-down tool item, using the event detail to tell the arrow from the
 * body. pressed can also be called directly to run the body's action.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** Loads a saved query, or a file without saved queries; the arrow opens the menu. */
class LoadButtonListener extends SelectionAdapter {

	final SqlQueryTab tab;
	private final ToolBar toolbar;
	private final Menu menu;
	final boolean savedQueries;

	LoadButtonListener(SqlQueryTab tab, ToolBar toolbar, Menu menu, boolean savedQueries) {
		this.tab = tab;
		this.toolbar = toolbar;
		this.menu = menu;
		this.savedQueries = savedQueries;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The detail is SWT.ARROW only when the drop-down arrow is clicked.
		if (e.detail == SWT.ARROW) {
			Rectangle bounds = ((ToolItem) e.widget).getBounds();
			// The item's bounds are relative to the toolbar, so toDisplay converts its bottom-left
			// corner to screen coordinates for the menu.
			menu.setLocation(toolbar.toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		} else {
			pressed();
		}
	}

	void pressed() {
		if (savedQueries) {
			tab.loadQuery();
		} else {
			tab.openFile();
		}
	}
}
