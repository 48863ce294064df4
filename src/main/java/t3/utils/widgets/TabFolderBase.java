/*
 * A CTabFolder that also lists, in order of adding, the controls of tabs made through its addTab
 * methods; each tab's dispose listener takes its control out again.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder that keeps the content controls of its tabs.
 */
public class TabFolderBase extends CTabFolder {

	private final List<Control> controls = new ArrayList<>();

	public TabFolderBase(Composite parent, boolean bordered) {
		super(parent, bordered ? SWT.BORDER : SWT.NONE);
	}

	/**
	 * The live list itself; tabs made by other means are not in it.
	 */
	public List<Control> controls() {
		return controls;
	}

	public CTabItem addTab(String text, Control control) {
		return addTabWithTooltip(text, null, control);
	}

	public CTabItem addTabWithTooltip(String text, String toolTip, Control control) {
		CTabItem item = new CTabItem(this, SWT.NONE);
		item.setText(text);
		item.setToolTipText(toolTip);
		item.setControl(control);
		controls.add(control);
		// remove works by equality, so only the first entry for that control goes.
		item.addDisposeListener(event -> controls.remove(control));
		return item;
	}
}
