/*
 * Features that a tab or action can be tied to; Features checks them.
 */
package t3.utils;

public enum AppFeature {
    SQL_QUERY, SAVED_QUERIES_AND_HISTORY, VISUAL_EXPLAIN, COLLECTION_TAB
}
