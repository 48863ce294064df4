/*
 * Callbacks that tabs receive when a collection is renamed or its data changes; MaskingController
 * sends the update through AppWindow.notifyTabs.
 */
package t3.dataman.gui.events;

import t3.utils.connman.Connection;
import t3.utils.model.CollectionNode;
import t3.utils.model.DatabaseNode;

public interface CollectionEventListener {

    void onCollectionRenamed(Connection connection, DatabaseNode database, CollectionNode collection, String newName);

    /** A null collection stands for the database itself. */
    void onCollectionUpdated(Connection connection, String database, String collection);
}
