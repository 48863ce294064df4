/*
 * Opens a modal message box with custom buttons and returns the index of the button that was
 * pressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class MessageDialogs {

    private MessageDialogs() {
    }

    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        // The null is the title image; defaultIndex picks the button that starts out focused.
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }
}
