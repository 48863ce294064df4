/*
 * Loads the settings from a properties file once, when the single instance is first asked for.
 * Reads take the stored value, or the built-in default when none is stored. store changes only the
 * keys whose values really differ, writes the whole set back, and tells listeners which keys
 * changed. The typed getters parse the string value on every call.
 */
package t3.utils.prefs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import t3.utils.docsview.ResultViewType;

/** The program's settings, kept in settings.properties in the settings folder. */
public final class AppSettings {

    /**
     * Used only when the file holds no value for a key; a key found in neither place gives null
     * from get.
     */
    private static final Map<String, String> DEFAULTS = Map.of(
            "connectionUri", "mongodb://localhost:27017",
            "resultViewType", ResultViewType.TABLE.name(),
            "runQueryOnOpen", "true",
            "showAutomaticProposals", "true",
            "showCollectionInTabName", "true",
            "shortcutManager", "true");
    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static AppSettings instance;

    /**
     * Fixed when the instance is made, so a later change to backend.home does not move the file.
     */
    private final Path file = home().resolve("settings.properties");
    private final Properties values = new Properties();
    /**
     * Copy-on-write lets store go through the listeners while they add or remove themselves, even
     * from inside a callback.
     */
    private final List<SettingsChangeListener> listeners = new CopyOnWriteArrayList<>();

    private AppSettings() {
        // A missing file leaves values empty, so every get falls back to DEFAULTS; a read failure
        // is only logged.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values.load(reader);
            } catch (IOException e) {
                Logger.warn(e, "Settings not read from {}", file);
            }
        }
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /** The folder of settings, saved queries, history and session: backend.home, else ~/.backend. */
    public static Path home() {
        // The fallback appends "/.backend" to user.home, so a home of /x gives /x/.backend.
        return Path.of(System.getProperty("backend.home", System.getProperty("user.home") + "/.backend"));
    }

    public String get(String key) {
        // A stored value wins over the default, even an empty one.
        return values.getProperty(key, DEFAULTS.get(key));
    }

    /** Stores the values, a null one removing its key, and tells the listeners which keys changed. */
    public void store(Map<String, String> changes) {
        Set<String> changed = new HashSet<>();
        synchronized (values) {
            changes.forEach((key, value) -> {
                // Compares with the value get returns, default included. Storing a default value
                // for an unset key therefore counts as no change and writes nothing. Storing null
                // for an unset key that has a default counts as a change, and listeners hear of
                // it.
                if (!Objects.equals(get(key), value)) {
                    changed.add(key);
                    if (value == null) {
                        // After removal, get falls back to the default again.
                        values.remove(key);
                    } else {
                        values.setProperty(key, value);
                    }
                }
            });
            // When nothing changed, there is no write and no notification.
            if (changed.isEmpty()) {
                return;
            }
            try {
                // Creates the settings folder on first write. A failed write is only logged, so
                // the file can then differ from memory while listeners are still told.
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    values.store(writer, null);
                }
            } catch (IOException e) {
                Logger.warn(e, "Settings not written to {}", file);
            }
        }
        // Runs after the lock is released, so listeners do not block other stores while they work.
        listeners.forEach(listener -> listener.settingsChanged(changed));
    }

    public void addChangeListener(SettingsChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(SettingsChangeListener listener) {
        listeners.remove(listener);
    }

    public String getConnectionUri() {
        return get("connectionUri");
    }

    public ResultViewType getResultViewType() {
        // valueOf throws if the stored name is not a ResultViewType constant.
        return ResultViewType.valueOf(get("resultViewType"));
    }

    public boolean isRunQueryOnOpen() {
        // parseBoolean gives false for anything other than "true" in any case, including a null
        // from a missing key.
        return Boolean.parseBoolean(get("runQueryOnOpen"));
    }

    public boolean isShowAutomaticProposals() {
        return Boolean.parseBoolean(get("showAutomaticProposals"));
    }

    public void setShowAutomaticProposals(boolean show) {
        // Goes through store, so the file is rewritten and listeners are told.
        store(Map.of("showAutomaticProposals", String.valueOf(show)));
    }

    public boolean isShowCollectionInTabName() {
        return Boolean.parseBoolean(get("showCollectionInTabName"));
    }

    public boolean isShortcutManager() {
        return Boolean.parseBoolean(get("shortcutManager"));
    }

    public JsonWriterSettings getResultsPreferences() {
        // Built fresh on each call with relaxed JSON and indentation, without looking at any
        // stored setting.
        return JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    }
}
