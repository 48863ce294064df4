package t3.utils.bookmarks.manager;

/**
 * The kinds of tab that keep saved queries.
 */
public enum QueryTabType {
    SQL_TAB("SQL Query");

    private final String tabName;

    QueryTabType(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
