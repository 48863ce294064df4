/*
 * Base for tabs bound to a connection: subclasses supply the database and collection names, the
 * label and reconnect, and call these helpers to set up, save and restore. State changes go out as
 * SWT.Modify events from fireStateChanged, which stays silent between beginRestore and
 * finishRestore, so a restore ends with a single event. Saving and restoring use the same keys in
 * one PersistentState: format version, connection, selection, named editor texts and file state.
 */
package t3.utils.widgets.tabs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import t3.utils.FileEditor;
import t3.utils.SelectionSynced;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.PersistentState;
import t3.utils.state.Restorable;
import t3.utils.widgets.ControlUtils;

/** A tab working on a namespace of a connection; it tells its state changes with an SWT.Modify event. */
public abstract class ConnectionTab extends Composite implements Restorable {

	/**
	 * Written as formatVersion on every save; PersistentState reads a state without it as 1.
	 */
	private static final int FORMAT_VERSION = 2;

	private Connection connection;
	private String titlePrefix = "";
	/**
	 * Keeps insertion order, so editors are saved and restored in the order they were named;
	 * naming a control again under the same name replaces the old one.
	 */
	private final Map<String, Control> namedWidgets = new LinkedHashMap<>();
	private boolean restoring;

	protected ConnectionTab(Composite parent, int style, Connection connection) {
		super(parent, style);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public String getConnectionKey() {
		return connection == null ? null : connection.getConnectionKey();
	}

	public StyledTabItem getTabItem() {
		return (StyledTabItem) ControlUtils.findTabItem(this);
	}

	public abstract String getDatabaseName();

	public abstract String getCollectionName();

	public abstract void updateTabLabel(String collection);

	public abstract void reconnect();

	protected void setTitlePrefix(String prefix) {
		this.titlePrefix = prefix;
	}

	protected String getTitlePrefix() {
		return titlePrefix;
	}

	protected void setWidgetName(Control control, String name) {
		namedWidgets.put(name, control);
	}

	public boolean isSelected() {
		CTabItem item = getTabItem();
		// False when the tab is not yet in a folder.
		return item != null && item.getParent().getSelection() == item;
	}

	/** A new tab, unlike a restored one, becomes the selected tab. */
	protected void initialize() {
		// Needs the tab item to exist already, so call this only after an item shows this control;
		// otherwise item is null and this throws.
		CTabItem item = getTabItem();
		item.getParent().setSelection(item);
		updateConnectionState();
	}

	protected void finishSetup() {
		updateTabLabel(getCollectionName());
		fireStateChanged();
	}

	protected void fireStateChanged() {
		// No event is sent while restoring or after disposal; finishRestore sends the one that was
		// held back.
		if (!restoring && !isDisposed()) {
			notifyListeners(SWT.Modify, new Event());
		}
	}

	protected void refreshActions() {
		StyledTabItem item = getTabItem();
		if (!ControlUtils.isNull(item)) {
			item.refreshStyle();
		}
		fireStateChanged();
	}

	protected void updateConnectionState() {
		if (this instanceof SelectionSynced synced) {
			// The selection is synced before listeners hear of the change.
			synced.syncSelection();
		}
		fireStateChanged();
	}

	/** The format version and the connection, which the restore opens again. */
	protected void saveBaseState(PersistentState state) {
		state.put("formatVersion", FORMAT_VERSION);
		if (connection != null) {
			// Only the URI and the display name are saved; restoreConnection registers a new
			// ConnectionInfo from them.
			state.put("connection.uri", connection.getInfo().getUri());
			state.put("connection.name", connection.getInfo().getDisplayName());
		}
	}

	protected void saveTabInfo(PersistentState state) {
		state.put("selected", isSelected());
	}

	protected void saveEditorState(PersistentState state) {
		namedWidgets.forEach((name, control) -> {
			if (control instanceof CodeEditor editor) {
				state.put("editor." + name, editor.getText());
			}
		});
	}

	protected void restoreEditor(PersistentState state) {
		namedWidgets.forEach((name, control) -> {
			if (control instanceof CodeEditor editor && state.get("editor." + name) != null) {
				editor.setText((String) state.get("editor." + name));
			}
		});
	}

	/** The file the tab edits and whether it has unsaved changes. */
	protected void saveSettings(PersistentState state) {
		if (this instanceof FileEditor editor) {
			// A tab with no loaded file saves a null path, which restoreSettings skips.
			state.put("file.path", editor.isFileLoaded() ? editor.getFilePath() : null);
			state.put("file.dirty", editor.isDirty());
		}
	}

	protected void restoreSettings(PersistentState state) {
		if (this instanceof FileEditor editor) {
			if (state.get("file.path") != null) {
				editor.setFileLoaded(true);
				editor.setFilePath((String) state.get("file.path"));
			}
			// A missing or non-Boolean value reads as not dirty.
			editor.setDirty(Boolean.TRUE.equals(state.get("file.dirty")));
		}
	}

	protected void beginRestore() {
		restoring = true;
	}

	protected void finishRestore() {
		restoring = false;
		fireStateChanged();
	}

	/** Opens the saved connection, hands it on, and finishes the restore. */
	protected void restoreConnection(PersistentState state, Consumer<Connection> then) {
		// Without a saved URI, the callback is skipped and the current connection stays, but the
		// restore still ends here. Other restore steps must therefore come before this call or
		// inside then.
		String uri = (String) state.get("connection.uri");
		if (uri != null) {
			connection = ConnectionManager.getInstance().register(new ConnectionInfo((String) state.get("connection.name"), uri));
			then.accept(connection);
		}
		finishRestore();
	}
}
