package t3.dataman.gui.datamasking.datamaskinggui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards every ordinary widget selection to onPrimaryAction; event details are ignored.
 */
class SelectionForwarderH
extends SelectionAdapter {
    SelectionForwarderH(MaskingController parentC) {
        this.parentC = parentC;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        parentC.onPrimaryAction();
    }

    final MaskingController parentC;
}
