package t3.utils.docsview;

/**
 * The kind of tab a results view belongs to.
 */
public enum DocsViewSource {
    SQL_QUERY
}
