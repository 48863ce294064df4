/*
 * Tells the platform from SWT's window system name: "cocoa" on macOS and "win32" on Windows.
 */
package t3.utils;

import org.eclipse.swt.SWT;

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
