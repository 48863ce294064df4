/*
 * The two ways a documents view presents its results: table or JSON.
 */
package t3.utils.docsview;

public enum ResultViewType {
    TABLE, JSON
}
