/*
 * When the watched control gains focus, has the tab reset its shared focus area;
 * ResultsFocusListener is the counterpart that sets it to the results.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class SqlEditorListener extends FocusAdapter {

	private final SqlQueryTab tab;

	SqlEditorListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.resetFocusArea();
	}
}
