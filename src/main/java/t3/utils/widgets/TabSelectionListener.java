/*
 * On tab selection, passes the source folder's current selection to the owner's state manager,
 * which deactivates the previous tab's state control and activates the new one's.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

    final HoverTabFolder ownerFolder;
    final HoverTabFolder sourceFolder;

    TabSelectionListener(HoverTabFolder ownerFolder, HoverTabFolder sourceFolder) {
        this.ownerFolder = ownerFolder;
        this.sourceFolder = sourceFolder;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ownerFolder.tabState.select(sourceFolder.getSelection());
    }
}
