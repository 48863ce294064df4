package t3.utils.gui;

/**
 * Where the focus is in a tab: on the window's tab or in its nested results tabs.
 */
public enum FocusArea {
    TOP_LEVEL_TAB, RESULTS_TAB
}
