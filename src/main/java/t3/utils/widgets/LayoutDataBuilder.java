/*
 * Fluent builder for one GridData, working the same way: setters fill its fields and build returns
 * that same object.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public final class LayoutDataBuilder {

	private final GridData data = new GridData();

	private LayoutDataBuilder() {
	}

	public static LayoutDataBuilder create() {
		return new LayoutDataBuilder();
	}

	public static LayoutDataBuilder fill() {
		// Fills the cell both ways, but the cell only grows when grab is also set.
		return create().align(SWT.FILL, SWT.FILL);
	}

	public LayoutDataBuilder align(int horizontal, int vertical) {
		data.horizontalAlignment = horizontal;
		data.verticalAlignment = vertical;
		return this;
	}

	public LayoutDataBuilder grab(boolean horizontal, boolean vertical) {
		data.grabExcessHorizontalSpace = horizontal;
		data.grabExcessVerticalSpace = vertical;
		return this;
	}

	public LayoutDataBuilder span(int columns, int rows) {
		data.horizontalSpan = columns;
		data.verticalSpan = rows;
		return this;
	}

	public GridData build() {
		return data;
	}
}
