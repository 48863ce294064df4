/*
 * Every check returns true for any feature, so checkEnabled never blocks, and hasFeature and
 * isEnabled always agree.
 */
package t3.utils;

import org.eclipse.swt.widgets.Shell;

/** Which features are on: every one, as this program has no editions. */
public final class Features {

    private Features() {
    }

    public static boolean isEnabled(AppFeature feature) {
        return true;
    }

    public static boolean hasFeature(AppFeature feature) {
        return isEnabled(feature);
    }

    public static boolean checkEnabled(Shell shell, AppFeature feature) {
        return isEnabled(feature);
    }
}
