/*
 * Creates a bordered Text that masks input, echoing the character 0x25CF on macOS and Windows and
 * an asterisk on other systems; createWidget returns the same widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import t3.utils.OsUtils;

class PasswordTextFactory extends WidgetFactory {

	@Override
	public Widget createWidget(Composite parent) {
		return createText(parent);
	}

	public Text createText(Composite parent) {
		final var echoChar = OsUtils.isMac() || OsUtils.isWindows() ? 0x25CF : '*';
		Text text = new Text(parent, SWT.BORDER);
		text.setEchoChar((char) echoChar);
		return text;
	}

}
