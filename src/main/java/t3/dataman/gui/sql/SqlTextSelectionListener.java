package t3.dataman.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the toolbar when the selection in the editor changes.
 */
class SqlTextSelectionListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	SqlTextSelectionListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.updateToolbarIcons();
	}
}
