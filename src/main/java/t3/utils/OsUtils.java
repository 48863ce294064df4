package t3.utils;

import org.eclipse.swt.SWT;

/**
 * The windowing platform the program runs on.
 */
public final class OsUtils {

    private OsUtils() {
    }

    public static boolean isMac() {
        return "cocoa".equals(SWT.getPlatform());
    }

    public static boolean isWindows() {
        return "win32".equals(SWT.getPlatform());
    }
}
