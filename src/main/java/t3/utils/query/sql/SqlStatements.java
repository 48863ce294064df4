/*
 * Splits a script at semicolons that lie outside quotes or brackets, parses each non-blank piece
 * with JSqlParser, and keeps the results in text order with their offsets. Pieces holding only
 * whitespace or only comments are dropped. Any other parse failure stops the whole parse with a
 * PositionedParseException whose offset, line and column refer to the full text, not to the piece.
 */
package t3.utils.query.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.parser.CCJSqlParserConstants;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.parser.TokenMgrException;
import net.sf.jsqlparser.statement.Statement;
import t3.utils.errors.PositionedParseException;

/**
 * The statements of a text, split at semicolons outside quotes, each parsed and kept with its
 * offsets in the text.
 */
public final class SqlStatements {

    /**
     * The two strings are paired by index, so a character opens only with the closer at the same
     * position: [ ends at ], while each quote ends at the same quote.
     */
    private static final String OPENERS = "'\"`[";
    private static final String CLOSERS = "'\"`]";
    /**
     * Matches the parser's position phrase, both to read line and column from it and to cut it out
     * of the message.
     */
    private static final Pattern LINE_COLUMN = Pattern.compile(" ?at line (\\d+), column (\\d+)\\.?");

    private final List<SqlStatement> statements;

    private SqlStatements(List<SqlStatement> statements) {
        this.statements = statements;
    }

    public static SqlStatements parse(String text) throws PositionedParseException {
        List<SqlStatement> statements = new ArrayList<>();
        int from = 0;
        char close = 0;
        // The loop runs one step past the end so the last piece is parsed even without a closing
        // semicolon.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || (close == 0 && text.charAt(i) == ';')) {
                SqlStatement statement = parsePiece(text, from, i);
                if (statement != null) {
                    statements.add(statement);
                }
                from = i + 1;
            } else if (close != 0) {
                // Inside quotes only the matching closer counts, so a semicolon there does not
                // split. A doubled quote closes and reopens, which leaves the state right.
                // Example: select 1; select ';' gives select 1 at 0 and select ';' at 10.
                close = text.charAt(i) == close ? 0 : close;
            } else if (OPENERS.indexOf(text.charAt(i)) >= 0) {
                close = CLOSERS.charAt(OPENERS.indexOf(text.charAt(i)));
            }
        }
        return new SqlStatements(statements);
    }

    public int size() {
        return statements.size();
    }

    /**
     * The statement whose text holds the offset, else the last one before it (the first one
     * for an offset before all); null when there are none.
     */
    public SqlStatement statementAt(int offset) {
        // The list is in text order, so the last statement starting at or before the offset wins;
        // an offset between two statements gives the earlier one.
        SqlStatement found = statements.isEmpty() ? null : statements.get(0);
        for (SqlStatement statement : statements) {
            if (statement.getStart() <= offset) {
                found = statement;
            }
        }
        return found;
    }

    private static SqlStatement parsePiece(String text, int from, int to) throws PositionedParseException {
        int start = from;
        int end = to;
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (start == end) {
            return null;
        }
        String sql = text.substring(start, end);
        try {
            Statement parsed = CCJSqlParserUtil.newParser(sql).withSquareBracketQuotation(true).Statement();
            return new SqlStatement(sql, start, parsed);
        } catch (ParseException e) {
            // nothing but comments before the end
            if (e.currentToken != null && e.currentToken.image == null && e.currentToken.next != null
                    && e.currentToken.next.kind == CCJSqlParserConstants.EOF) {
                // Such a piece is dropped like a blank one instead of being reported.
                return null;
            }
            throw positioned(text, sql, start, e);
        } catch (TokenMgrException e) {
            throw positioned(text, sql, start, e);
        }
    }

    private static PositionedParseException positioned(String text, String sql, int start, Exception e) {
        // Only the first line of the parser's message is kept.
        String message = e.getMessage() == null ? "Syntax error" : e.getMessage().strip().split("\n")[0];
        Matcher position = LINE_COLUMN.matcher(e.getMessage() == null ? "" : e.getMessage());
        int offset = start;
        if (position.find()) {
            int within = 0;
            for (int line = Integer.parseInt(position.group(1)); line > 1 && within >= 0; line--) {
                within = sql.indexOf('\n', within);
                within = within < 0 ? -1 : within + 1;
            }
            offset = start + Math.min(Math.max(within, 0) + Integer.parseInt(position.group(2)) - 1, sql.length());
        }
        int line = (int) text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
        // Line and column are counted again in the full text. With no newline before the offset,
        // lastIndexOf gives -1, so the column is offset + 1.
        int column = offset - text.lastIndexOf('\n', offset - 1);
        return new PositionedParseException(LINE_COLUMN.matcher(message).replaceAll("")
                + " (line " + line + ", column " + column + ")", offset, e);
    }
}
