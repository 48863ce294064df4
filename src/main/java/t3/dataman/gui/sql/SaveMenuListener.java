package t3.dataman.gui.sql;

import org.eclipse.swt.widgets.Menu;

/** Fills the Save menu each time it opens. */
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
