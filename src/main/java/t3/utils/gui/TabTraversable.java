/*
 * Lets a tab step through its own inner tabs and reset its focus area.
 */
package t3.utils.gui;

public interface TabTraversable {

    /** False when the window's tabs should step instead. */
    boolean selectNextTab();

    boolean selectPreviousTab();

    void resetFocusArea();
}
