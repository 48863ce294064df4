/*
 * Receives the set of keys whose values a single store call changed.
 */
package t3.utils.prefs;

import java.util.Set;

public interface SettingsChangeListener {

    void settingsChanged(Set<String> changedKeys);
}
