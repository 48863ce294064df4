/*
 * File types with their extension, without the dot, as used in default file names.
 */
package t3.utils;

public enum FileType {
    SQL("sql");

    private final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
