/*
 * Maps shortcuts to actions, registered in pairs: on remembers the shortcut and then stores the
 * action under it. on must come before each then, since EnumMap accepts no null key.
 */
package t3.utils.shortcuts;

import java.util.EnumMap;
import java.util.Map;

public class ShortcutActions {

    private final Map<Shortcut, Runnable> actions = new EnumMap<>(Shortcut.class);
    private Shortcut pending;

    public ShortcutActions on(Shortcut shortcut) {
        this.pending = shortcut;
        return this;
    }

    public ShortcutActions then(Runnable action) {
        actions.put(pending, action);
        return this;
    }

    public Runnable find(int stateMask, int keyCode) {
        // Returns the first matching action in enum declaration order, or null when none matches.
        return actions.entrySet().stream().filter(entry -> entry.getKey().matches(stateMask, keyCode))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }
}
