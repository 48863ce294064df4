/*
 * Checks that SQL content assist proposes keywords, field paths and collection names matching the
 * word before the caret, against an in-memory MongoDB server registered through ConnectionManager.
 * Each check puts the typed text in a fresh TextViewer, puts the caret at its end, and reads the
 * proposals back as display strings in the order the processor returns them.
 */
package t3.dataman.mongodb.sql.assist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.query.sql.context.SqlContext;
import t3.utils.query.sql.context.SqlTarget;

class SqlCompletionProcessorTest {

    @Test
    void proposesFieldsCollectionsAndKeywordsForTheTypedPrefix() {
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection connection = ConnectionManager.getInstance().register(new ConnectionInfo("assist", server.bindAndGetConnectionString()));
        Shell shell = new Shell(Display.getDefault());
        try {
            connection.getClient().getDatabase("shop").getCollection("orders")
                    .insertOne(Document.parse("{item: 'a', ship: {city: 'x'}, order_no: 1}"));
            // A collection name containing a space is expected to come back in square brackets, as
            // "[order lines]" in the last assertion shows.
            connection.getClient().getDatabase("shop").getCollection("order lines").insertOne(new Document("x", 1));
            // With no target set there are no fields or collections to offer, so only the keyword
            // comes back, in upper case to match the upper-case prefix.
            assertEquals(List.of("SELECT"), proposals(new SqlCompletionProcessor(new SqlContext(null)), shell, "SEL"));
            SqlContext context = new SqlContext(null);
            context.setTarget(new SqlTarget(connection, "shop", "orders"));
            SqlCompletionProcessor processor = new SqlCompletionProcessor(context);

            assertEquals(List.of("select"), proposals(processor, shell, "sel"));
            // The nested ship.city in the sample document yields both the top-level "ship" and its
            // dotted path. The next assertion shows that prefix matching ignores case, while the
            // proposal keeps the stored case.
            assertEquals(List.of("ship", "ship.city"), proposals(processor, shell, "select sh"));
            assertEquals(List.of("ship.city"), proposals(processor, shell, "select SHIP.c"));
            // The expected order is fields first, then collections, then keywords, and "ORD" also
            // matches the two-word keyword ORDER BY.
            assertEquals(List.of("order_no", "orders", "[order lines]", "ORDER BY"), proposals(processor, shell, "from ORD"));
        } finally {
            // The shell goes first, then the client, then the server, so that nothing still holds
            // a connection when the server stops.
            shell.dispose();
            connection.getClient().close();
            server.shutdownNow();
        }
    }

    private static TextViewer viewer(Shell shell, String text) {
        TextViewer viewer = new TextViewer(shell, SWT.NONE);
        viewer.setDocument(new org.eclipse.jface.text.Document(text));
        return viewer;
    }

    private static List<String> proposals(SqlCompletionProcessor processor, Shell shell, String text) {
        ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer(shell, text), text.length());
        return Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
    }
}
