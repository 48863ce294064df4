/*
 * Reuses LoadButtonListener's wiring and overrides pressed to save instead: to the saved-query
 * store when savedQueries was set at construction, otherwise to a file.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class SaveButtonListener extends LoadButtonListener {

	SaveButtonListener(SqlQueryTab tab, ToolBar toolbar, Menu menu, boolean savedQueries) {
		super(tab, toolbar, menu, savedQueries);
	}

	@Override
	void pressed() {
		if (savedQueries) {
			tab.saveQuery();
		} else {
			tab.saveFile();
		}
	}
}
