/*
 * Names two focus areas: the window's top-level tabs and a results tab.
 */
package t3.utils.gui;

public enum FocusArea {
    TOP_LEVEL_TAB, RESULTS_TAB
}
