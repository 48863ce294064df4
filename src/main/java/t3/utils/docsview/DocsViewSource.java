/*
 * Where a documents view's results come from: an SQL query or a collection.
 */
package t3.utils.docsview;

public enum DocsViewSource {
    SQL_QUERY, COLLECTION
}
