package t3.utils;

/**
 * Kinds of file an editor opens and saves.
 */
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
