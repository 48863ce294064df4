/*
 * An explain view whose refresh asks the SQL tab to explain its statement again, the same call
 * ResultsFolderListener makes when the Explain tab is first shown.
 */
package t3.dataman.gui.sql;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.view.ExplainView;

class SqlExplainView extends ExplainView {

	private final SqlQueryTab tab;

	SqlExplainView(SqlQueryTab tab, Composite parent) {
		super(parent);
		this.tab = tab;
	}

	@Override
	public void refresh() {
		tab.explainStatement();
	}
}
