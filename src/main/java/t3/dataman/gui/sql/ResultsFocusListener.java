/*
 * Records in the tab's shared focusArea field that the results area holds focus, so other tab code
 * can tell which area was focused last.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class ResultsFocusListener extends FocusAdapter {

	private final SqlQueryTab tab;

	ResultsFocusListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
	}
}
