/*
 * The persisted state of an SQL tab: a property map holding the chosen connection's URI and
 * display name, which create turns into a new SqlQueryTab. Type, kind and feature identify the
 * entry to the state machinery.
 */
package t3.dataman.gui.sql;

import java.util.Map;

import t3.dataman.gui.ConnectionSelectorView;
import t3.utils.AppFeature;
import t3.utils.connman.Connection;
import t3.utils.state.PersistentState;
import t3.utils.state.Restorable;
import t3.utils.state.RestoreContext;

public class SqlTabSpec extends PersistentState {

	private static final long serialVersionUID = 1L;

	SqlTabSpec() {
	}

	public SqlTabSpec(Map<String, Object> properties) {
		super(properties);
	}

	void putConnection(ConnectionSelectorView panel) {
		Connection connection = panel.getConnection();
		// With no connection chosen, nothing is written, so any earlier connection keys in the map
		// stay as they were.
		if (connection != null) {
			put("connection.uri", connection.getInfo().getUri());
			put("connection.name", connection.getInfo().getDisplayName());
		}
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "SqlTab";
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.SQL_QUERY;
	}

	@Override
	public Restorable create(RestoreContext context) {
		return new SqlQueryTab(this, context);
	}
}
