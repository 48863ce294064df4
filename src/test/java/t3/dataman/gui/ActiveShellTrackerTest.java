/*
 * Drives an ActiveShellTracker that listens on a main shell and its child dialog, sending SWT
 * Activate, Deactivate and Close events by hand instead of focusing real windows. The expected
 * rules are that the last activated shell is reported, that deactivating it clears the report, and
 * that closing the active shell clears it too.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ActiveShellTrackerTest {

    @Test
    void tracksTheActiveShellUntilDeactivatedOrClosed() {
        Shell main = new Shell(Display.getDefault());
        Shell dialog = new Shell(main);
        ActiveShellTracker tracker = new ActiveShellTracker();
        main.addShellListener(tracker);
        dialog.addShellListener(tracker);
        try {
            main.notifyListeners(SWT.Activate, new Event());
            assertSame(main, tracker.getActiveShell());
            dialog.notifyListeners(SWT.Activate, new Event());
            // The dialog is activated before main is deactivated, so main's late Deactivate must
            // leave the dialog reported.
            main.notifyListeners(SWT.Deactivate, new Event());
            assertSame(dialog, tracker.getActiveShell());
            dialog.notifyListeners(SWT.Deactivate, new Event());
            assertNull(tracker.getActiveShell());
            main.notifyListeners(SWT.Activate, new Event());
            // A Close with no Deactivate before it must still clear the tracked shell.
            main.notifyListeners(SWT.Close, new Event());
            assertNull(tracker.getActiveShell());
        } finally {
            // Disposing main also disposes the dialog, which was created as its child shell.
            main.dispose();
        }
    }
}
