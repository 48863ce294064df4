/*
 * Builds a ToolBar through the inherited buildToolBar helper with SWT.NONE as its style;
 * createWidget returns that same toolbar.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

class PlainToolBarFactory extends WidgetFactory {
	
	@Override
	public Widget createWidget(Composite parent) {
		return createToolBar(parent);
	}
	
	public ToolBar createToolBar(Composite parent) {
		return buildToolBar(parent, SWT.NONE);
	}
	
}
