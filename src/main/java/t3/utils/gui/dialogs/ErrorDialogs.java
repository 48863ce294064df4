/*
 * Opens JFace error and information boxes over a shell.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    public static void showError(Shell shell, String title, String message, Throwable error) {
        // Shows the message, a blank line, then the error's message, or its string form when the
        // error has no message.
        MessageDialog.openError(shell, title, message + "\n\n" + (error.getMessage() != null ? error.getMessage() : error));
    }

    public static void showException(Shell shell, String title, Throwable error) {
        // Shows only the error's string form, which usually includes its class name.
        MessageDialog.openError(shell, title, String.valueOf(error));
    }

    public static void showMessage(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }
}
