package t3.utils;

/**
 * The features a tab or an action belongs to.
 */
public enum AppFeature {
    SQL_QUERY, SAVED_QUERIES_AND_HISTORY, VISUAL_EXPLAIN
}
