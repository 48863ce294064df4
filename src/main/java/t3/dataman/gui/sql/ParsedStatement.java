/*
 * Pairs a parsed SQL statement with its tab. The text is captured once, at construction, while
 * toQuery reads the tab's connection, database and collection only when it is called, so the query
 * targets whatever the tab points at at that moment.
 */
package t3.dataman.gui.sql;

import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.query.sql.SqlStatement;
import t3.utils.query.sql.context.SqlTarget;

class ParsedStatement {

	final String sql;
	private final SqlQueryTab tab;
	private final SqlStatement statement;

	ParsedStatement(SqlQueryTab tab, SqlStatement statement) {
		this.tab = tab;
		this.statement = statement;
		this.sql = statement.getText();
	}

	String getStatementText() {
		return sql;
	}

	ExecutableQuery toQuery() {
		return statement.toQuery(new SqlTarget(tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName()));
	}
}
