/*
 * Keeps one statement cut from a larger text with its parsed tree: the trimmed text, where it
 * begins in the whole text, and the tree. toQuery hands the tree and that text to a new
 * SelectTranslator for the given target.
 */
package t3.utils.query.sql;

import net.sf.jsqlparser.statement.Statement;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.query.sql.context.SqlTarget;

/**
 * One parsed statement with its text and its offset in the parsed text.
 */
public class SqlStatement {

    private final String text;
    /**
     * SqlStatements.statementAt reads this to find the statement under an offset.
     */
    private final int start;
    private final Statement statement;

    SqlStatement(String text, int start, Statement statement) {
        this.text = text;
        this.start = start;
        this.statement = statement;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    /**
     * The query for this statement on the target's connection, in the database a qualified FROM
     * names or else the target's, on the collection FROM names or else the target's.
     */
    public ExecutableQuery toQuery(SqlTarget target) {
        return new SelectTranslator(target).translate(statement, text);
    }
}
