/*
 * Where a save of a query came from; the value is passed to the saver and logged by Analytics.
 */
package t3.utils.bookmarks.manager;

public enum BookmarkAction {
    QUERY_SAVE_BUTTON, QUERY_SAVE_AS_BUTTON, QUERY_SAVE_UNSAVED_CHANGES, HISTORY_SAVE
}
