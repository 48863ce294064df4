/*
 * Checks that SqlStatements splits a script at semicolons outside quotes and brackets and maps a
 * caret offset to the statement holding it. It also checks that syntax errors carry offsets into
 * the whole text, and tests SqlIdentifiers' plain-identifier check.
 */
package t3.utils.query.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.errors.PositionedParseException;

class SqlStatementsTest {

    @Test
    void statementAtFindsTheStatementHoldingOrBeforeTheOffset() throws Exception {
        // The semicolons inside 'a;b' and [b;c] do not split. The trailing "-- end" after the last
        // semicolon forms no statement, hence a size of 3.
        String text = "select * from a where x = 'a;b';\n  select * from [b;c] ;\n\n-- last\nselect * from c;\n-- end";
        SqlStatements statements = SqlStatements.parse(text);
        assertEquals(3, statements.size());
        assertEquals("select * from a where x = 'a;b'", statements.statementAt(0).getText());
        SqlStatement second = statements.statementAt(text.indexOf("[b"));
        // The start skips the leading blanks, and the text drops the space before the semicolon.
        assertEquals(text.indexOf("select * from [b"), second.getStart());
        assertEquals("select * from [b;c]", second.getText());
        // An offset on the blank line between two statements belongs to the statement before it.
        assertEquals(second, statements.statementAt(text.indexOf("\n\n") + 1));
        // A comment leading a statement stays part of its text.
        assertEquals("-- last\nselect * from c", statements.statementAt(text.length()).getText());
    }

    @Test
    void syntaxErrorCarriesItsOffsetInTheWholeText() {
        String text = "select * from a;\nselect *\nfrom b\nwhere x = = 1;";
        PositionedParseException error = assertThrows(PositionedParseException.class, () -> SqlStatements.parse(text));
        assertEquals(text.indexOf("= ="), error.getOffset()); // the parser reports the first "="
        assertTrue(error.getMessage().contains("line 4, column 9"), error.getMessage());
        String unclosed = "select 1;\nselect * from a where b = 'x";
        assertEquals(unclosed.length(), assertThrows(PositionedParseException.class, // the lexer stops at the end
                () -> SqlStatements.parse(unclosed)).getOffset());
    }

    @Test
    void plainIdentifiers() {
        assertTrue(SqlIdentifiers.isPlainIdentifier("orders_2"));
        assertFalse(SqlIdentifiers.isPlainIdentifier("my coll"));
        // Digits alone and keywords are not plain identifiers.
        assertFalse(SqlIdentifiers.isPlainIdentifier("2024"));
        assertFalse(SqlIdentifiers.isPlainIdentifier("select"));
    }
}
