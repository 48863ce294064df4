/*
 * Sends the widget's selection to the tab's runStatement, which is the same path the results views
 * take on refresh.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunButtonListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	RunButtonListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.runStatement();
	}
}
