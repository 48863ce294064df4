/*
 * Saved queries kept as one list under "items" in the bookmarks settings store, matched by id.
 * Each operation reads the whole list from the file, changes it and writes it back. A list
 * returned by getItems is therefore a detached copy, and changes to it are kept only when passed
 * back through add, replace or saveAll.
 */
package t3.dataman.gui.storage;

import java.util.List;
import java.util.Objects;

public final class BookmarkStore {

    public static final BookmarkStore INSTANCE = new BookmarkStore();

    private final SettingsStore store = new SettingsStore(StoreKind.BOOKMARKS.getStoreKey());

    private BookmarkStore() {
    }

    public List<SavedItem> getItems() {
        return store.getItems();
    }

    public SavedItem find(String group, String name) {
        return getItems().stream()
                .filter(item -> Objects.equals(item.getGroup(), group) && Objects.equals(item.getName(), name))
                .findFirst().orElse(null);
    }

    public boolean add(SavedItem item) {
        saveAll(List.of(item));
        return true;
    }

    /**
     * Returns false and writes nothing when no stored item has oldItem's id; otherwise the new
     * item takes the old one's position in the list.
     */
    public synchronized boolean replace(SavedItem oldItem, SavedItem newItem) {
        List<SavedItem> items = getItems();
        int index = indexOf(items, oldItem);
        if (index >= 0) {
            items.set(index, newItem);
            store.put("items", items);
        }
        return index >= 0;
    }

    /**
     * Upserts by id: with [x(id 1)] stored and changed [a(id 1), b(id 9)], the result is [a, b],
     * with a replacing x in place and b appended.
     */
    public synchronized void saveAll(List<? extends SavedItem> changed) {
        List<SavedItem> items = getItems();
        for (SavedItem item : changed) {
            int index = indexOf(items, item);
            if (index < 0) {
                items.add(item);
            } else {
                items.set(index, item);
            }
        }
        store.put("items", items);
    }

    private static int indexOf(List<SavedItem> items, SavedItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }
}
