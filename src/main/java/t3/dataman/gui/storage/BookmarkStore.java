package t3.dataman.gui.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BookmarkStore {

    public static final BookmarkStore INSTANCE = new BookmarkStore();

    private final SettingsStore store = new SettingsStore(StoreKind.BOOKMARKS.getStoreKey());

    private BookmarkStore() {
    }

    @SuppressWarnings("unchecked")
    public synchronized List<SavedItem> getItems() {
        List<SavedItem> items = (List<SavedItem>) store.get("items");
        return items == null ? new ArrayList<>() : items;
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

    /** Puts the new item in the place of the old one; false when the old one is not saved. */
    public synchronized boolean replace(SavedItem oldItem, SavedItem newItem) {
        List<SavedItem> items = getItems();
        int index = indexOf(items, oldItem);
        if (index >= 0) {
            items.set(index, newItem);
            store.put("items", items);
        }
        return index >= 0;
    }

    /** Writes each item over the saved query with its id, or adds it. */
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
