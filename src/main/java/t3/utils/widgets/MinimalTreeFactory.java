/*
 * Builds a Tree through the inherited buildTree helper with all six flags false; createWidget
 * returns that same tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class MinimalTreeFactory extends WidgetFactory{

	@Override
	public Widget createWidget(Composite parent) {
		return createTree(parent);
	}

	public Tree createTree(Composite parent) {
		return buildTree(parent, false, false, false, false, false, false);
	}

}
