package t3.dataman.gui.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import t3.dataman.gui.AppWindow;
import t3.dataman.gui.storage.BookmarkStore;
import t3.stubs.MongoStandIn;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ExportConfig;
import t3.utils.export.ExportOptions;
import t3.utils.prefs.AppSettings;

class SqlQueryTabTest {

	private static final Display display = Display.getDefault();
	private static MongoServer server;
	private static String uri;
	private final List<String> messages = new ArrayList<>();
	private SqlQueryTab tab;
	private Runnable pending;

	@BeforeAll
	static void startServer() {
		server = new MongoServer(new MongoStandIn());
		uri = server.bindAndGetConnectionString();
	}

	@AfterAll
	static void stopServer() {
		server.shutdownNow();
	}

	@BeforeEach
	void openWindow() throws Exception {
		for (String store : List.of("Session", "Bookmarks", "History", "SqlTab")) {
			Files.deleteIfExists(AppSettings.home().resolve(store + ".xml"));
		}
		var orders = ConnectionManager.getInstance().register(new ConnectionInfo(uri, uri)).getClient()
				.getDatabase("shop").getCollection("orders");
		orders.drop();
		orders.insertMany(List.of(Document.parse("{_id: 1, item: 'pen', qty: 5, status: 'A'}"),
				Document.parse("{_id: 2, item: 'ink', qty: 40, status: 'A'}"), Document.parse("{_id: 3, item: 'pad', qty: 9, status: 'D'}")));
		tab = open();
	}

	@AfterEach
	void closeWindow() {
		if (pending != null) {
			display.timerExec(-1, pending);
		}
		if (!tab.isDisposed()) {
			tab.getShell().close();
		}
	}

