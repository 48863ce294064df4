/*
 * Makes TabContent controls from outside the package, since their constructor is package-private.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

public final class TabContentFactory {

    private TabContentFactory() {
    }

    public static TabContent create(Composite parent, int style, SpinnerIcon icon) {
        return new TabContent(parent, style, icon);
    }
}
