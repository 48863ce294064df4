/*
 * Lists the kinds of export source that SourceFactory can build.
 */
package t3.utils.export.source;

/**
 * Kinds of export source; the name is stored as "type" in a source's map form.
 */
public enum SourceType {
    MONGODB_COLLECTION
}
