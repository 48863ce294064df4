/*
 * Small SWT helpers used by the widgets, most of them guarded by isNull, which treats a disposed
 * widget like null so callers need no separate dispose check. The two UI-thread runners check
 * disposal before posting and again inside the posted runnable, because the widget can be disposed
 * in between.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

public final class ControlUtils {

	private ControlUtils() {
	}

	/**
	 * A disposed widget counts as null.
	 */
	public static boolean isNull(Object o) {
		// && binds tighter than ||, so the cast runs only on a non-null Widget.
		return o == null || o instanceof Widget && ((Widget) o).isDisposed();
	}

	public static CTabItem newTabItem(CTabFolder folder, int style, int index) {
		return new CTabItem(folder, style, index);
	}

	/**
	 * Runs the action on the UI thread and waits for it, unless the widget is gone.
	 */
	public static void execOnUi(Widget widget, Runnable action) {
		if (!isNull(widget)) {
			// syncExec blocks the calling thread until the runnable is done; called from the UI
			// thread itself, it runs at once.
			widget.getDisplay().syncExec(() -> {
				if (!widget.isDisposed()) {
					action.run();
				}
			});
		}
	}

	/**
	 * Runs the action on a later turn of the UI thread, unless the widget is gone by then.
	 */
	public static void execOnUiLater(Widget widget, Runnable action) {
		if (!isNull(widget)) {
			widget.getDisplay().asyncExec(() -> {
				if (!widget.isDisposed()) {
					action.run();
				}
			});
		}
	}

	/**
	 * The children take the composite's background.
	 */
	public static void applyTheme(Composite composite) {
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	/**
	 * Pixels at 96 dpi in the display's pixels.
	 */
	public static int scale(int pixels) {
		// Example: 20 at 144 dpi gives 20 * 144 / 96 = 30. Multiplying first keeps the integer
		// division from dropping the fraction early, and only the horizontal DPI is used.
		return pixels * Display.getDefault().getDPI().x / 96;
	}

	public static void addSpacer(ToolBar toolbar, int width) {
		new ToolItem(toolbar, SWT.SEPARATOR).setWidth(scale(width));
	}

	public static void addSeparator(ToolBar toolbar) {
		new ToolItem(toolbar, SWT.SEPARATOR);
	}

	/**
	 * The menu goes away with the control.
	 */
	public static void attachMenu(Control control, Menu menu) {
		control.addDisposeListener(event -> menu.dispose());
	}

	public static void paintBorder(GC gc, Composite composite) {
		Rectangle area = composite.getClientArea();
		gc.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		// Width and height minus one keep the right and bottom edges inside the client area.
		gc.drawRectangle(0, 0, area.width - 1, area.height - 1);
	}

	/**
	 * The tab item that shows the control, or null.
	 */
	public static CTabItem findTabItem(Control control) {
		// Only a direct CTabFolder parent is searched; a control nested deeper gives null.
		if (control.getParent() instanceof CTabFolder folder) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() == control) {
					return item;
				}
			}
		}
		return null;
	}

	public static void styleTabFolder(CTabFolder folder) {
		folder.setSelectionBackground(folder.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}
}
