package t3.utils.prefs;

import java.util.Set;

/**
 * Hears which setting keys changed.
 */
public interface SettingsChangeListener {

    void settingsChanged(Set<String> changedKeys);
}
