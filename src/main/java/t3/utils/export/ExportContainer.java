/*
 * Describes a file export target and turns it into a map and back, so that it can be stored as
 * plain values. Two targets are equal when their paths and options match and their classes are the
 * same.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file target of an export: the file's path and how it is written.
 */
public class ExportContainer {

    private static final String TYPE = "file";

    private final String path;
    private final ExportOptions options;

    public ExportContainer(String path, ExportOptions options) {
        this.path = path;
        this.options = options;
    }

    public String getType() {
        return TYPE;
    }

    /**
     * Path out.json with default options gives type file, path out.json, charset UTF-8 and
     * overwrite false.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", TYPE);
        map.put("path", path);
        map.put("charset", options.bFK);
        map.put("overwrite", options.bBF);
        return map;
    }

    /**
     * Reads back what toMap writes and ignores type; a missing overwrite entry fails when it is
     * unboxed.
     */
    public static ExportContainer fromMap(Map<String, Object> map) {
        return new ExportContainer((String) map.get("path"),
                new ExportOptions((String) map.get("charset"), (Boolean) map.get("overwrite")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an ExportConfig never equals an ExportContainer with
        // the same path and options.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportContainer that = (ExportContainer) o;
        return Objects.equals(path, that.path) && Objects.equals(options, that.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(TYPE, path, options);
    }

    @Override
    public String toString() {
        return path;
    }
}
