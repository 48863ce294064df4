/*
 * Tells whether an SQL name can be written bare, and strips one pair of enclosing quote marks from
 * a name. A bare name must fit the pattern and must not be in the parser's reserved-keyword set,
 * which is looked up with the upper-cased name.
 */
package t3.utils.query.sql;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.parser.ParserKeywordsUtils;

/**
 * SQL names as written in a statement.
 */
public final class SqlIdentifiers {

    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    /**
     * Entries are trimmed so that padding around a keyword cannot stop a match.
     */
    private static final Set<String> RESERVED = ParserKeywordsUtils
            .getReservedKeywords(ParserKeywordsUtils.RESTRICTED_JSQLPARSER).stream()
            .map(String::trim).collect(Collectors.toSet());

    private SqlIdentifiers() {
    }

    /**
     * True when the name can stand in a statement without quotes: letters, digits and
     * underscores, not starting with a digit, and not a reserved word.
     */
    public static boolean isPlainIdentifier(String name) {
        // Locale.ROOT keeps the upper-casing free of the user's locale rules.
        return name != null && PLAIN.matcher(name).matches()
                && !RESERVED.contains(name.toUpperCase(Locale.ROOT));
    }

    /**
     * The name without its [brackets], `backquotes` or "double quotes".
     */
    static String unquote(String name) {
        if (name != null && name.length() >= 2) {
            char first = name.charAt(0);
            char last = name.charAt(name.length() - 1);
            if ((first == '[' && last == ']') || (first == '`' && last == '`')
                    || (first == '"' && last == '"')) {
                // Example: "[order]" gives order, while "[order`" and "x" come back unchanged;
                // doubled quotes inside stay as written.
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }
}
