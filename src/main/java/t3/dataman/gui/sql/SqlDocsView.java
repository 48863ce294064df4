/*
 * A document results view whose refresh goes back to the SQL tab's runStatement, the same path as
 * the run button, rather than the base view's refresh. The other arguments pass to DocsView
 * unchanged.
 */
package t3.dataman.gui.sql;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppFeature;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSource;
import t3.utils.docsview.ResultViewType;

class SqlDocsView extends DocsView {

	private final SqlQueryTab tab;

	SqlDocsView(SqlQueryTab tab, Composite parent, DocsViewSource source, Supplier<Shell> viewServices,
			Connection connection, ResultViewType viewType, AppFeature feature) {
		super(parent, source, viewServices, connection, viewType, feature);
		this.tab = tab;
	}

	@Override
	public void refresh() {
		tab.runStatement();
	}
}
