/*
 * Each language carries whether a code editor in it starts editable; CodeEditor reads this when it
 * creates its viewer.
 */
package t3.utils.editor;

/** What a code editor holds: SQL or JSON the user edits, or code and JSON the program shows. */
public enum EditorLanguage {
    SQL(true), JSON(true), JAVA_JSON(false);

    private final boolean editable;

    EditorLanguage(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }
}
