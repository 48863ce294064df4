package t3.utils.gui;

/**
 * A tab that steps through its own tabs on Ctrl+PageDown and Ctrl+PageUp.
 */
public interface TabTraversable {

    /**
     * False when the window's tabs should step instead.
     */
    boolean selectNextTab();

    boolean selectPreviousTab();

    void resetFocusArea();
}
