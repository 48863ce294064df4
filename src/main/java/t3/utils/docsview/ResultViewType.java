package t3.utils.docsview;

/**
 * How a results view shows documents.
 */
public enum ResultViewType {
    TABLE, JSON
}
