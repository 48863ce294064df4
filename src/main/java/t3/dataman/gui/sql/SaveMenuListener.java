package t3.dataman.gui.sql;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the Save menu each time it opens.
 */
class SaveMenuListener extends MenuAdapter {

	private final SqlQueryTab tab;
	private final Menu menu;

	SaveMenuListener(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		tab.addSaveQueryMenu(menu);
		tab.addSaveQueryAsMenu(menu);
		tab.addSaveFileMenu(menu);
		tab.addSaveFileAsMenu(menu);
	}
}
