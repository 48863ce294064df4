/*
 * Forwards a selection on the widget it listens to straight to the SQL tab's newScript, so the tab
 * keeps all script-starting logic.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewButtonListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	NewButtonListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.newScript();
	}
}
