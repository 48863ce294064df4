/*
 * Drives a HoverTabFolder in a real shell with synthetic SWT events to check the spinner overlay
 * kept for each tab in the folder's tabState field. The checks cover a colour that follows
 * selection and mouse hover, and unmarking, which removes the overlay and restores the title.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.gui.TabContent;

class HoverTabFolderTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	@Test
	void spinnerTabsFollowSelectionHoverAndUnmark() {
		HoverTabFolder folder = new HoverTabFolder(shell);
		// A spinner tab is expected to get leading spaces in its title, "       Query", to make
		// room for the overlay.
		CTabItem first = folder.newTab("Query", new Composite(folder, SWT.NONE)).withSpinner(true).build();
		CTabItem second = folder.newTab("Result", new Composite(folder, SWT.NONE)).withSpinner(true).closable().build();
		shell.setSize(600, 300);
		folder.setBounds(0, 0, 600, 300);
		shell.open();
		// A forced layout gives the tabs real bounds, which the overlay-position check and the
		// hover coordinates below depend on.
		folder.layout(true, true);

		TabContent firstState = folder.tabState.stateOf(first);
		TabContent secondState = folder.tabState.stateOf(second);
		assertNotNull(firstState);
		assertEquals("       Query", first.getText());
		// The tab built last is selected, so the second tab starts with the selection colour.
		assertEquals(look(SWT.COLOR_LIST_SELECTION), secondState.getForeground());
		assertEquals(look(SWT.COLOR_WIDGET_NORMAL_SHADOW), firstState.getForeground());
		Rectangle bounds = first.getBounds();
		assertTrue(firstState.getBounds().x > bounds.x && firstState.getBounds().x < bounds.x + bounds.width);

		folder.setSelection(first);
		// SWT's setSelection fires no Selection event, so the test sends one to drive the folder's
		// listener.
		folder.notifyListeners(SWT.Selection, new Event());
		assertEquals(look(SWT.COLOR_LIST_SELECTION), firstState.getForeground());
		assertEquals(look(SWT.COLOR_WIDGET_NORMAL_SHADOW), secondState.getForeground());

		Event move = new Event();
		// The centre of the second tab makes the move event land on it.
		move.x = second.getBounds().x + second.getBounds().width / 2;
		move.y = second.getBounds().y + second.getBounds().height / 2;
		folder.notifyListeners(SWT.MouseMove, move);
		assertEquals(look(SWT.COLOR_WIDGET_DARK_SHADOW), secondState.getForeground());
		folder.notifyListeners(SWT.MouseExit, new Event());
		assertEquals(look(SWT.COLOR_WIDGET_NORMAL_SHADOW), secondState.getForeground());
		assertEquals(look(SWT.COLOR_LIST_SELECTION), firstState.getForeground());

		// Unmarking disposes the overlay and removes the padding. The unmark of a tab without a
		// spinner, and the build of a new spinner tab after an unmark, must both go through
		// without error.
		folder.unmarkTab(first);
		assertTrue(firstState.isDisposed());
		assertEquals("Query", first.getText());
		CTabItem plain = folder.newTab("Plain", new Composite(folder, SWT.NONE)).withSpinner(false).build();
		assertEquals("Plain", plain.getText());
		folder.unmarkTab(plain);
		folder.newTab("Next", new Composite(folder, SWT.NONE)).withSpinner(true).build();
	}

	private Color look(int systemColor) {
		return display.getSystemColor(systemColor);
	}
}
