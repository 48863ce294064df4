/*
 * Fluent builder for one GridLayout: each setter writes a field and returns the builder, and build
 * returns that same layout, not a copy, so calls after build still change it.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

public final class LayoutBuilder {

	private final GridLayout layout = new GridLayout();

	private LayoutBuilder() {
	}

	public static LayoutBuilder create() {
		return new LayoutBuilder();
	}

	public static LayoutBuilder simple() {
		return create();
	}

	public static LayoutBuilder standard() {
		// Zero margins and zero spacing; create and simple keep GridLayout's own defaults.
		return create().margins(0, 0).spacing(0, 0);
	}

	public LayoutBuilder numColumns(int columns) {
		layout.numColumns = columns;
		return this;
	}

	public LayoutBuilder equalWidth(boolean equal) {
		layout.makeColumnsEqualWidth = equal;
		return this;
	}

	public LayoutBuilder spacing(int horizontal, int vertical) {
		layout.horizontalSpacing = horizontal;
		layout.verticalSpacing = vertical;
		return this;
	}

	public LayoutBuilder margins(int width, int height) {
		layout.marginWidth = width;
		layout.marginHeight = height;
		return this;
	}

	/**
	 * These margins add to marginWidth and marginHeight rather than replace them.
	 */
	public LayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
		layout.marginLeft = left;
		layout.marginRight = right;
		layout.marginTop = top;
		layout.marginBottom = bottom;
		return this;
	}

	public GridLayout build() {
		return layout;
	}
}
