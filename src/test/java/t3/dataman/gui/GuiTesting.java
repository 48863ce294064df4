/*
 * Shared helpers for the GUI tests: one Display, a MongoServer started once and registered as a
 * connection, and static functions that reseed data, open the window, and find or fire widgets.
 * Instance state pairs answer with close: answer queues a timer that waits for the next JFace
 * dialog, records its labels and presses a named button, while close cancels that timer before
 * closing the window. spin pumps events until a condition holds, so tests can wait for work the
 * window finishes later.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.prefs.AppSettings;

/** The window on a fresh stand-in and settings folder, and ways to drive it and its dialogs. */
public class GuiTesting {

    public static final Display display = Display.getDefault();
    /**
     * Bound once when the class loads and shared by every test; reset only reseeds its data.
     */
    public static final String uri = new MongoServer(new MongoStandIn()).bindAndGetConnectionString();
    public static final Connection connection = ConnectionManager.getInstance().register(new ConnectionInfo(uri, uri));
    /**
     * Label texts of every dialog answered through this instance, in order, for tests to search.
     */
    public final List<String> messages = new ArrayList<>();
    /**
     * The last queued answer, kept so close can cancel it when no dialog ever opened.
     */
    private Runnable pending;

    /** Three orders and no saved session, queries or history. */
    public static void reset() throws Exception {
        // Files that do not exist are skipped, so reset also works on a first run.
        for (String store : List.of("Session", "Bookmarks", "History", "SqlTab")) {
            Files.deleteIfExists(AppSettings.home().resolve(store + ".xml"));
        }
        var orders = connection.getClient().getDatabase("shop").getCollection("orders");
        // Dropping first leaves the three inserts as the only orders, whatever earlier tests
        // wrote.
        orders.drop();
        orders.insertMany(List.of(Document.parse("{_id: 1, item: 'pen', qty: 5, status: 'A'}"),
                Document.parse("{_id: 2, item: 'ink', qty: 40, status: 'A'}"),
                Document.parse("{_id: 3, item: 'pad', qty: 9, status: 'D'}")));
    }

    public static Shell open(String collection) {
        AppWindow.open(uri, "shop", collection);
        // The window is taken as the last shell in Display.getShells() once AppWindow.open
        // returns.
        return display.getShells()[display.getShells().length - 1];
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
            // Matching composites are searched too, so a Composite type can match at several
            // nesting levels.
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    public static void menu(Shell shell, String text) {
        // Looks one level below the menu bar, at the items of each top-level menu, and matches the
        // start of the text with mnemonic ampersands removed, so "&Rename collection..." matches
        // "Rename collection"; no match fails in get().
        Arrays.stream(shell.getMenuBar().getItems()).flatMap(cascade -> Arrays.stream(cascade.getMenu().getItems()))
                .filter(item -> item.getText().replace("&", "").startsWith(text)).findFirst().map(MenuItem.class::cast).get()
                .notifyListeners(SWT.Selection, null);
    }

    /** On the next dialog: keeps the texts of its labels, runs the step and presses the button. */
    public void answer(Consumer<Shell> step, String button) {
        // The runnable is kept in pending and reschedules itself every 50 ms until a dialog
        // exists, so the action that opens the dialog may come after this call.
        display.timerExec(50, pending = new Runnable() {
            @Override
            public void run() {
                // A dialog is a shell whose data is a JFace Window; the last such shell listed is
                // taken.
                Shell dialog = Arrays.stream(display.getShells()).filter(shell -> shell.getData() instanceof Window)
                        .reduce((first, last) -> last).orElse(null);
                if (dialog == null) {
                    display.timerExec(50, this);
                    return;
                }
                // Labels are recorded before the step runs, so messages hold the texts the dialog
                // opened with.
                find(dialog, Label.class).forEach(label -> messages.add(label.getText()));
                step.accept(dialog);
                // The button text must match exactly; a missing button throws from get() inside
                // the timer.
                find(dialog, Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().get()
                        .notifyListeners(SWT.Selection, null);
            }
        });
    }

    public void close(Shell window) {
        if (pending != null) {
            // A negative delay cancels a pending timerExec runnable, so an unused answer cannot
            // fire in the next test.
            display.timerExec(-1, pending);
        }
        if (!window.isDisposed()) {
            // A window the test already closed itself is left alone.
            window.close();
        }
    }

    public static void spin(BooleanSupplier done) {
        // Gives up after ten seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeps only when no event was waiting, so every queued event is handled before the
            // thread blocks.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Checks once more, so a timeout ends as a failed assertion.
        assertTrue(done.getAsBoolean());
    }
}
