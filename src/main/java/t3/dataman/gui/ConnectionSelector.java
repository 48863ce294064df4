/*
 * Shows a row of combos for picking a database and, at collection level, a collection on the
 * current connection, with names listed from the MongoDB client. Choosing a database refills the
 * collection combo, and any choice then retargets the nearest enclosing ConnectionTab. The setters
 * refill both combos but keep the collection text, which replacing the combo items would otherwise
 * clear. The connection may be null; the combos then hold only names passed in.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoIterable;

import t3.utils.SelectionSynced;
import t3.utils.connman.Connection;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.ConnectionTab;

public class ConnectionSelector extends Composite implements ConnectionSelectorView {

    /**
     * Null leaves both combos without listed names; setConnection replaces it and refills the
     * combos.
     */
    private Connection connection;
    private final Combo databaseCombo;
    /**
     * Stays null below collection level, so getCollection returns null and fillCollections does
     * nothing.
     */
    private Combo collectionCombo;

    public static ConnectionSelector create(Composite parent, Connection connection, String database,
            String collection, SelectionLevel level, Optional<String> caption) {
        return new ConnectionSelector(parent, connection, database, collection, level, caption);
    }

    private ConnectionSelector(Composite parent, Connection connection, String database, String collection,
            SelectionLevel level, Optional<String> caption) {
        super(parent, SWT.NONE);
        this.connection = connection;
        caption.ifPresent(text -> new Label(this, SWT.NONE).setText(text));
        new Label(this, SWT.NONE).setText("Database:");
        databaseCombo = (Combo) WidgetFactory.COMBO.create(this);
        // The collections are refilled with no selection, since the old name belonged to another
        // database.
        databaseCombo.addListener(SWT.Selection, event -> {
            fillCollections("");
            retarget();
        });
        if (level == SelectionLevel.COLLECTION) {
            new Label(this, SWT.NONE).setText("Collection:");
            collectionCombo = (Combo) WidgetFactory.COMBO.create(this);
            collectionCombo.addListener(SWT.Selection, event -> retarget());
        }
        // One column per child created so far puts the optional caption, the labels and the combos
        // on a single row.
        setLayout(LayoutBuilder.simple().numColumns(getChildren().length).margins(0, 0).build());
        // Databases are filled first because the collection list is read from the database combo's
        // text.
        fillDatabases(database);
        fillCollections(collection);
    }

    private void retarget() {
        // Walks up the widget tree to the nearest ConnectionTab; nothing happens when no
        // ConnectionTab encloses this selector.
        for (Composite parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ConnectionTab tab) {
                tab.reconnect();
                tab.updateTabLabel(getCollection());
                if (tab instanceof SelectionSynced synced) {
                    synced.syncSelection();
                }
                return;
            }
        }
    }

    /** Lists the databases and selects the given one, or the first when none is given. */
    private void fillDatabases(String selected) {
        fill(databaseCombo, connection == null ? null : connection.getClient().listDatabaseNames(), selected);
        // With no name given, the first database in sorted order is chosen so that collections can
        // be listed.
        if (selected.isEmpty() && databaseCombo.getItemCount() > 0) {
            databaseCombo.select(0);
        }
    }

    private void fillCollections(String selected) {
        if (collectionCombo != null) {
            // With no connection or no database chosen, the combo gets an empty list instead of a
            // server query.
            fill(collectionCombo, connection == null || getDatabase().isEmpty() ? null
                    : connection.getClient().getDatabase(getDatabase()).listCollectionNames(), selected);
        }
    }

    private static void fill(Combo combo, MongoIterable<String> names, String selected) {
        List<String> items = new ArrayList<>();
        // A listing failure is logged, and the combo is filled with whatever names were read
        // before it.
        try {
            if (names != null) {
                names.into(items);
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Names not listed");
        }
        // Sorts in natural String order, whatever order the server returned the names in.
        items.sort(null);
        combo.setItems(items.toArray(new String[0]));
        select(combo, selected);
    }

    /** Selects the name, adding it first when the combo lacks it. */
    private static void select(Combo combo, String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        // A name the server does not list is still added, so a given selection is kept in the
        // combo.
        if (combo.indexOf(name) < 0) {
            combo.add(name);
        }
        combo.select(combo.indexOf(name));
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        // Read before refilling, because the collection combo's items are replaced and its text
        // goes with them.
        String collection = getCollection();
        fillDatabases(getDatabase());
        fillCollections(collection);
    }

    @Override
    public String getDatabase() {
        return databaseCombo.getText();
    }

    public void setDatabase(String database) {
        // Same order as in setConnection: the collection is captured before the combos are
        // refilled.
        String collection = getCollection();
        fillDatabases(database);
        fillCollections(collection);
    }

    @Override
    public String getCollection() {
        return collectionCombo == null ? null : collectionCombo.getText();
    }

    public void setCollection(String collection) {
        select(collectionCombo, collection);
    }

    public void refreshLayout() {
        // Lays out the parent and all its descendants so that size changes in the combos reach the
        // surrounding layout.
        getParent().layout(true, true);
    }
}
