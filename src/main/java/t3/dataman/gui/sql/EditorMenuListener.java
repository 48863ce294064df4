package t3.dataman.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the editor's context menu each time it opens: run, explain, new script, load and save.
 */
class EditorMenuListener extends MenuAdapter {

	private final SqlQueryTab tab;
	private final Menu menu;

	EditorMenuListener(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		item("&Run statement", tab::runStatement);
		item("&Explain statement", tab::explainStatement);
		item("&New script", tab::newScript);
		new MenuItem(menu, SWT.SEPARATOR);
		tab.addLoadQueryMenu(menu);
		tab.addLoadFileMenu(menu);
		new MenuItem(menu, SWT.SEPARATOR);
		tab.addSaveQueryMenu(menu);
		tab.addSaveQueryAsMenu(menu);
		tab.addSaveFileMenu(menu);
		tab.addSaveFileAsMenu(menu);
	}

	private void item(String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
	}
}
