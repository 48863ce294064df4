/*
 * A single callback for syncing a component's selection.
 */
package t3.utils;

public interface SelectionSynced {

    void syncSelection();
}
