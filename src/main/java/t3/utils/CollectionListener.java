/*
 * Callbacks for a collection being renamed or removed. Rename receives the database and collection
 * nodes and the new name; removal receives plain names.
 */
package t3.utils;

import t3.utils.connman.Connection;
import t3.utils.model.CollectionNode;
import t3.utils.model.DatabaseNode;

public interface CollectionListener {

    void onCollectionRenamed(Connection connection, DatabaseNode database, CollectionNode collection, String newName);

    /** A null collection stands for every collection of the database. */
    void onCollectionRemoved(Connection connection, String database, String collection);
}
