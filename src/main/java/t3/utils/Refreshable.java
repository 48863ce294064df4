package t3.utils;

/**
 * Something that can run again what it shows (F5).
 */
public interface Refreshable {

    void refresh();
}
