/*
 * GUI tests for the SQL tab, each on freshly reset data with the window opened on shop.orders,
 * using the first SqlQueryTab found in it. Statements run through a helper that sets the editor
 * text, puts the caret at offset 0 and calls runStatement; the caret or selection decides what
 * runs. Dialogs the tab opens are answered by answers queued beforehand, and the shell is closed
 * after each test.
 */
package t3.dataman.gui.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.gui.GuiTesting.find;
import static t3.dataman.gui.GuiTesting.spin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.GuiTesting;
import t3.dataman.gui.storage.BookmarkStore;
import t3.utils.export.ExportConfig;
import t3.utils.export.ExportOptions;
import t3.utils.gui.FocusArea;
import t3.utils.prefs.AppSettings;
import t3.utils.widgets.ProgressPanel;

class SqlQueryTabTest {

	private final GuiTesting gui = new GuiTesting();
	private SqlQueryTab tab;

	@BeforeEach
	void openWindow() throws Exception {
		GuiTesting.reset();
		tab = open();
	}

	@AfterEach
	void closeWindow() {
		gui.close(tab.getShell());
	}

	/**
	 * The window opened on orders already holds an SQL tab; the first one found is used.
	 */
	private static SqlQueryTab open() {
		return find(GuiTesting.open("orders"), SqlQueryTab.class).get(0);
	}

	private void run(String sql) {
		tab.sqlText.setText(sql);
		tab.sqlText.setCaretOffset(0);
		tab.runStatement();
	}

	/**
	 * Text of the first StyledText in the code panel, which shows the query code generated from
	 * the SQL.
	 */
	private String code() {
		return find(tab.codePanel, StyledText.class).get(0).getText();
	}

	@Test
	void opensOnTheNamespaceAndBracketsOtherNames() throws Exception {
		assertEquals("SQL: shop.orders", tab.getTabItem().getText());
		// A new tab starts with a select of the whole collection, on two lines ending in a
		// newline.
		assertEquals("select *\nfrom orders;\n", tab.sqlText.getText());
		assertEquals("orders", tab.getConnectionPanel().getCollection());
		// The shell title ends with the namespace after " - ".
		assertEquals("Back end - shop.orders", tab.getShell().getText());
		tab.getShell().close();
		// Without the saved session the reopened window does not bring back the orders tab, so its
		// SQL tab is made for "my coll".
		Files.delete(AppSettings.home().resolve("Session.xml"));
		tab = find(GuiTesting.open("my coll"), SqlQueryTab.class).get(0);
		// A collection name with a space is put in square brackets in the generated SQL.
		assertEquals("select *\nfrom [my coll];\n", tab.sqlText.getText());
	}

	@Test
	void runsFindsAndAggregationsAndKeepsHistory() {
		run("select item from orders where qty > 6 order by qty desc");
		// Only ids 2 (qty 40) and 3 (qty 9) pass qty > 6, descending qty puts 2 first, and _id
		// comes back with item though only item was selected.
		assertEquals(List.of(new Document("_id", 2).append("item", "ink"), new Document("_id", 3).append("item", "pad")),
				tab.getActiveDocs().getResults());
		// WHERE becomes $gt, the column list a projection, and ORDER BY DESC a sort of -1.
		assertTrue(code().endsWith("db.getCollection(\"orders\").find({\"qty\": {\"$gt\": 6}}, {\"item\": 1}).sort({\"qty\": -1})"));

		run("select status, count(*) as n from orders group by status order by status");
		// Events are pumped until the active result view and its results exist before the grouped
		// counts are read.
		spin(() -> tab.getActiveDocs() != null && tab.getActiveDocs().getResults() != null);
		// Status A covers ids 1 and 2 and status D only id 3, giving counts 2 and 1.
		assertEquals(List.of(new Document("status", "A").append("n", 2), new Document("status", "D").append("n", 1)),
				tab.getActiveDocs().getResults());
		String status = find((Composite) tab.getActiveDocs(), Label.class).stream().map(Label::getText)
				.filter(text -> text.startsWith("Started")).findFirst().get();
		// The status label starting with "Started" must also report the duration and the end.
		assertTrue(status.contains("Duration") && status.contains("Ended"), status);
		// The second item of the code panel's first ToolBar switches the code to Java; its
		// selection is set and Selection fired by hand, as setSelection sends no event.
		ToolItem java = find(tab.codePanel, ToolBar.class).get(0).getItem(1);
		java.setSelection(true);
		java.notifyListeners(SWT.Selection, null);
		assertTrue(code().contains("collection.aggregate(List.of(Document.parse(\"{\\\"$group\\\""), code());
		// Two statements have run since reset deleted History.xml, so history holds two entries.
		assertEquals(2, SqlQueryHistory.getInstance().getItems().size());
		run("select * from customers");
		// Running a query on another collection retargets the tab: its title and connection panel
		// follow customers.
		assertEquals("SQL: shop.customers", tab.getTabItem().getText());
		assertEquals("customers", tab.getConnectionPanel().getCollection());
		run("select status, count(*) from orders group by status");
		run("select item from orders");
		// After two runs back to back the test waits until exactly one ProgressPanel is left, then
		// expects the result view to be visible.
		spin(() -> find(tab, ProgressPanel.class).size() == 1);
		assertTrue(((Composite) tab.getActiveDocs()).getVisible());
	}

