/*
 * A documents view built already filled with an aggregation's results, which adds a progress panel
 * below the table or JSON pane. The constructor sets the query, the columns and the JSON settings
 * before it loads the results, so the one draw that setQueryTime triggers uses them.
 */
package t3.utils.docsview.aggregate;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AppFeature;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSource;
import t3.utils.docsview.ResultViewType;
import t3.utils.mongo.query.AggregateQuery;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ProgressPanel;

public class AggregateDocsView extends DocsView {

    private final ProgressPanel statusBar;

    /** The query time, while unknown, and the columns, for the documents' fields, may be null. */
    public AggregateDocsView(Composite parent, DocsViewSource source, AggregateQuery query, Duration queryTime,
            Iterator<Document> results, Supplier<Shell> viewServices, ResultViewType viewType, List<String> columns,
            JsonWriterSettings resultsPreferences, AppFeature feature) {
        // The super constructor already draws once with no results; the fields set next take
        // effect in the draw below.
        super(parent, source, viewServices, query.getConnection(), viewType, feature);
        this.query = query;
        this.columns = columns;
        this.jsonSettings = resultsPreferences;
        // Created after the super constructor's content, so the panel sits below the results.
        statusBar = new ProgressPanel(this, SWT.NONE, false, false, null);
        statusBar.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        // Only the first MAX_DOCUMENTS documents are read; setQueryTime then draws the view, and a
        // null time leaves the milliseconds out of the summary.
        setResults(results, false);
        setQueryTime(queryTime);
    }

    public ProgressPanel getStatusBar() {
        return statusBar;
    }
}
