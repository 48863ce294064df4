/*
 * Names the settings stores; each key becomes a store's file name, such as Bookmarks.xml.
 */
package t3.dataman.gui.storage;

public enum StoreKind {
    SQLTAB("SqlTab"), BOOKMARKS("Bookmarks"), HISTORY("History"), SESSION("Session");

    private final String storeKey;

    StoreKind(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getStoreKey() {
        return storeKey;
    }
}
