/*
 * Records the most recently activated shell from SWT shell events and forgets it when that same
 * shell is deactivated or closed, so getActiveShell returns null between one shell losing
 * activation and the next gaining it.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Keeps track of the currently active shell.
 */
public class ActiveShellTracker implements ShellListener {

    /**
     * Null until a shell is first activated; it is matched against later events by identity.
     */
    private Shell activeShell;

    @Override
    public void shellActivated(ShellEvent e) {
        Logger.debug("widget: " + e.widget);
        if (e.widget instanceof Shell) {
            activeShell = (Shell) e.widget;
        }
    }

    @Override
    public void shellClosed(ShellEvent e) {
        Logger.debug("widget: " + e.widget);
        if (e.widget == activeShell) {
            activeShell = null;
        }
    }

    @Override
    public void shellDeactivated(ShellEvent e) {
        Logger.debug("widget: " + e.widget);
        // Deactivation of a different shell leaves the record alone, so a late event for an older
        // shell cannot clear a newer one.
        if (e.widget == activeShell) {
            activeShell = null;
        }
    }

    @Override
    public void shellDeiconified(ShellEvent e) {
    }

    @Override
    public void shellIconified(ShellEvent e) {
    }

    public Shell getActiveShell() {
        return activeShell;
    }
}
