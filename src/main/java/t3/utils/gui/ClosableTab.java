/*
 * Declares the check a tab answers before it is closed.
 */
package t3.utils.gui;

/** A tab that is asked before it closes; a close that comes from elsewhere may not be refused. */
public interface ClosableTab {

    boolean canClose(boolean propagate);
}
