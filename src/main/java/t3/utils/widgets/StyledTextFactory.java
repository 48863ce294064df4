/*
 * Creates a bordered StyledText that holds multiple lines, wraps them and scrolls vertically;
 * createWidget returns the same widget to generic callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class StyledTextFactory extends WidgetFactory {

	@Override
	public Widget createWidget(Composite parent) {
		return createStyledText(parent);
	}

	public StyledText createStyledText(Composite parent) {
		return new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
	}

}
