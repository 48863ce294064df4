/*
 * Kinds of query tab, each carrying the title text its tab shows.
 */
package t3.utils.bookmarks.manager;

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
