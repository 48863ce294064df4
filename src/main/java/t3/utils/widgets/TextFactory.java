/*
 * Creates a Text that holds multiple lines, wraps them, scrolls vertically and has a border;
 * createWidget returns it to generic callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class TextFactory extends WidgetFactory {

	@Override
	public Widget createWidget(Composite parent) {
		return createText(parent);
	}

	public Text createText(Composite parent) {
		return new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
	}

}
