/*
 * Fills the menu with the four save entries in a fixed order: save query, save query as, save file
 * and save file as.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.widgets.Menu;

class SaveMenuListener extends LoadMenuListener {

	SaveMenuListener(SqlQueryTab tab, Menu menu) {
		super(tab, menu);
	}

	@Override
	void fill() {
		tab.addSaveQueryMenu(menu);
		tab.addSaveQueryAsMenu(menu);
		tab.addSaveFileMenu(menu);
		tab.addSaveFileAsMenu(menu);
	}
}
