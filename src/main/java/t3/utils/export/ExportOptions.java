/*
 * Holds the character set name and the overwrite flag of a file export, compared by value so that
 * targets can be matched.
 */
package t3.utils.export;

import java.util.Objects;

/**
 * How a file target is written.
 */
public class ExportOptions {

    // Character set name of the written file
    String bFK;
    // Whether an existing file is overwritten
    boolean bBF;

    /**
     * Defaults to UTF-8 and to never replacing an existing file.
     */
    public ExportOptions() {
        this("UTF-8", false);
    }

    public ExportOptions(String charsetName, boolean overwrite) {
        this.bFK = charsetName;
        this.bBF = overwrite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportOptions that = (ExportOptions) o;
        // Names are compared as text, so "utf-8" and "UTF-8" count as different options.
        return bBF == that.bBF && Objects.equals(bFK, that.bFK);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bFK, bBF);
    }
}
