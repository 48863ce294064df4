/*
 * Builds a Tree through the inherited buildTree helper with only the first flag true; createWidget
 * returns that same tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class SimpleTreeFactory extends WidgetFactory {

	@Override
	public Widget createWidget(Composite parent) {
		return createTree(parent);
	}

	public Tree createTree(Composite parent) {
		return buildTree(parent, true, false, false, false, false, false);
	}

}
