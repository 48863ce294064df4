/*
 * Compares the selected item by identity with the tab's resultTab field and calls showResults only
 * for that item; selecting any other tab does nothing.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the pending query when the Result tab is shown. */
class ResultsFolderSelectionListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	ResultsFolderSelectionListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item == tab.resultTab) {
			tab.showResults();
		}
	}
}
