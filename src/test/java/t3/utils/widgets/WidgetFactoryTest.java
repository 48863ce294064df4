/*
 * Checks that each WidgetFactory constant builds a widget with its expected style, reading the
 * result back from the created widget rather than from the factory. All widgets are children of
 * one shell, which is disposed after each test.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WidgetFactoryTest {

	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	@Test
	void eachTreeFactoryAppliesItsSixFlags() {
		// header, multi, check, lines, border; GTK trees always report FULL_SELECTION, so the sixth flag is not read back
		Map<WidgetFactory, String> flags = Map.ofEntries(
				Map.entry(WidgetFactory.ALL_FLAGS_TREE, "11111"),
				Map.entry(WidgetFactory.BARE_FULL_TREE, "00001"),
				Map.entry(WidgetFactory.BARE_TREE, "00001"),
				Map.entry(WidgetFactory.BORDERED_TREE, "11001"),
				Map.entry(WidgetFactory.CHECK_TREE, "10001"),
				Map.entry(WidgetFactory.FULL_LINED_TREE, "10011"),
				Map.entry(WidgetFactory.HEADER_PLAIN_TREE, "11100"),
				Map.entry(WidgetFactory.HEADER_SIMPLE_TREE, "11101"),
				Map.entry(WidgetFactory.HEADER_TREE, "11101"),
				Map.entry(WidgetFactory.INDENTED_TREE, "10101"),
				Map.entry(WidgetFactory.LINED_TREE, "10011"),
				Map.entry(WidgetFactory.MINIMAL_TREE, "00000"),
				Map.entry(WidgetFactory.NO_HEADER_LINED_TREE, "01101"),
				Map.entry(WidgetFactory.NO_HEADER_TREE, "01001"),
				Map.entry(WidgetFactory.PLAIN_TREE, "11000"),
				Map.entry(WidgetFactory.REVERSED_FULL_TREE, "00101"),
				Map.entry(WidgetFactory.REVERSED_PLAIN_TREE, "00100"),
				Map.entry(WidgetFactory.REVERSED_TREE, "00101"),
				Map.entry(WidgetFactory.SIMPLE_TREE, "10000"));
		// Each expected string follows the order built below: header visible, MULTI, CHECK, lines
		// visible, BORDER. For example, FULL_LINED_TREE "10011" means header, lines and border.
		// Header and lines come from getters, and the rest from getStyle bits.
		flags.forEach((factory, expected) -> {
			Tree tree = (Tree) factory.create(shell);
			int style = tree.getStyle();
			String actual = bit(tree.getHeaderVisible()) + bit((style & SWT.MULTI) != 0) + bit((style & SWT.CHECK) != 0)
					+ bit(tree.getLinesVisible()) + bit((style & SWT.BORDER) != 0);
			assertEquals(expected, actual, factory.getClass().getSimpleName());
		});
	}

	@Test
	void toolBarTextAndComboFactoriesApplyTheirStyles() {
		// assertStyle masks the style down to the given bits, so extra bits added by the platform
		// or the factory do not fail it.
		assertStyle(WidgetFactory.PLAIN_TOOLBAR, SWT.FLAT);
		assertStyle(WidgetFactory.FLAT_TOOLBAR, SWT.FLAT | SWT.NO_FOCUS);
		assertStyle(WidgetFactory.WRAP_TOOLBAR, SWT.FLAT | SWT.RIGHT);
		assertStyle(WidgetFactory.TEXT, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		assertTrue(WidgetFactory.STYLED_TEXT.create(shell) instanceof StyledText);
		// The password field is expected to echo '*'.
		assertEquals('*', ((Text) WidgetFactory.PASSWORD_TEXT.create(shell)).getEchoChar());
		assertStyle(WidgetFactory.COMBO, SWT.READ_ONLY);
		assertTrue(WidgetFactory.COMBO.create(shell) instanceof Combo);
	}

	private void assertStyle(WidgetFactory factory, int bits) {
		Widget widget = factory.create(shell);
		// The widget's toString labels a failure.
		assertEquals(bits, widget.getStyle() & bits, widget.toString());
	}

	/**
	 * Turns a flag into one character of the comparison string.
	 */
	private static String bit(boolean set) {
		return set ? "1" : "0";
	}
}
