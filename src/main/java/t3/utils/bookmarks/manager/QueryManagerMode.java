package t3.utils.bookmarks.manager;

/**
 * What the query manager lists: saved queries or the history.
 */
public enum QueryManagerMode {
    BOOKMARK, HISTORY
}
