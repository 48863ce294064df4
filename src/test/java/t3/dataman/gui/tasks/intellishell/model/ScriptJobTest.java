/*
 * Unit tests for ScriptJob and ScriptJobUnit on a job of two units whose sources point at a
 * connection registered once when the class loads. The job is copied through its map form, through
 * XStream XML and with fresh ids, and the tests also cover unit descriptions, export path
 * resolution and the label providers drawn in a table. The second unit has no detail and an
 * invalid target path, so each check meets both a complete and an incomplete unit.
 */
package t3.dataman.gui.tasks.intellishell.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import t3.dataman.gui.tasks.intellishell.ui.labels.TargetPathLabelProvider;
import t3.dataman.gui.tasks.intellishell.ui.labels.UnitNumberLabelProvider;
import t3.dataman.gui.tasks.intellishell.ui.labels.UnitStyledLabelProvider;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ExportContainer;
import t3.utils.export.ExportOptions;
import t3.utils.export.source.SourceDefinition;

class ScriptJobTest {

    private static final ConnectionInfo LOCAL =
            new ConnectionInfo("Local", "mongodb://127.0.0.1:27017");

    static {
        // Units find their connection by id, so it must be registered before any describe call or
        // label provider runs; an unknown id gives "<Connection not found>".
        ConnectionManager.getInstance().register(LOCAL);
    }

    // Two units on the registered connection; the second target is invalid with its path.
    private static ScriptJob job() {
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        List<ScriptJobUnit> units = new ArrayList<>();
        units.add(unit(1, "orders", "sales", "/tmp/out/orders.txt"));
        units.add(unit(2, "customers", null, "/tmp/out/customers.txt"));
        // The invalid path is stored apart from the export path, and the table shows it instead.
        units.get(1).getTarget().setPathValid(false);
        units.get(1).getTarget().setInvalidPath("/no/such/dir/customers.txt");
        job.setUnits(units);
        return job;
    }

    private static ScriptJobUnit unit(int number, String collection, String detail, String path) {
        // The last argument is the detail that the styled label shows in parentheses, e.g.
        // "(sales)".
        ScriptJobUnit unit = ScriptJobUnit.create(null,
                new SourceDefinition(LOCAL.getId(), "Local", "shop", collection, null, detail));
        unit.setScript("db." + collection + ".find({})");
        unit.setUnitNumber(number);
        // Both targets use the same export options, so only their paths differ.
        unit.setTarget(new ScriptTarget(new ExportContainer(path, new ExportOptions("UTF-16", true))));
        return unit;
    }

    @Test
    void mapFormRebuildsTheJob() {
        ScriptJob job = job();
        // The copy is built from the map alone; the same job id and equal maps show nothing was
        // lost.
        ScriptJob copy = new ScriptJob(job.toMap());

        assertEquals(job.getJobId(), copy.getJobId());
        assertEquals(job.toMap(), copy.toMap());
        // The second unit, with no detail and an invalid path, still has a source after the round
        // trip.
        assertTrue(copy.getUnits().get(1).hasSource());
    }

    @Test
    void xmlKeepsTheAliasesAndReadsBack() {
        XStream xStream = new XStream();
        // XStream rejects types not explicitly allowed, so every type under t3 is allowed before
        // reading back.
        xStream.allowTypesByWildcard(new String[] {"t3.**"});
        // The job's converters are registered on this instance, which is used for both toXML and
        // fromXML.
        ScriptJob.registerConverters(xStream);
        ScriptJob job = job();

        String xml = xStream.toXML(job);
        ScriptJob copy = (ScriptJob) xStream.fromXML(xml);

        // Every listed alias must appear in the XML output as written.
        for (String alias : new String[] {"t3.dataman.gui.h.a.b.a", "IZ", "Ja", "Jk", "Jm", "bsa", "boa"}) {
            assertTrue(xml.contains(alias), alias);
        }
        assertEquals(job.toMap(), copy.toMap());
    }

