/*
 * Adds a shortcut's key text to tooltips and menu items, reading the shortcutManager setting at
 * each call. Items set earlier are not updated here when the setting changes.
 */
package t3.utils.shortcuts;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ShortcutMenuItem;
import t3.utils.prefs.AppSettings;

/** Tooltips and menu items that show their shortcut keys while the shortcutManager setting is on. */
public final class ShortcutTooltips {

    private ShortcutTooltips() {
    }

    public static void setTooltip(ToolItem item, String text, Shortcut shortcut) {
        setTooltipWithHint(item, text, shortcut, "");
    }

    public static void setTooltipWithHint(ToolItem item, String text, Shortcut shortcut, String hint) {
        String keys = AppSettings.getInstance().isShortcutManager() ? " (" + shortcut.getKeyText() + ")" : "";
        // With the setting on and no hint, Run becomes Run followed by the key text in
        // parentheses; a non-empty hint goes on a second line.
        item.setToolTipText(text + keys + (StringUtils.isEmpty(hint) ? "" : "\n" + hint));
    }

    public static void setMenuShortcut(ShortcutMenuItem item, Shortcut shortcut) {
        item.setShortcut(shortcut, AppSettings.getInstance().isShortcutManager());
    }
}
