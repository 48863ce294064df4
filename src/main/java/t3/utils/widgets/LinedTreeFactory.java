/*
 * Builds a Tree through the inherited buildTree helper with the first, fourth and fifth flags
 * true; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class LinedTreeFactory extends WidgetFactory{

	@Override
	public Widget createWidget(Composite parent) {
		return createTree(parent);
	}

	public Tree createTree(Composite parent) {
		return buildTree(parent, true, false, false, true, true, false);
	}

}
