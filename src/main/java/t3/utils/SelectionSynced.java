package t3.utils;

/**
 * A tab that makes its namespace the window's selection when it is selected.
 */
public interface SelectionSynced {

    void syncSelection();
}
