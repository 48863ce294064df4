/*
 * An aggregate results view whose refresh reruns the SQL tab's statement rather than using the
 * base view's own refresh. Every constructor argument except the tab passes to AggregateDocsView
 * unchanged. The tab is kept only for refresh, so refreshing takes the same path as the run
 * button.
 */
package t3.dataman.gui.sql;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppFeature;
import t3.utils.docsview.DocsViewSource;
import t3.utils.docsview.ResultViewType;
import t3.utils.docsview.aggregate.AggregateDocsView;
import t3.utils.mongo.query.AggregateQuery;

class SqlAggregateDocsView extends AggregateDocsView {

	private final SqlQueryTab tab;

	SqlAggregateDocsView(SqlQueryTab tab, Composite parent, DocsViewSource source, AggregateQuery query,
			Duration queryTime, Iterator<Document> results, Supplier<Shell> viewServices, ResultViewType viewType,
			List<String> columns, JsonWriterSettings resultsPreferences, AppFeature feature) {
		super(parent, source, query, queryTime, results, viewServices, viewType, columns, resultsPreferences, feature);
		this.tab = tab;
	}

	@Override
	public void refresh() {
		tab.runStatement();
	}
}
