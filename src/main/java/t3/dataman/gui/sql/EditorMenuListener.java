/*
 * Fills the SQL editor's context menu with run, explain and new script items, a separator, the
 * tab's load query and load file entries, another separator, and then whatever
 * SaveMenuListener.fill adds.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class EditorMenuListener extends SaveMenuListener {

	EditorMenuListener(SqlQueryTab tab, Menu menu) {
		super(tab, menu);
	}

	@Override
	void fill() {
		item("&Run statement", tab::runStatement);
		item("&Explain statement", tab::explainStatement);
		item("&New script", tab::newScript);
		new MenuItem(menu, SWT.SEPARATOR);
		tab.addLoadQueryMenu(menu);
		tab.addLoadFileMenu(menu);
		new MenuItem(menu, SWT.SEPARATOR);
		super.fill();
	}

	/**
	 * "&" marks the mnemonic letter; each item runs its action on selection and ignores the event.
	 */
	private void item(String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
	}
}
