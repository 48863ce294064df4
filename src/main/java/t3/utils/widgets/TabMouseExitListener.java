/*
 * When the pointer leaves the folder, asks the state manager to drop any hover effect, which it
 * skips for the selected tab.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class TabMouseExitListener extends MouseTrackAdapter {
    final HoverTabFolder folder;

    TabMouseExitListener(HoverTabFolder folder) {
        this.folder = folder;
    }

    @Override
    public void mouseExit(final MouseEvent e) {
        folder.tabState.unhover();
    }
}
