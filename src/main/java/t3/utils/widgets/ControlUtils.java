package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Small helpers shared by the widgets and the tabs.
 */
public final class ControlUtils {

	private ControlUtils() {
	}

	/**
	 * A disposed widget counts as null.
	 */
	public static boolean isNull(Object o) {
		return o == null || o instanceof Widget && ((Widget) o).isDisposed();
	}

	public static boolean bothNull(Object a, Object b) {
		return isNull(a) && isNull(b);
	}

	public static CTabItem newTabItem(CTabFolder folder, int style, int index) {
		return new CTabItem(folder, style, index);
	}
}
