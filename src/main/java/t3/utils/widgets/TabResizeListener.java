/*
 * Handles resize events by laying out the source folder fully, so HoverTabFolder.layout moves each
 * state control back over its tab.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TabResizeListener implements Listener {
    final HoverTabFolder sourceFolder;
    final HoverTabFolder ownerFolder;

    TabResizeListener(HoverTabFolder ownerFolder, HoverTabFolder sourceFolder) {
        this.ownerFolder = ownerFolder;
        this.sourceFolder = sourceFolder;
    }

    @Override
    public void handleEvent(final Event event) {
        sourceFolder.layout(true ,true);
    }
}
