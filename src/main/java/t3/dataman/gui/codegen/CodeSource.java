package t3.dataman.gui.codegen;

/**
 * The tab whose queries a code panel writes as code.
 */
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
