package t3.utils.widgets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.gui.TabContent;

/**
 * Tracks one TabContent per tab, the selected tab, and which state last got the hover effect.
 */
class TabStateManager {
    private CTabItem selectedTab;
    private TabContent hoveredTab;

    private final Map<CTabItem, TabContent> itemStates;

    final HoverTabFolder folder;

    TabStateManager(HoverTabFolder folder) {
        this.folder = folder;
        this.itemStates = new ConcurrentHashMap<>();
    }

    public void register(CTabItem tab, TabContent state) {
        this.selectedTab = tab;
        state.activate();
        // Earlier states are deactivated before the new one is put, so the state just activated
        // stays active.
        for (TabContent s : itemStates.values()) {
            if (!ControlUtils.isNull(s)) s.deactivate(); // deselect others.
        }
        itemStates.put(tab, state); //create or replace existing state
    }

    public void select(CTabItem tab) {
        TabContent state;
        if (!ControlUtils.isNull(state = stateOf(selectedTab))) state.deactivate(); // did you have state?
        this.selectedTab = tab;
        if (!ControlUtils.isNull(state = stateOf(tab))) state.activate();
    }

    public void hover(CTabItem tab) {
        if (!ControlUtils.isNull(hoveredTab) && stateOf(folder.getSelection()) != hoveredTab) {
            hoveredTab.deactivate(); // kill old hover effect if any
        }
        // Hovering the selected tab changes nothing, so its active look stays.
        if (tab != null && folder.getSelection() != tab) { // new hover on non-selected tab...
            TabContent state;
            if (!ControlUtils.isNull(state = stateOf(tab))) {
                state.hover();
                hoveredTab = state;
            }// remember which tab currently in hover state
        }
    }

    public void unhover() {
        if (!ControlUtils.isNull(hoveredTab) && stateOf(folder.getSelection()) != hoveredTab) {
            hoveredTab.deactivate(); // kill old hover effect if any, only if selected not same as hovered
        }
    }

    final TabContent stateOf(CTabItem tab) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        if (tab == null) return null;
        return itemStates.get(tab);
    }
}
