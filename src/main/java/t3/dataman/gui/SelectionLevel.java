package t3.dataman.gui;

/**
 * How far down a connection panel selects: down to the collection.
 */
public enum SelectionLevel {
    COLLECTION
}
