/*
 * Where a generated query came from, with the title QueryCodePanel shows in its header.
 */
package t3.dataman.gui.codegen;

public enum CodeSource {
    SQL_TAB("SQL Query");

    private final String title;

    CodeSource(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
