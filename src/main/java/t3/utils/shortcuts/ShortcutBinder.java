/*
 * Hooks a shortcut table into a StyledText so that a matching key runs its action; setting doit to
 * false keeps the key from also reaching the text.
 */
package t3.utils.shortcuts;

import org.eclipse.swt.custom.StyledText;

public final class ShortcutBinder {

    private ShortcutBinder() {
    }

    public static void bind(StyledText text, ShortcutActions actions) {
        text.addVerifyKeyListener(event -> {
            Runnable action = actions.find(event.stateMask, event.keyCode);
            if (action != null) {
                event.doit = false;
                action.run();
            }
        });
    }
}
