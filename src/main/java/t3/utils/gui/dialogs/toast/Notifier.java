/*
 * Logs the message, then shows it in a small always-on-top tool shell at the parent's lower right.
 * The toast never takes focus and disposes itself after four seconds.
 */
package t3.utils.gui.dialogs.toast;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/** Shows a short message in the corner of a window for a few seconds, without taking the focus. */
public enum Notifier {
    DEFAULT;

    private static final int SHOWN_MILLIS = 4000;

    public void show(Shell parent, NotificationLevel level, String message) {
        Logger.info("{}: {}", level, message);
        Shell toast = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        toast.setLayout(new FillLayout());
        toast.setData(level);
        Label label = new Label(toast, SWT.WRAP);
        label.setText(message);
        // The width is fixed at 320 pixels, so the wrapping label gains height to fit long text.
        toast.setSize(toast.computeSize(320, SWT.DEFAULT));
        Rectangle area = parent.getBounds();
        // getBounds is in display coordinates, so the toast sits 16 pixels in from the parent
        // window's right and bottom edges.
        toast.setLocation(area.x + area.width - toast.getSize().x - 16, area.y + area.height - toast.getSize().y - 16);
        toast.setVisible(true);
        // The timer runs on the UI thread after SHOWN_MILLIS and closes the toast by disposing it.
        toast.getDisplay().timerExec(SHOWN_MILLIS, toast::dispose);
    }
}
