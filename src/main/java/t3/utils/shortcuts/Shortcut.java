/*
 * Lists the editor and menu key bindings, each as an SWT accelerator made of modifier bits OR'd
 * with a key character or code. getKeyText renders the accelerator through JFace for display, and
 * matches compares a key event against it.
 */
package t3.utils.shortcuts;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;

public enum Shortcut {
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(SWT.MOD1 | SWT.CR),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(SWT.MOD1 | SWT.SHIFT | SWT.CR),
    SQL_NEW_SCRIPT(SWT.MOD1 | SWT.SHIFT | 'N'),
    MAIN_MENU_FILE_OPEN_FILE(SWT.MOD1 | 'O'),
    MAIN_MENU_FILE_SAVE_FILE(SWT.MOD1 | 'S'),
    MAIN_MENU_FILE_SAVE_FILE_AS(SWT.MOD1 | SWT.SHIFT | 'S'),
    MAIN_MENU_QUERY_LOAD_QUERY(SWT.MOD1 | 'L'),
    MAIN_MENU_QUERY_SAVE_QUERY(SWT.MOD1 | 'B'),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(SWT.MOD1 | SWT.SHIFT | 'B');

    private final int accelerator;

    Shortcut(int accelerator) {
        this.accelerator = accelerator;
    }

    public int getAccelerator() {
        return accelerator;
    }

    public String getKeyText() {
        return LegacyActionTools.convertAccelerator(accelerator);
    }

    public boolean matches(int stateMask, int keyCode) {
        // Keypad Enter counts as Enter, and the key is upper-cased so a lower-case n pressed with
        // MOD1 and Shift equals SQL_NEW_SCRIPT. The state mask is cut to modifier bits so that
        // mouse-button bits cannot spoil the comparison.
        int key = keyCode == SWT.KEYPAD_CR ? SWT.CR : Character.toUpperCase(keyCode);
        return accelerator == ((stateMask & SWT.MODIFIER_MASK) | key);
    }
}
