/*
 * A small double-buffered canvas that paints a SpinnerIcon in the system colour set by activate,
 * hover or deactivate. It starts in the inactive colour. Once started, it moves the spinner one
 * step every 100 ms through a chain of display timers.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The state control laid over a tab's left edge: a spinner whose colour shows whether its tab is
 * active, hovered or inactive.
 */
public class TabContent extends Canvas {

    private static final int FRAME_MILLIS = 100;

    private final SpinnerIcon icon;
    private int step;
    private boolean spinning;

    TabContent(Composite parent, int style, SpinnerIcon icon) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.icon = icon;
        setSize(icon.size, icon.size);
        // The listener reads step and the foreground when it paints, so changing either one and
        // calling redraw is enough.
        addPaintListener(event -> icon.draw(event.gc, step, getForeground()));
        deactivate();
    }

    public void startSpinner() {
        // The flag stops a second call from starting a second timer chain, which would double the
        // speed; the spinner then runs until the control is disposed.
        if (!spinning) {
            spinning = true;
            getDisplay().timerExec(FRAME_MILLIS, this::nextFrame);
        }
    }

    private void nextFrame() {
        // A timer can fire after the control is gone; returning here ends the chain.
        if (isDisposed()) {
            return;
        }
        // The step wraps within the spoke count, so with 8 spokes it runs 0 to 7.
        step = (step + 1) % icon.spokes;
        redraw();
        getDisplay().timerExec(FRAME_MILLIS, this::nextFrame);
    }

    public void activate() {
        setLook(SWT.COLOR_LIST_SELECTION);
    }

    public void hover() {
        setLook(SWT.COLOR_WIDGET_DARK_SHADOW);
    }

    public void deactivate() {
        setLook(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    private void setLook(int systemColor) {
        setForeground(getDisplay().getSystemColor(systemColor));
        redraw();
    }
}
