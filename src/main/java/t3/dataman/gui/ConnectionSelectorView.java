package t3.dataman.gui;

import t3.utils.connman.Connection;

/**
 * The namespace a connection panel selects.
 */
public interface ConnectionSelectorView {

    Connection getConnection();

    String getDatabase();

    String getCollection();
}
