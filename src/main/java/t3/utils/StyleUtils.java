package t3.utils;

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
        StyledString styled = new StyledString(StringUtils.defaultString(name));
        if (StringUtils.isNotBlank(detail)) {
            styled.append(" (" + detail + ")", StyledString.QUALIFIER_STYLER);
        }
        return styled;
    }
}
