/*
 * On each pointer move, finds the tab under the cursor in the source folder and passes it to the
 * owner's state manager, which clears the previous hover effect and highlights the new tab unless
 * it is selected or has no state.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

class TabMouseMoveListener implements MouseMoveListener {
    final HoverTabFolder sourceFolder;
    final HoverTabFolder ownerFolder;

    TabMouseMoveListener(HoverTabFolder ownerFolder, HoverTabFolder sourceFolder) {
        this.ownerFolder = ownerFolder;
        this.sourceFolder = sourceFolder;
    }

    @Override
    public void mouseMove(final MouseEvent e) {
        CTabItem tab = sourceFolder.getItem(new Point(e.x, e.y)); // gets tab under cursor (if off of tab -- it's null)
        ownerFolder.tabState.hover(tab);
    }
}
