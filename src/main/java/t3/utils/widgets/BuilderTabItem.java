/*
 * A tab item that keeps its TabItemBuilder so setText can reach the owning folder and prefix the
 * label with the folder's padding whenever the tab has a registered state control.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class BuilderTabItem extends CTabItem {

    final TabItemBuilder builder;

    BuilderTabItem(TabItemBuilder builder, CTabFolder parent, int style, int index) {
        super(parent, style, index);
        this.builder = builder;
    }

    @Override
    public void setText(String string) {
        if (!ControlUtils.isNull(builder.owner.tabState.stateOf(this))) {
            super.setText(builder.owner.tabPadding + string);
        } else super.setText(string);
    }
}
