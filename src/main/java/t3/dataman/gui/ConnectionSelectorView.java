/*
 * A read-only view of a selector's connection, database and collection, as returned to saved query
 * hosts.
 */
package t3.dataman.gui;

import t3.utils.connman.Connection;

public interface ConnectionSelectorView {

    Connection getConnection();

    String getDatabase();

    String getCollection();
}