    @Test
    void duplicateWithNewIdsChangesEveryId() {
        ScriptJob job = job();
        // Duplicating gives a new job id and a new id for every unit, while scripts, targets and
        // unit order stay as they were.
        ScriptJob copy = job.duplicateWithNewIds();

        assertNotEquals(job.getJobId(), copy.getJobId());
        assertEquals(job.getUnits().size(), copy.getUnits().size());
        for (int i = 0; i < job.getUnits().size(); i++) {
            ScriptJobUnit unit = job.getUnits().get(i);
            ScriptJobUnit other = copy.getUnits().get(i);
            assertNotEquals(unit.getUnitId(), other.getUnitId());
            assertEquals(unit.getScript(), other.getScript());
            assertEquals(unit.getTarget(), other.getTarget());
        }
    }

    @Test
    void describeNamesTheConnection() {
        ScriptJobUnit unit = job().getUnits().get(0);
        // The description holds the connection name looked up by id and the target path.
        assertTrue(unit.describe().contains("Local"));
        assertTrue(unit.describe().contains("/tmp/out/orders.txt"));

        // A source on an unregistered id gets the "<Connection not found>" text.
        unit.setSource(new SourceDefinition(UUID.randomUUID(), "Gone", "shop", "orders", null, null));
        assertTrue(unit.describe().contains("<Connection not found>"));
        // A unit created without a target ends its description with an empty path.
        assertTrue(ScriptJobUnit.create(null, unit.getSource()).describe().endsWith("path: "));
    }

    @Test
    void exportToTellsListenersTheResolvedPath() {
        ScriptJobUnit unit = job().getUnits().get(0);
        List<String> heard = new ArrayList<>();
        unit.addListener(path -> heard.add((String) path));

        // A leading ~ becomes user.home and .. is normalized, so ~/exports/../out resolves to
        // <home>/out.
        Path resolved = unit.exportTo(Path.of("~/exports/../out"));

        Path expected = Path.of(System.getProperty("user.home"), "out");
        assertEquals(expected, resolved);
        // The listener hears the resolved path once, as a String.
        assertEquals(List.of(expected.toString()), heard);
    }

    @Test
    void labelProvidersFillTheTable() {
        // A plain shell hosts the viewer and is disposed in finally, even when an assertion fails.
        Shell shell = new Shell(Display.getDefault());
        try {
            TableViewer viewer = new TableViewer(shell, SWT.NONE);
            column(viewer, new UnitNumberLabelProvider());
            // The styled provider is wrapped so a plain TableViewer column can draw it.
            column(viewer, new DelegatingStyledCellLabelProvider(new UnitStyledLabelProvider()));
            column(viewer, new TargetPathLabelProvider());
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            List<ScriptJobUnit> units = job().getUnits();
            // The rows are numbered 1 and 2, the same as the two units' own numbers, so the number
            // column reads 1 and 2 either way.
            viewer.setInput(List.of(new UnitRow(1, units.get(0)), new UnitRow(2, units.get(1))));

            TableItem[] items = viewer.getTable().getItems();
            assertEquals("1", items[0].getText(0));
            // Connection, database and collection are joined by " > ", with the detail in
            // parentheses only when one is set.
            assertEquals("Local > shop > orders (sales)", items[0].getText(1));
            assertEquals("/tmp/out/orders.txt", items[0].getText(2));
            assertEquals("2", items[1].getText(0));
            assertEquals("Local > shop > customers", items[1].getText(1));
            // For the invalid target the path column shows the invalid path rather than the export
            // path.
            assertEquals("/no/such/dir/customers.txt", items[1].getText(2));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Columns are 100 pixels wide and are added in the order the assertions index them.
     */
    private static void column(TableViewer viewer, CellLabelProvider provider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(100);
        column.setLabelProvider(provider);
    }
}
