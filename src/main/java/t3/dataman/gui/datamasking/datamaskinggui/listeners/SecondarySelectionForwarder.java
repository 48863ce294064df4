/*
 * Connects MaskingController's Close button to onSecondaryAction, which closes the masking shell.
 */
package t3.dataman.gui.datamasking.datamaskinggui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Like PrimarySelectionForwarder but calls onSecondaryAction; default selections reach
 * SelectionAdapter's empty handler and do nothing.
 */
class SecondarySelectionForwarder
extends SelectionAdapter {
    /**
     * Keeps the controller; every press of Close calls onSecondaryAction on it again.
     */
    SecondarySelectionForwarder(MaskingController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        controller.onSecondaryAction();
    }

    final MaskingController controller;
}
