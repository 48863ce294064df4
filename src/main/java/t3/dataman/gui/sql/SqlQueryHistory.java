/*
 * Keeps recent SQL queries, newest first, as the list under "items" in the history settings store.
 * One shared instance serves the whole program.
 */
package t3.dataman.gui.sql;

import java.util.List;

import t3.dataman.gui.storage.SavedItem;
import t3.dataman.gui.storage.SettingsStore;
import t3.dataman.gui.storage.StoreKind;

public final class SqlQueryHistory {

	private static final int CAPACITY = 200;
	private static final SqlQueryHistory INSTANCE = new SqlQueryHistory();

	private final SettingsStore store = new SettingsStore(StoreKind.HISTORY.getStoreKey());

	private SqlQueryHistory() {
	}

	public static SqlQueryHistory getInstance() {
		return INSTANCE;
	}

	public List<SavedItem> getItems() {
		return store.getItems();
	}

	public synchronized void addEntry(SqlQueryItem item) {
		List<SavedItem> items = store.getItems();
		items.add(0, item);
		// Trims from the end, so the oldest entries go: with 200 stored, adding one makes 201, and
		// removing index 200 brings the list back to 200.
		while (items.size() > CAPACITY) {
			items.remove(CAPACITY);
		}
		store.put("items", items);
	}
}
