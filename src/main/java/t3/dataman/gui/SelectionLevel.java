/*
 * With COLLECTION, ConnectionSelector adds a collection combo after the database combo.
 */
package t3.dataman.gui;

public enum SelectionLevel {
    COLLECTION
}
