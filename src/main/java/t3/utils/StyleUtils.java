/*
 * Small text helpers: a styled name with an optional detail, line-end normalisation, and writing
 * text to a file.
 */
package t3.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

/**
 * Display names with their detail.
 */
public final class StyleUtils {

    private StyleUtils() {
    }

    /**
     * The name, then its detail (an alias, say) in the qualifier style when there is one:
     * "orders (sales)".
     */
    public static StyledString styledName(String name, String detail) {
        // A null name becomes an empty string, and a blank detail adds nothing.
        StyledString styled = new StyledString(StringUtils.defaultString(name));
        if (StringUtils.isNotBlank(detail)) {
            styled.append(" (" + detail + ")", StyledString.QUALIFIER_STYLER);
        }
        return styled;
    }

    /**
     * The text with its line ends made "\n" and without a leading byte order mark.
     */
    public static String prepareText(String text) {
        // Order matters: "\r\n" is replaced before a lone '\r', otherwise "a\r\nb" would become
        // "a\n\nb"; in this order it gives "a\nb".
        return StringUtils.removeStart(text, "\uFEFF").replace("\r\n", "\n").replace('\r', '\n');
    }

    public static void writeFile(String path, String text) throws IOException {
        // Writes UTF-8, creating the file or replacing its contents.
        Files.writeString(Path.of(path), text);
    }
}
