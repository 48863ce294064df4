/*
 * Selection listener that hands one fixed Color to a callback each time the widget is selected, so
 * several widgets can share a callback with different colors.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

class ColorSelectionListener extends SelectionAdapter {

	final Consumer callback;
	final Color color;

	ColorSelectionListener(final Consumer callback, final Color color) {
		this.callback = callback;
		this.color = color;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		callback.accept(color);
	}
}
