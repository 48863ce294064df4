/*
 * Forwards focus gained on an option's combo to the form that owns the option, through the
 * option's owner reference.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ComboFocusListener extends FocusAdapter {

    final OptionsForm owner;
    final ComboOption option;

    ComboFocusListener(ComboOption option, OptionsForm owner) {
        this.option = option;
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        option.owner.onControlFocused();
    }
}
