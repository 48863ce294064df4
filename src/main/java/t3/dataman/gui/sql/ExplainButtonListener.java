/*
 * Forwards a selection of the explain control to SqlQueryTab.explainStatement, ignoring the event
 * details.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainButtonListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	ExplainButtonListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.explainStatement();
	}
}