	private SqlQueryTab open() {
		AppWindow.open(uri, "shop", "orders");
		return find(display.getShells()[display.getShells().length - 1], SqlQueryTab.class).get(0);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	/**
	 * On the next dialog: runs the step, keeps the texts of its labels and presses the button.
	 */
	private void answer(Consumer<Shell> step, String button) {
		display.timerExec(50, pending = new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(shell -> shell.getData() instanceof Window)
						.reduce((first, last) -> last).orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
					return;
				}
				find(dialog, Label.class).forEach(label -> messages.add(label.getText()));
				step.accept(dialog);
				find(dialog, Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().get()
						.notifyListeners(SWT.Selection, null);
			}
		});
	}

	private static void spin(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	private void run(String sql) {
		tab.sqlText.setText(sql);
		tab.sqlText.setCaretOffset(0);
		tab.runStatement();
	}

	private String code() {
		return find(tab.codePanel, StyledText.class).get(0).getText();
	}

	@Test
	void opensOnTheNamespaceAndBracketsOtherNames() throws Exception {
		assertEquals("SQL: shop.orders", tab.getTabItem().getText());
		assertEquals("select *\nfrom orders;\n", tab.sqlText.getText());
		assertEquals("orders", tab.getConnectionPanel().getCollection());
		tab.getShell().close();
		Files.delete(AppSettings.home().resolve("Session.xml"));
		AppWindow.open(uri, "shop", "my coll");
		tab = find(display.getShells()[display.getShells().length - 1], SqlQueryTab.class).get(0);
		assertEquals("select *\nfrom [my coll];\n", tab.sqlText.getText());
	}

	@Test
	void runsFindsAndAggregationsAndKeepsHistory() {
		run("select item from orders where qty > 6 order by qty desc");
		assertEquals(List.of(new Document("_id", 2).append("item", "ink"), new Document("_id", 3).append("item", "pad")),
				tab.getActiveDocs().getResults());
		assertTrue(code().endsWith("db.getCollection(\"orders\").find({\"qty\": {\"$gt\": 6}}, {\"item\": 1}).sort({\"qty\": -1})"));

		run("select status, count(*) as n from orders group by status order by status");
		spin(() -> tab.getActiveDocs() != null && tab.getActiveDocs().getResults() != null);
		assertEquals(List.of(new Document("status", "A").append("n", 2), new Document("status", "D").append("n", 1)),
				tab.getActiveDocs().getResults());
		String status = find((Composite) tab.getActiveDocs(), Label.class).stream().map(Label::getText)
				.filter(text -> text.startsWith("Started")).findFirst().get();
		assertTrue(status.contains("Duration") && status.contains("Ended"), status);
		ToolItem java = find(tab.codePanel, org.eclipse.swt.widgets.ToolBar.class).get(0).getItem(1);
		java.setSelection(true);
		java.notifyListeners(SWT.Selection, null);
		assertTrue(code().contains("collection.aggregate(List.of(Document.parse(\"{\\\"$group\\\""), code());
		assertEquals(2, SqlQueryHistory.getInstance().getItems().size());
	}

	@Test
	void aStatementNamingAnotherCollectionRetargetsTheTab() {
		run("select * from customers");
		assertEquals("SQL: shop.customers", tab.getTabItem().getText());
		assertEquals("customers", tab.getConnectionPanel().getCollection());
	}

	@Test
	void parseErrorsAndTwoSelectedStatementsAreRefused() {
		answer(dialog -> { }, "OK");
		run("select * from orders;\nselect from where;");
		assertEquals(22, tab.sqlText.getCaretOffset());
		tab.sqlText.setSelection(0, 30);
		answer(dialog -> { }, "OK");
		tab.runStatement();
		assertTrue(messages.stream().anyMatch(text -> text.contains("Selected text must contain a single SQL query.")), messages.toString());
	}

	@Test
	void explainShowsTheServersPlan() {
		tab.explainStatement();
		assertEquals("Explain", tab.resultsFolder.getSelection().getText());
		Tree tree = find(tab.explainPanel, Tree.class).get(0);
		assertEquals("queryPlanner", tree.getItem(0).getText(0));
	}

	@Test
	void newScriptAsksBeforeDroppingChanges() {
		tab.sqlText.setText("select qty from orders");
		answer(dialog -> { }, "Cancel");
		tab.newScript();
		assertEquals("select qty from orders", tab.sqlText.getText());
		answer(dialog -> { }, "Discard");
		tab.newScript();
		assertEquals("", tab.sqlText.getText());
		assertFalse(tab.isDirty());
	}

	@Test
	void savedQueriesAreSavedUpdatedAndLoaded() {
		answer(dialog -> {
			find(dialog, Text.class).get(0).setText("big");
			find(dialog, org.eclipse.swt.widgets.Combo.class).get(0).setText("stock");
		}, "OK");
		tab.saveQuery();
		assertEquals("stock / big", tab.getTabItem().getText());
		tab.sqlText.setText("select * from orders where qty > 6");
		assertEquals("stock / big*", tab.getTabItem().getText());
		tab.saveQuery();
		assertEquals("select * from orders where qty > 6", BookmarkStore.INSTANCE.find("stock", "big").getSource());
		assertEquals(1, BookmarkStore.INSTANCE.getItems().size());
		tab.sqlText.setText("");
		tab.setDirty(false);
		answer(dialog -> { }, "Open");
		tab.loadQuery();
		assertEquals("select * from orders where qty > 6", tab.sqlText.getText());
		assertEquals("stock / big", tab.getTabItem().getText());
	}

	@Test
	void filesAndExportsAreWritten() throws Exception {
		Path file = Files.createTempFile("query", ".sql");
		Files.writeString(file, "select *\r\nfrom orders");
		tab.setFileLoaded(true);
		tab.loadScript(file.toString(), Files.readString(file));
		assertEquals("select *\nfrom orders", tab.sqlText.getText());
		tab.sqlText.append(";");
		assertEquals(file.getFileName() + "*", tab.getTabItem().getText());
		AppWindow.getInstance().saveFile(tab);
		assertEquals("select *\nfrom orders;", Files.readString(file));
		assertEquals(file.getFileName().toString(), tab.getTabItem().getText());

		Path export = file.resolveSibling(file.getFileName() + ".json");
		tab.runStatement();
		tab.export(new ExportConfig(export.toString(), new ExportOptions("UTF-8", true)));
		assertEquals(3, Document.parse("{a: " + Files.readString(export) + "}").getList("a", Document.class).size());
	}

	@Test
	void theSessionBringsTheTabBack() {
		tab.sqlText.setText("select qty from orders");
		tab.resultsFolder.setSelection(2);
		answer(dialog -> { }, "OK");
		tab.getShell().close();
		tab = open();
		assertEquals("select qty from orders", tab.sqlText.getText());
		assertEquals(2, tab.resultsFolder.getSelectionIndex());
		assertEquals("orders", tab.getCollectionName());
		assertTrue(tab.isDirty());
	}

	@Test
	void resultsTabsStepWithPageKeysWhileFocused() {
		tab.focusArea = t3.utils.gui.FocusArea.RESULTS_TAB;
		find(tab.resultsFolder, org.eclipse.swt.widgets.Table.class).get(0).traverse(SWT.TRAVERSE_PAGE_NEXT);
		assertEquals(1, tab.resultsFolder.getSelectionIndex());
	}
}
