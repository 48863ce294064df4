/*
 * Builds a Runnable that rewrites a link to show a boolean as on or off; callers run it each time
 * the state changes.
 */
package t3.dataman.gui.help.toggle;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Link;

/** Shows an on/off state in a link. */
public final class ToggleStyler {

    private ToggleStyler() {
    }

    public static Runnable bind(Link link, BooleanSupplier state) {
        return () -> {
            // A disposed link is skipped, so the Runnable can safely outlive the widget.
            if (!link.isDisposed()) {
                link.setText("Auto-suggest: <a>" + (state.getAsBoolean() ? "on" : "off") + "</a>");
                // The parent is laid out again because "on" and "off" differ in width.
                link.getParent().layout();
            }
        };
    }
}
