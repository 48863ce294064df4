/*
 * Each call reads the whole file afresh, and put rewrites it whole, so nothing is cached and two
 * stores with the same key see each other's writes. A missing file, or one that fails to read,
 * yields an empty map. One XStream instance is shared by all stores.
 */
package t3.dataman.gui.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import t3.utils.prefs.AppSettings;

/** Keys and values kept as XML in a file of the settings folder named after the store key. */
public class SettingsStore {

    private static final XStream XSTREAM = new XStream();

    static {
        // fromXML builds only types whose class names fall under these package patterns, so every
        // stored value must be of such a type.
        XSTREAM.allowTypesByWildcard(new String[] {"t3.**", "java.**"});
    }

    private final Path file;

    public SettingsStore(String storeKey) {
        // Example: the key "History" gives History.xml in the AppSettings home folder.
        this.file = AppSettings.home().resolve(storeKey + ".xml");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> read() {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                return (Map<String, Object>) XSTREAM.fromXML(reader);
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Store not read from {}", file);
            }
        }
        return new HashMap<>();
    }

    public Object get(String key) {
        return read().get(key);
    }

    public void put(String key, Object value) {
        Map<String, Object> values = read();
        // A null value removes the key, so setLastFilePath(null) clears the stored path.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        try {
            // Creates the settings folder first, so the first write works before that folder
            // exists.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                XSTREAM.toXML(values, writer);
            }
        } catch (IOException e) {
            Logger.warn(e, "Store not written to {}", file);
        }
    }

    @SuppressWarnings("unchecked")
    public List<SavedItem> getItems() {
        List<SavedItem> items = (List<SavedItem>) get("items");
        // A store without items gives a new empty ArrayList, so callers can add to it and put it
        // back.
        return items == null ? new ArrayList<>() : items;
    }

    public String getLastFilePath() {
        return (String) get("lastFilePath");
    }

    public void setLastFilePath(String path) {
        put("lastFilePath", path);
    }
}
