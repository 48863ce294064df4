/*
 * Rebuilds a load menu from the tab's current load query and load file entries each time the menu
 * is shown.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class LoadMenuListener extends MenuAdapter {

	final SqlQueryTab tab;
	final Menu menu;

	LoadMenuListener(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Old items are disposed first; otherwise each showing would append another full set.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		fill();
	}

	void fill() {
		tab.addLoadQueryMenu(menu);
		tab.addLoadFileMenu(menu);
	}
}
