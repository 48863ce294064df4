package t3.dataman.gui.datamasking.datamaskinggui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Like SelectionForwarderH but calls onSecondaryAction; default selections reach
 * SelectionAdapter's empty handler and do nothing.
 */
class SelectionForwarderG
extends SelectionAdapter {
    SelectionForwarderG(MaskingController parentC) {
        this.parentC = parentC;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        parentC.onSecondaryAction();
    }

    final MaskingController parentC;
}
