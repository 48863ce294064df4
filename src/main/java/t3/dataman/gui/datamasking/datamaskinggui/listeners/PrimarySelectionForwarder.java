/*
 * An adapter in the controller's package that connects the Mask button to the package-private
 * onPrimaryAction.
 */
package t3.dataman.gui.datamasking.datamaskinggui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards every ordinary widget selection to onPrimaryAction; event details are ignored.
 */
class PrimarySelectionForwarder
extends SelectionAdapter {
    /**
     * Keeps the controller that every selection is passed on to.
     */
    PrimarySelectionForwarder(MaskingController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        controller.onPrimaryAction();
    }

    final MaskingController controller;
}
