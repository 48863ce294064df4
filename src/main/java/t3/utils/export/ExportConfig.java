/*
 * Adds to a file export target the writing of text according to its options.
 */
package t3.utils.export;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** Results exported to a file: the file's path and how it is written. */
public class ExportConfig extends ExportContainer {

    /**
     * Kept here as well because the parent's options field is private.
     */
    private final ExportOptions options;

    public ExportConfig(String path, ExportOptions options) {
        super(path, options);
        this.options = options;
    }

    /** Writes the text in the options' character set; an existing file only when they allow it. */
    public void write(String text) throws IOException {
        // Charset.forName rejects an unknown name with an unchecked exception. Without bBF,
        // CREATE_NEW makes an existing file fail the write with an IOException, while an empty
        // options array means the file is created or truncated.
        Files.writeString(Path.of(toString()), text, Charset.forName(options.bFK),
                options.bBF ? new StandardOpenOption[0] : new StandardOpenOption[] {StandardOpenOption.CREATE_NEW});
    }
}
