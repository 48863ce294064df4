/*
 * A SashForm under its own type, adding nothing to it.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class SashPanel extends SashForm {

	public SashPanel(Composite parent, int style) {
		super(parent, style);
	}
}
