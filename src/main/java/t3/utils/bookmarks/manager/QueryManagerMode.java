/*
 * Two modes a query manager works in: bookmarks or history entries.
 */
package t3.utils.bookmarks.manager;

public enum QueryManagerMode {
    BOOKMARK, HISTORY
}
