/*
 * GUI tests for the collection tab: each test resets settings files and the three seeded orders,
 * opens the window on shop.orders, opens a collection tab from the menu and waits until its first
 * results exist. Tests then drive widgets directly, setting texts, toggling the read-only lock and
 * firing Selection events, and queue dialog answers with answer before the action that opens the
 * dialog. After each test the window is closed, which also cancels the last answer still queued.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.gui.GuiTesting.connection;
import static t3.dataman.gui.GuiTesting.display;
import static t3.dataman.gui.GuiTesting.find;
import static t3.dataman.gui.GuiTesting.menu;
import static t3.dataman.gui.GuiTesting.spin;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.docsview.ResultViewType;
import t3.utils.prefs.AppSettings;

class CollectionTabTest {

    private final GuiTesting gui = new GuiTesting();
    private Shell window;
    private CollectionTab tab;

    @BeforeEach
    void openTab() throws Exception {
        GuiTesting.reset();
        window = GuiTesting.open("orders");
        menu(window, "Open collection tab");
        tab = find(window, CollectionTab.class).get(0);
        // The results are awaited by pumping the event loop, for at most the ten seconds spin
        // allows; before they load getResults() is null.
        spin(() -> tab.connectionHolder.getResults() != null);
    }

    @AfterEach
    void closeWindow() {
        gui.close(window);
    }

    /**
     * Fills the query bar's Text fields in widget order from the first; fields past the given
     * parts keep their text.
     */
    private void query(String... parts) {
        List<Text> bar = find(tab, Text.class);
        for (int i = 0; i < parts.length; i++) {
            bar.get(i).setText(parts[i]);
        }
        tab.runQuery();
    }

    /**
     * setSelection alone sends no event in SWT, so Selection is fired by hand for the tab to
     * react.
     */
    private void lock(boolean locked) {
        tab.readOnlyLockButton.setSelection(locked);
        tab.readOnlyLockButton.notifyListeners(SWT.Selection, null);
    }

    @Test
    void opensWithTheDocumentsAndRunsTheQueryBar() {
        assertEquals("shop.orders", tab.getTabItem().getText());
        assertEquals(3, tab.connectionHolder.getResults().size());
        // Status A matches ids 1 (qty 5) and 2 (qty 40); sorting qty descending puts 2 first, the
        // fourth field 1 then skips it, and the projection leaves _id and item of id 1 only.
        query("{status: 'A'}", "{item: 1}", "{qty: -1}", "1", "5");
        assertEquals(List.of(new Document("_id", 1).append("item", "pen")), tab.connectionHolder.getResults());
    }

    @Test
    void editsDocumentsUntilLockedAndAsksBeforeDroppingEdits() {
        query("{}", "{item: 1}");
        tab.openEditor(tab.connectionHolder.getResults().get(0));
        // The editor is taken as the last shell in Display.getShells().
        Shell editor = display.getShells()[display.getShells().length - 1];
        // The editor shows the whole stored document, status included, although the query
        // projected only item.
        assertTrue(find(editor, StyledText.class).get(0).getText().contains("status"));
        find(editor, StyledText.class).get(0).setText("{\"item\": \"quill\", \"qty\": 5}");
        find(editor, Button.class).get(0).notifyListeners(SWT.Selection, null);
        // The saved edit is checked in the database itself, not in the tab's results.
        assertEquals("quill", connection.getClient().getDatabase("shop").getCollection("orders").find().first().get("item"));
        lock(true);
        // Locking the tab read-only disables the open editor's save button.
        assertFalse(find(editor, Button.class).get(0).isEnabled());
        lock(false);
        // Leaves unsaved text in the editor so that closing the tab must ask first.
        find(editor, StyledText.class).get(0).setText("{}");
        // canClose opens the dialog and returns only after it is answered, so the answer is queued
        // beforehand to fire from the dialog's event loop.
        gui.answer(dialog -> { }, "Cancel Closing");
        assertFalse(tab.canClose(false));
        gui.answer(dialog -> { }, "Discard Unsaved Changes");
        assertTrue(tab.canClose(false));
    }

    @Test
    void theSessionBringsBackQueryViewEditorsAndLock() {
        // Only ids 2 (qty 40) and 3 (qty 9) have qty above 6, and the projection keeps _id and
        // qty.
        query("{qty: {$gt: 6}}", "{qty: 1}");
        tab.connectionHolder.setViewType(ResultViewType.JSON);
        tab.openEditor(tab.connectionHolder.getResults().get(0));
        lock(true);
        // Closing saves the session that the reopened window restores; reset deleted any earlier
        // Session.xml.
        window.close();
        window = GuiTesting.open("orders");
        tab = find(window, CollectionTab.class).get(0);
        // Waits for the restored results and the restored editor, which makes the main window and
        // the editor the two shells.
        spin(() -> tab.connectionHolder.getResults() != null && display.getShells().length == 2);
        assertEquals("{qty: {$gt: 6}}", find(tab, Text.class).get(0).getText());
        assertEquals(List.of(new Document("_id", 2).append("qty", 40), new Document("_id", 3).append("qty", 9)),
                tab.connectionHolder.getResults());
        assertEquals(ResultViewType.JSON, tab.connectionHolder.getViewType());
        assertTrue(tab.readOnlyLockButton.getSelection());
        // The columns follow the projected fields of the restored results.
        assertEquals(List.of("_id", "qty"), tab.connectionHolder.getColumns());
        // The restored tab is registered again for collection events on the window.
        assertTrue(AppWindow.getInstance().getCollectionListeners().contains(tab));
    }

    @Test
    void followsRenameAndRemoval() {
        // Types the new name into the rename dialog; the answer is queued before the menu action
        // opens it.
        gui.answer(dialog -> find(dialog, Text.class).get(0).setText("sales"), "OK");
        menu(window, "Rename collection");
        assertEquals("shop.sales", tab.getTabItem().getText());
        // Confirms the drop, after which the tab is left without results.
        gui.answer(dialog -> { }, "OK");
        menu(window, "Drop collection");
        assertNull(tab.connectionHolder.getResults());
    }

    @Test
    void preferencesStoreTheEditedSettingsAndTellTheListeners() {
        Set<String> heard = new CopyOnWriteArraySet<>();
        // Collects the keys of every setting that listeners are told has changed.
        AppSettings.getInstance().addChangeListener(heard::addAll);
        gui.answer(dialog -> {
            Combo view = find(dialog, Combo.class).get(0);
            // Index 1 of the first Combo must be JSON for the assertions below; select() fires no
            // event, so Selection is sent by hand.
            view.select(1);
            view.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }, "OK");
        menu(window, "Preferences");
        // Only the one setting that changed is reported.
        assertEquals(Set.of("resultViewType"), heard);
        assertEquals(ResultViewType.JSON, AppSettings.getInstance().getResultViewType());
        // Puts the stored view type back to TABLE, since reset leaves settings in place for later
        // tests.
        AppSettings.getInstance().store(java.util.Map.of("resultViewType", "TABLE"));
    }

    @Test
    void dataMaskingWritesAMaskedCopy() {
        menu(window, "Data masking");
        Shell masking = display.getShells()[display.getShells().length - 1];
        // Checks the first item of the masking dialog's tree before the first button runs the
        // masking.
        find(masking, Tree.class).get(0).getItem(0).setChecked(true);
        find(masking, Button.class).get(0).notifyListeners(SWT.Selection, null);
        // The copy orders_masked holds one document per seeded order, each item replaced by ***.
        assertEquals(List.of("***", "***", "***"), connection.getClient().getDatabase("shop").getCollection("orders_masked")
                .find().map(document -> document.getString("item")).into(new java.util.ArrayList<>()));
        // The second button closes the masking dialog.
        find(masking, Button.class).get(1).notifyListeners(SWT.Selection, null);
        assertTrue(masking.isDisposed());
    }
}
