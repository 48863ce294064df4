/*
 * A menu item that takes its accelerator from a Shortcut and can show the keys after its label.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.shortcuts.Shortcut;

public class ShortcutMenuItem extends MenuItem {

    public ShortcutMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /**
     * Call after setText, since the key text is appended to the current label after a tab.
     */
    public void setShortcut(Shortcut shortcut, boolean showKeys) {
        setAccelerator(shortcut.getAccelerator());
        if (showKeys) {
            setText(getText() + "\t" + shortcut.getKeyText());
        }
    }

    /**
     * SWT refuses subclasses of its widgets unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
    }
}
