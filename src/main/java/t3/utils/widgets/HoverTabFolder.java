/*
 * Tab folder whose spinner tabs carry a small state control drawn over the start of the label. The
 * constructor wires selection, mouse-exit, mouse-move and resize listeners that feed a shared
 * TabStateManager or trigger layout, newTab hands out builders, and layout re-places every state
 * control after the tabs move.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class HoverTabFolder extends TabFolderBase {

    /**
     * The prefix BuilderTabItem.setText adds for the state control; unmarkTab strips it.
     */
    final String tabPadding = "       ";
    final TabStateManager tabState = new TabStateManager(this);

    public HoverTabFolder(final Composite parent) {
        super(parent, true);
        // Passing this folder as both owner and source makes its own events update its own state
        // manager.
        addSelectionListener(createSelectionListener(this));
        addMouseTrackListener(createMouseTrackListener());
        addMouseMoveListener(createMouseMoveListener(this));
        addListener(SWT.Resize, createResizeListener(this));

    }

    public TabItemBuilder newTab(String tabName, Composite control) {
        return new TabItemBuilder(this, tabName, control);
    }

    @Override
    public void layout(boolean changed, boolean all) {
        super.layout(changed, all);
        Arrays.stream(this.getItems()).forEach(tab -> {
            if (!ControlUtils.isNull(tab)) {
                var state = tabState.stateOf(tab);
                if (!ControlUtils.isNull(state)) {
                    // Centres the control vertically and uses the same inset from the left edge;
                    // e.g. tab height 25 and control height 16 give (25-16)/2 = 4 with integer
                    // division, so it sits at (x+4, y+4).
                    var difference = (tab.getBounds().height - state.getBounds().height) / 2;
                    var spinnerX = tab.getBounds().x + difference;
                    var spinnerY = tab.getBounds().y + difference;
                    state.setLocation(spinnerX, spinnerY);
                }
            }
        });
    }

    public void unmarkTab(CTabItem tab) {
        var state = tabState.stateOf(tab);
        if (!ControlUtils.isNull(state)) {
            state.dispose();
            // replaceFirst treats the padding as a regex, which matches literally here because it
            // is only spaces.
            tab.setText(tab.getText().replaceFirst(tabPadding, ""));
            // Relayout so the remaining state controls follow their tabs' new bounds.
            layout(true, true);
        }
    }

    public SelectionAdapter createSelectionListener(HoverTabFolder sourceFolder) {
        return new TabSelectionListener(this, sourceFolder);
    }

    public MouseTrackAdapter createMouseTrackListener() {
        return new TabMouseExitListener(this);
    }

    public MouseMoveListener createMouseMoveListener(HoverTabFolder sourceFolder) {
        return new TabMouseMoveListener(this, sourceFolder);
    }

    public Listener createResizeListener(HoverTabFolder sourceFolder) {
        return new TabResizeListener(this, sourceFolder);
    }

}
