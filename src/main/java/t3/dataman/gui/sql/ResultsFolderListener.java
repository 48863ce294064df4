/*
 * Listens to a tab folder's selection and casts e.item to CTabItem, so it only works when attached
 * to a CTabFolder. The explainShown flag keeps a plan that is already shown from being rebuilt
 * each time the tab is reselected.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Explains the statement when the Explain tab is shown without a plan for it. */
class ResultsFolderListener extends SelectionAdapter {

	private final SqlQueryTab tab;

	ResultsFolderListener(SqlQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((CTabItem) e.item).getControl() == tab.explainPanel && !tab.explainShown) {
			tab.explainStatement();
		}
	}
}
