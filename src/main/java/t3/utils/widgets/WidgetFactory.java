/*
 * Each constant is a factory that makes one kind of widget with fixed style bits, and callers use
 * create, which only forwards to the subclass's createWidget. Trees are built through buildTree,
 * which sets the style bits at construction and the header and line visibility afterwards.
 * Toolbars are built through buildToolBar, which always adds SWT.FLAT.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Builds one kind of widget with fixed style bits; the constants are the factories callers use.
 */
public abstract class WidgetFactory {

	/**
	 * A drop-down the user can only pick from, not type into.
	 */
	public static final WidgetFactory COMBO = new WidgetFactory() {
		@Override
		public Widget createWidget(Composite parent) {
			return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		}
	};
	public static final WidgetFactory PLAIN_TOOLBAR = new PlainToolBarFactory();
	public static final WidgetFactory FLAT_TOOLBAR = new FlatToolBarFactory();
	public static final WidgetFactory WRAP_TOOLBAR = new WrapToolBarFactory();
	/**
	 * An alias for the same instance. It must stay below FLAT_TOOLBAR: static fields are set in
	 * order, so above it this would be null.
	 */
	public static final WidgetFactory TOOLBAR = FLAT_TOOLBAR;
	public static final WidgetFactory TEXT = new TextFactory();
	public static final WidgetFactory STYLED_TEXT = new StyledTextFactory();
	public static final WidgetFactory PASSWORD_TEXT = new PasswordTextFactory();
	public static final WidgetFactory ALL_FLAGS_TREE = new AllFlagsTreeFactory();
	public static final WidgetFactory BARE_FULL_TREE = new BareFullTreeFactory();
	public static final WidgetFactory BARE_TREE = new BareTreeFactory();
	public static final WidgetFactory BORDERED_TREE = new BorderedTreeFactory();
	public static final WidgetFactory CHECK_TREE = new CheckTreeFactory();
	public static final WidgetFactory FULL_LINED_TREE = new FullLinedTreeFactory();
	public static final WidgetFactory HEADER_PLAIN_TREE = new HeaderPlainTreeFactory();
	public static final WidgetFactory HEADER_SIMPLE_TREE = new HeaderSimpleTreeFactory();
	public static final WidgetFactory HEADER_TREE = new HeaderTreeFactory();
	public static final WidgetFactory INDENTED_TREE = new IndentedTreeFactory();
	public static final WidgetFactory LINED_TREE = new LinedTreeFactory();
	public static final WidgetFactory MINIMAL_TREE = new MinimalTreeFactory();
	public static final WidgetFactory NO_HEADER_LINED_TREE = new NoHeaderLinedTreeFactory();
	public static final WidgetFactory NO_HEADER_TREE = new NoHeaderTreeFactory();
	public static final WidgetFactory PLAIN_TREE = new PlainTreeFactory();
	public static final WidgetFactory REVERSED_FULL_TREE = new ReversedFullTreeFactory();
	public static final WidgetFactory REVERSED_PLAIN_TREE = new ReversedPlainTreeFactory();
	public static final WidgetFactory REVERSED_TREE = new ReversedTreeFactory();
	public static final WidgetFactory SIMPLE_TREE = new SimpleTreeFactory();

	public abstract Widget createWidget(Composite parent);

	public Widget create(Composite parent) {
		return createWidget(parent);
	}

	/**
	 * The flags in order: header visible, multiple selection, check boxes, lines visible, border,
	 * full-row selection.
	 */
	protected Tree buildTree(Composite parent, boolean headerVisible, boolean multi, boolean check,
			boolean linesVisible, boolean border, boolean fullSelection) {
		// Style bits have to be fixed when the Tree is made, so they are gathered first; header
		// and lines are setters and come after. Example: header and check alone give V_SCROLL |
		// H_SCROLL | SINGLE | CHECK, with headers shown and no lines.
		int style = SWT.V_SCROLL | SWT.H_SCROLL | (multi ? SWT.MULTI : SWT.SINGLE);
		if (check) style |= SWT.CHECK;
		if (border) style |= SWT.BORDER;
		if (fullSelection) style |= SWT.FULL_SELECTION;
		Tree tree = new Tree(parent, style);
		tree.setHeaderVisible(headerVisible);
		tree.setLinesVisible(linesVisible);
		return tree;
	}

	protected ToolBar buildToolBar(Composite parent, int style) {
		// FLAT is always added, so a toolbar made through this method always has it.
		return new ToolBar(parent, SWT.FLAT | style);
	}
}
