/*
 * What a tab must offer to be loaded from and saved to a file: file type and path, loaded and
 * dirty flags, script text in and out, and error display. The default file name is "Untitled."
 * plus the type's extension, so SQL gives Untitled.sql.
 */
package t3.utils;

public interface FileEditor {

    FileType getFileType();

    String getFilePath();

    void setFilePath(String path);

    default String getFileName() {
        return "Untitled." + getFileType().getExtension();
    }

    boolean isFileLoaded();

    void setFileLoaded(boolean fileLoaded);

    boolean isDirty();

    void setDirty(boolean dirty);

    void showScriptError(String errorTitle, Exception e);

    boolean isAvailable();

    boolean loadScript(String path, String text) throws Exception;

    String getScriptText() throws Exception;

    boolean saveScript(String path, String text) throws Exception;

    void logFileOpened(String path);

    AppFeature getAppFeature();
}