	@Test
	void parseErrorsAndTwoSelectedStatementsAreRefused() {
		// Answers the error dialog that the unparsable second statement raises.
		gui.answer(dialog -> { }, "OK");
		run("select * from orders;\nselect from where;");
		// Offset 22 is the start of "select from where;", after the 21 characters and newline of
		// the first statement: the parse error moves the caret to the failing statement.
		assertEquals(22, tab.sqlText.getCaretOffset());
		// Characters 0 to 30 span the first statement and part of the second, a selection the tab
		// refuses.
		tab.sqlText.setSelection(0, 30);
		gui.answer(dialog -> { }, "OK");
		tab.runStatement();
		// The refusal text is found among the labels that answer recorded.
		assertTrue(gui.messages.stream().anyMatch(text -> text.contains("Selected text must contain a single SQL query.")), gui.messages.toString());
	}

	@Test
	void explainShowsTheServersPlan() {
		// With nothing run before, the tab's starting statement is explained, and the results
		// folder switches to its Explain tab.
		tab.explainStatement();
		assertEquals("Explain", tab.resultsFolder.getSelection().getText());
		Tree tree = find(tab.explainPanel, Tree.class).get(0);
		assertEquals("queryPlanner", tree.getItem(0).getText(0));
	}

	@Test
	void newScriptAsksBeforeDroppingChanges() {
		tab.sqlText.setText("select qty from orders");
		// Cancel keeps the edited text; Discard then clears it and resets the dirty state.
		gui.answer(dialog -> { }, "Cancel");
		tab.newScript();
		assertEquals("select qty from orders", tab.sqlText.getText());
		gui.answer(dialog -> { }, "Discard");
		tab.newScript();
		assertEquals("", tab.sqlText.getText());
		assertFalse(tab.isDirty());
	}

	@Test
	void savedQueriesAreSavedUpdatedAndLoaded() {
		// The save dialog's first two fields get "big" and "stock", and the tab title then reads
		// "stock / big".
		gui.answer(dialog -> {
			find(dialog, Text.class).get(0).setText("big");
			find(dialog, Text.class).get(1).setText("stock");
		}, "OK");
		tab.saveQuery();
		assertEquals("stock / big", tab.getTabItem().getText());
		tab.sqlText.setText("select * from orders where qty > 6");
		// Editing a named query marks its title with a trailing *.
		assertEquals("stock / big*", tab.getTabItem().getText());
		// No answer is queued for this second save, so it has to finish without a dialog, updating
		// the one stored query in place.
		tab.saveQuery();
		assertEquals("select * from orders where qty > 6", BookmarkStore.INSTANCE.find("stock", "big").getSource());
		assertEquals(1, BookmarkStore.INSTANCE.getItems().size());
		tab.sqlText.setText("");
		tab.setDirty(false);
		// The store holds a single query, the one that Open loads.
		gui.answer(dialog -> { }, "Open");
		tab.loadQuery();
		assertEquals("select * from orders where qty > 6", tab.sqlText.getText());
		assertEquals("stock / big", tab.getTabItem().getText());
	}

	@Test
	void filesAndExportsAreWritten(@TempDir Path folder) throws Exception {
		Path file = folder.resolve("query.sql");
		// The file has CRLF line ends, which loading turns into \n, as the next assertion expects.
		Files.writeString(file, "select *\r\nfrom orders");
		tab.setFileLoaded(true);
		tab.loadScript(file.toString(), Files.readString(file));
		assertEquals("select *\nfrom orders", tab.sqlText.getText());
		tab.sqlText.append(";");
		// An edit shows as the file name followed by *.
		assertEquals(file.getFileName() + "*", tab.getTabItem().getText());
		AppWindow.getInstance().saveFile(tab);
		// Saving writes the editor's \n line ends, not the file's CRLF, and drops the *.
		assertEquals("select *\nfrom orders;", Files.readString(file));
		assertEquals(file.getFileName().toString(), tab.getTabItem().getText());

		Path export = file.resolveSibling(file.getFileName() + ".json");
		tab.runStatement();
		// Running the statement leaves the file clean.
		assertEquals(file.getFileName().toString(), tab.getTabItem().getText());
		tab.export(new ExportConfig(export.toString(), new ExportOptions("UTF-8", true)));
		// The export is a JSON array; wrapping it as {a: ...} lets Document.parse read it to count
		// the three orders.
		assertEquals(3, Document.parse("{a: " + Files.readString(export) + "}").getList("a", Document.class).size());
	}

	@Test
	void theSessionBringsTheTabBack() {
		// Unsaved text, the third results tab and the auto-suggest setting are changed before
		// closing so the session has them to restore.
		tab.sqlText.setText("select qty from orders");
		tab.resultsFolder.setSelection(2);
		Link toggle = find(tab, Link.class).get(0);
		// The first Link in the tab toggles auto-suggest, which is stored in AppSettings.
		toggle.notifyListeners(SWT.Selection, null);
		assertFalse(AppSettings.getInstance().isShowAutomaticProposals());
		tab.getShell().close();
		tab = open();
		assertEquals("select qty from orders", tab.sqlText.getText());
		assertEquals(2, tab.resultsFolder.getSelectionIndex());
		assertEquals("orders", tab.getCollectionName());
		// The restored tab still counts as dirty, since its text was never saved.
		assertTrue(tab.isDirty());
		toggle = find(tab, Link.class).get(0);
		assertEquals("Auto-suggest: <a>off</a>", toggle.getText());
		// Switches auto-suggest back on, since settings outlive this test.
		toggle.notifyListeners(SWT.Selection, null);
	}

	@Test
	void resultsTabsStepWithPageKeysWhileFocused() {
		// Page keys step the results tabs only while focusArea says the results tab has focus.
		tab.focusArea = FocusArea.RESULTS_TAB;
		// TRAVERSE_PAGE_NEXT on the first Table moves the folder from tab 0 to tab 1.
		find(tab.resultsFolder, Table.class).get(0).traverse(SWT.TRAVERSE_PAGE_NEXT);
		assertEquals(1, tab.resultsFolder.getSelectionIndex());
	}
}
