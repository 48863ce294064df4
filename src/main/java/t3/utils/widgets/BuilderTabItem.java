package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.gui.TabContent;

class BuilderTabItem extends CTabItem {

    final TabItemBuilder builder;

    BuilderTabItem(TabItemBuilder builder, CTabFolder parent, int style, int index) {
        super(parent, style, index);
        this.builder = builder;
    }

    @Override
    public void setText(String string) {
        TabContent state;
        if (!ControlUtils.isNull(state = builder.owner.tabState.stateOf(this))) {
            // Seven spaces, matching HoverTabFolder.tabPadding, leave room for the state control
            // laid out at the tab's left edge.
            super.setText("       " + string);
        } else super.setText(string);
    }
}
