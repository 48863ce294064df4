/*
 * Collects options for one tab of a HoverTabFolder and creates it in build. Without a spinner it
 * makes a plain item; with one it makes a BuilderTabItem plus a spinning state control registered
 * in the folder's TabStateManager. Disposing the tab tears down that state control, the tab's
 * content control and the folder's entry for that control.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.SpinnerIcon;
import t3.utils.gui.TabContentFactory;

public class TabItemBuilder {
    final HoverTabFolder owner;
    private final String tabName;
    private final Composite control;
    private Object data;
    private String toolTip;
    private int index;
    private boolean closable, withSpinner, spinning;


    TabItemBuilder(final HoverTabFolder owner, final String tabName, final Composite control) {
        this.owner = owner;
        closable = withSpinner = spinning = false;
        this.tabName = tabName;
        this.control = control;
        // Defaults to appending after the tabs present when the builder is made; atIndex overrides
        // it.
        index = owner.getItemCount();
    }

    public TabItemBuilder withToolTip(final String toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TabItemBuilder closable() {
        this.closable = true;
        return this;
    }

    public TabItemBuilder withData(final Object data) {
        this.data = data;
        return this;
    }

    public TabItemBuilder atIndex(final int index) {
        this.index = index;
        return this;
    }

    public TabItemBuilder withSpinner(final boolean withSpinner) {
        this.withSpinner = withSpinner;
        this.spinning = withSpinner;
        return this;
    }

    public CTabItem build() {
        // Registered before the item exists; the dispose listener added below removes it again.
        owner.controls().add(control);
        CTabItem newItem;
        if (withSpinner) {
            newItem = new BuilderTabItem(this, owner, SWT.NONE, index);
            var state = TabContentFactory.create(owner, SWT.NULL, SpinnerIcon.Spinner16x16);
            newItem.addDisposeListener(event -> {
                state.dispose();
                newItem.getParent().layout(true, true);
                if (newItem.getControl() != null) {
                    newItem.getControl().dispose();
                }
            });
            state.startSpinner();
            // Must happen before setText below: BuilderTabItem.setText only adds the padding once
            // the tab has a registered state; registering also activates this state and
            // deactivates the others.
            owner.tabState.register(newItem, state);
        } else {
            newItem = ControlUtils.newTabItem(owner, SWT.NULL, index);
        }
        newItem.addDisposeListener(event -> owner.controls().remove(control));
        newItem.setText(tabName);
        if (toolTip != null)
            newItem.setToolTipText(toolTip);
        if (closable)
            newItem.setShowClose(true);
        if (data != null)
            newItem.setData(data);
        newItem.setControl(control);
        // Selects the first tab only when this is the first control the folder holds.
        if (owner.controls().size() == 1) {
            owner.setSelection(0);
        }
        return newItem;
    }
}
