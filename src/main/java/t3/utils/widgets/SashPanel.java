package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Panels side by side or one above the other, split by a sash the user drags.
 */
public class SashPanel extends SashForm {

	public SashPanel(Composite parent, int style) {
		super(parent, style);
	}
}
