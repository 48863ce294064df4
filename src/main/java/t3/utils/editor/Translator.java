/*
 * Loads a properties resource once per instance and answers label lookups from it.
 */
package t3.utils.editor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/** Labels by key, from labels.properties beside this class. */
public class Translator {

    private final Properties labels = new Properties();

    public Translator() {
        // The name is relative, so the resource is looked up in this class's package; a read error
        // is logged and leaves every lookup returning null.
        try (InputStream in = Translator.class.getResourceAsStream("labels.properties")) {
            labels.load(in);
        } catch (IOException e) {
            Logger.warn(e, "Labels not read");
        }
    }

    /** Null for a key without a label. */
    public String translate(String key) {
        return labels.getProperty(key);
    }
}
