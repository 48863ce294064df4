/*
 * A single-constant enum used as a shared logger of usage events; each method writes one info
 * line. The two bookmark methods run the given action first, then log its result and return it, so
 * the log records whether the action succeeded.
 */
package t3.utils.analytics;

import java.util.function.BooleanSupplier;

import org.pmw.tinylog.Logger;

import t3.utils.bookmarks.manager.BookmarkAction;
import t3.utils.bookmarks.manager.QueryTabType;

/** Usage events: there is no server, so each event is logged. */
public enum Analytics {
    INSTANCE;

    public void logOpenedFileInSqlTab(String path) {
        Logger.info("SQL tab opened file {}", path);
    }

    public void logExecutedQueryInSqlTab(String resultsTab, String viewType, String origin) {
        Logger.info("SQL run at {} ({}, {})", origin, resultsTab, viewType);
    }

    public void logBookmarkExecuted(String tabName, boolean modified) {
        Logger.info("{} ran a saved query, changed: {}", tabName, modified);
    }

    /**
     * If edit throws, the log line is skipped and the exception reaches the caller.
     */
    public boolean editAndLogBookmark(QueryTabType tabType, BookmarkAction action, BooleanSupplier edit) {
        boolean done = edit.getAsBoolean();
        Logger.info("{} updated a query ({}): {}", tabType.getTabName(), action, done);
        return done;
    }

    public boolean logBookmarkAdded(QueryTabType tabType, BookmarkAction action, BooleanSupplier add) {
        boolean done = add.getAsBoolean();
        Logger.info("{} saved a query ({}): {}", tabType.getTabName(), action, done);
        return done;
    }
}
