package t3.dataman.gui.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.ConnectionSelector;
import t3.dataman.gui.ConnectionSelectorView;
import t3.dataman.gui.SelectionLevel;
import t3.dataman.gui.codegen.CodeSource;
import t3.dataman.gui.codegen.QueryCodePanel;
import t3.dataman.gui.events.CollectionEventListener;
import t3.dataman.gui.help.EditorHelpBar;
import t3.dataman.gui.help.toggle.ToggleStyler;
import t3.dataman.gui.queries.SaveQueryDialog;
import t3.dataman.gui.queries.SavedQueryHost;
import t3.dataman.gui.queries.SavedQueryState;
import t3.dataman.gui.storage.BookmarkStore;
import t3.dataman.gui.storage.SavedItem;
import t3.dataman.gui.storage.SettingsStore;
import t3.dataman.gui.storage.StoreKind;
import t3.dataman.mongodb.sql.assist.SqlCompletionProcessor;
import t3.dataman.mongodb.sql.assist.SqlContentAssist;
import t3.utils.AppFeature;
import t3.utils.ClosableTab;
import t3.utils.EmptyResults;
import t3.utils.Features;
import t3.utils.FileEditor;
import t3.utils.FileType;
import t3.utils.Links;
import t3.utils.NamedThread;
import t3.utils.TabLabels;
import t3.utils.Refreshable;
import t3.utils.SelectionSynced;
import t3.utils.StyleUtils;
import t3.utils.ItemType;
import t3.utils.analytics.Analytics;
import t3.utils.bookmarks.manager.BookmarkAction;
import t3.utils.bookmarks.manager.QueryManagerDialog;
import t3.utils.bookmarks.manager.QueryManagerMode;
import t3.utils.bookmarks.manager.QueryTabType;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSource;
import t3.utils.docsview.Exportable;
import t3.utils.docsview.ResultsView;
import t3.utils.docsview.aggregate.AggregateDocsView;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.errors.PositionedParseException;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.view.ExplainView;
import t3.utils.export.ExportConfig;
import t3.utils.gui.FocusArea;
import t3.utils.gui.NestedTabFolderHost;
import t3.utils.gui.ShortcutMenuItem;
import t3.utils.gui.TabTraversable;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.toast.NotificationLevel;
import t3.utils.gui.dialogs.toast.Notifier;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.Icons;
import t3.utils.mongo.query.AggregateQuery;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.mongo.query.FindQuery;
import t3.utils.state.PersistentState;
import t3.utils.state.RestoreContext;
import t3.utils.prefs.AppSettings;
import t3.utils.prefs.SettingsChangeListener;
import t3.utils.query.sql.SqlIdentifiers;
import t3.utils.query.sql.SqlStatement;
import t3.utils.query.sql.SqlStatements;
import t3.utils.query.sql.context.SqlContext;
import t3.utils.query.sql.context.SqlTarget;
import t3.utils.query.sql.errors.SqlQueryException;
import t3.utils.shortcuts.Shortcut;
import t3.utils.shortcuts.ShortcutActions;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.shortcuts.ShortcutTooltips;
import t3.utils.model.CollectionNode;
import t3.utils.model.DatabaseNode;
import t3.utils.widgets.ControlUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.widgets.SashPanel;
import t3.utils.widgets.TabFolderBase;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.tabs.ConnectionTab;
import t3.utils.widgets.tabs.StyledTabItem;

/**
 * This tab control is a composite that contains the SQL query UI.
 * 
 */
public final class SqlQueryTab extends ConnectionTab implements SavedQueryHost, CollectionEventListener,
		Refreshable, ClosableTab, SelectionSynced, FileEditor, Exportable, NestedTabFolderHost, TabTraversable {
	
	private final String sqlPrefix = "SQL: ";
	
	protected TabFolderBase resultsFolder;
	private ConnectionSelector connectionPanel;
	/**
	 * The query history is shared by all SQL tabs.
	 */
	private static SqlQueryHistory history = SqlQueryHistory.getInstance();
	static final BookmarkStore bookmarks = BookmarkStore.INSTANCE;
	private ToolItem newItem;
	ToolItem loadItem;
	ToolItem saveItem;
	private ToolItem historyItem;
	final AppWindow appWindow;
	QueryCodePanel codePanel;
	private CodeEditor sqlEditor;
	private final TabFolderBase resultsTabs;
	CTabItem resultTab;
	private Composite resultsComposite;
	private StackLayout resultsLayout;
	private AggregateDocsView aggregateResults;
	private DocsView docsView;
	private Composite resultsPanel;
	private CodeEditor sqlTextView;
	private CTabItem explainTab;
	ExplainView explainPanel;
	private ExecutableQuery currentQuery = null;
	private boolean resultShown;
	private LocalDateTime lastRunTime;
	
	private String filePath = null;
	/**
	 * True to indicate that we loaded an SQL file.
	 */
	private boolean fileLoaded = false;
	
	/**
	 * Tracks whether there are any unsaved changes in our UI.
	 */
	private boolean dirty = false;
	
	boolean explainShown = false;
	FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
	StyledText sqlText;
	private ToolItem runItem;
	private ToolItem explainItem;
	private Runnable suggestionRefresher;
	private SqlContentAssist contentAssist;
	private boolean showProposals;
	private SqlContext sqlContext;
	/**
	 * This bar appears at the bottom of the SQL edit area. It displays hints and lets 
	 * the user turn auto-suggest on/off. It also has a link to the tutorial.
	 */
	private EditorHelpBar helpBar;
	
	/**
	 * Tracks the saved query and file state of this tab.
	 */
	private final SavedQueryState tabState;
	
	private static final String SQL_TAB_KEY = "SqlTab";
		
	/**
	 * Creates an SQL query panel.
	 * @param parent - the parent component
	 * @param style - the style bits
	 * @param connection - the connection to host the new query panel in or null
	 * @param database - the database to use
	 * @param collection - the collection to use
	 * @param appWindow - the MongoDB application window
	 * @param tabItem - the tab to host the panel
	 * @return the new SQL query tab
	 */
	public static SqlQueryTab create(Composite parent, int style,
			Connection connection, String database, String collection,
			AppWindow appWindow, StyledTabItem tabItem) {
		// The factory calls initialize() after construction. The restore constructor does not go
		// through this path.
		SqlQueryTab tab = new SqlQueryTab(parent, style, connection,
				database, collection, appWindow, tabItem);
		tab.initialize();
		return tab;
	}
		
	/**
	 * Creates an SQL query panel.
	 * @param parent - the parent component
	 * @param style - the style bits
	 * @param connection - the connection to host the new query panel in or null
	 * @param database - the database to use
	 * @param collection - the collection to use
	 * @param appWindow - the MongoDB application window
	 * @param tabItem - the tab to host the panel
	 */
	private SqlQueryTab(Composite parent, int style,
			Connection connection, String database, String collection,
			AppWindow appWindow, StyledTabItem tabItem) {
		super(parent, style, connection);
		// The restore path passes "" rather than null, because saveConnectionInfo stores missing
		// names as empty strings.
		Preconditions.checkNotNull(database, "database");
		Preconditions.checkNotNull(appWindow, "app window");

		tabItem.setControl(this);
		this.tabState = new SavedQueryState(this, tabItem);
		this.setTitlePrefix(sqlPrefix); 

		this.appWindow = appWindow;
		this.showProposals = AppSettings.getInstance().isShowAutomaticProposals();
		this.setLayout(LayoutBuilder.standard().build());
			
		AppWindow.getInstance().getTabRegistry().register(this);			
		// Unregisters on dispose so the registry never holds a disposed tab.
		addDisposeListener(event -> AppWindow
				.getInstance().getTabRegistry().unregister(this));
				
		// Order matters here. The connection panel must exist before createCompletionProcessor,
		// which reads its database and collection. The toolbar must exist before createEditor,
		// because the editor's modify listener calls updateToolbarIcons. SWT lays out grid children
		// in creation order, which puts the connection panel above the toolbar and the editor.
		createConnectionPanel(this, database, collection); 
		ControlUtils.applyTheme(this); 
		createToolbar(this);
		
		// vertical sash form with the editor above the results
		SashPanel sqlForm = new SashPanel(this, SWT.VERTICAL | SWT.SMOOTH);
		sqlForm.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		// Built before createEditor because the CodeEditor is constructed with this content
		// assist.
		this.contentAssist = new SqlContentAssist(
				createCompletionProcessor(), this.showProposals);
		
		createEditor(sqlForm, collection); 
		Composite bottomComposite = new Composite(sqlForm, SWT.NONE);
		bottomComposite.setLayout(LayoutBuilder.standard()
				.extendedMargins(8, 8, 0, 8).build());
		
		resultsTabs = createResultsFolder(bottomComposite);
		resultsTabs.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		resultsTabs.addSelectionListener(new ResultsTabsListener(this));
		// The editor gets 2/5 of the height and the results get 3/5.
		sqlForm.setWeights(new int[] { 2, 3 });
		sqlForm.setSashWidth(ControlUtils.scale(8));
		
		// when we add new tab, focus on the editor
		ControlUtils.execOnUi(sqlEditor, sqlEditor::setFocus);
		// Filling the editor with the default query in createEditor fired the modify listener and
		// marked the tab dirty. A freshly opened tab starts clean.
		setDirty(false);
		
		// set the toolbar icons and shortcut tooltips
		updateToolbarIcons();
		
		// if user turned shortcut manager on or off, update the tooltips
		SettingsChangeListener settingsListener = changeTypes -> {
			// Settings changes are handled later on the UI thread, and only a shortcut manager
			// change refreshes the tooltips.
			ControlUtils.execOnUiLater(this, () -> {
				if (changeTypes.contains("shortcutManager")) {
					updateToolbarIcons();
				}
			});
		};

		AppSettings.getInstance()
				.addChangeListener(settingsListener);
		// The listener is removed on dispose so the settings singleton keeps no reference to a
		// closed tab.
		addDisposeListener(event -> AppSettings.getInstance()
				.removeChangeListener(settingsListener));
		
		tabItem.setShowClose(true);
		tabItem.setControl(this);
		finishSetup();
		initActions();
	}

	/**
	 * Creates the editor panel for an SQL query, together with the help bar below it.
	 * @param parent - the parent component
	 * @param collection - the collection to use
	 */
	private void createEditor(Composite parent, String collection) {
		// the editor composite controls the editor and help bar. This holds the margins
		Composite editorContainer = new Composite(parent, SWT.NONE);
		editorContainer.setLayout(LayoutBuilder.standard()
				.margins(8, 0).build());

		// the editor panel contains the actual editor. This holds the border.
		Composite editorComposite = new Composite(editorContainer, SWT.NONE);
		editorComposite.setLayout(LayoutBuilder.standard()
				.margins(1, 1).build());
		editorComposite.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		editorComposite.addPaintListener(event -> ControlUtils.paintBorder(
				event.gc, editorComposite));
		
		this.sqlEditor = new CodeEditor(editorComposite, SWT.NONE,
				EditorLanguage.SQL, 6, contentAssist);
		sqlEditor.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		sqlEditor.addEditorListener(
				new SqlEditorListener(this));
		setWidgetName(sqlEditor, "sqlEditor");
					
		helpBar = new EditorHelpBar(
				editorComposite, sqlEditor, 10);
		
		sqlText = sqlEditor.getSourceViewer().getTextWidget(); 
		// Every edit marks the tab dirty, including setText calls made by this class, so those
		// callers reset dirty themselves.
		sqlText.addModifyListener(event -> {
			setDirty(true);
			updateToolbarIcons();
		});
		
		ShortcutBinder.bind(sqlText, createSqlActions());
		sqlText.addSelectionListener(new SqlTextSelectionListener(this));
		
		// if the collection name is a plain SQL identifier, use it as is. Otherwise,
		// wrap it in brackets.
		if (!StringUtils.isBlank(collection)) {
			// Names that SqlIdentifiers rejects as plain identifiers are bracketed, so a name like
			// "my coll" becomes "[my coll]".
			String goodCollection = SqlIdentifiers.isPlainIdentifier(collection) ? collection :
					"[" + collection + "]";
			sqlText.setText("select *\nfrom " + goodCollection + ";\n");
			// This places the caret at offset 8, the end of the first line, right after "select
			// *".
			sqlText.setCaretOffset("select *".length());
		}
		
		Menu sqlMenu = sqlEditor.getContextMenu();
		sqlMenu.addMenuListener(new EditorMenuListener(this, sqlMenu));
	}
	
	/**
	 * Sets up SQL completion.
	 * @return the completion processor of the SQL editor
	 */
	private SqlCompletionProcessor createCompletionProcessor() {
		// The SQL context is shared by completion and by the later collection changes in runQuery
		// and reconnect. Its target follows the connection panel's current selection.
		this.sqlContext = new SqlContext(null);
		sqlContext.setTarget(new SqlTarget(getConnection(), getDatabaseName(),
				connectionPanel.getCollection()));
		return new SqlCompletionProcessor(sqlContext);
	}
	
	public ConnectionSelector getConnectionPanel() {
		return connectionPanel;
	}
	
	/**
	 * Reconnect the SQL query with the newly chosen MongoDB database and collection.
	 */
	public void reconnect() {
		// After construction the context already exists, so only its target is replaced. The else
		// branch builds a new assist only if there is no context yet.
		if (sqlContext != null) {
			sqlContext.setTarget(new SqlTarget(getConnection(), getDatabaseName(),
				connectionPanel.getCollection()));
		} else {
			this.contentAssist = new SqlContentAssist(
					createCompletionProcessor(), showProposals);
			sqlEditor.setContentAssist(contentAssist);
		}
	}
				
	/**
	 * Restores an SQL query panel from persisted data.
	 * @param spec - the saved state of the tab
	 * @param params - the parent, app window and tab item to restore into
	 */
	SqlQueryTab(SqlTabSpec spec, RestoreContext params) {
		this((Composite) params.get("parent"), 
				(int) spec.get("style"), null,
				(String) spec.get("connectionInfo.database"),
				(String) spec.get("connectionInfo.collection"),
				(AppWindow) params.get("appWindow"),
				(StyledTabItem) params.get("tabItem"));
		// The delegated constructor leaves the connection null. Everything below overrides the
		// defaults it set up, and the connection is attached last.
		beginRestore();
		// The spec must contain this index. The int cast unboxes the value and fails if it is
		// missing.
		restoreSelectedResultsTab(spec);
		restoreEditor(spec);
		restoreSettings(spec);
		
		// A value saved with the tab overrides the global auto-proposal setting read in the
		// constructor.
		if (spec.get("showAutomaticProposals") != null) {
			this.showProposals = (boolean) spec.get("showAutomaticProposals");
			contentAssist.setAutoProposals(showProposals);
		}
		
		// Relies on initSuggestions having set the refresher during construction, which happens
		// only while the help bar is alive.
		suggestionRefresher.run();
		restoreConnection(spec, connection -> {
				this.connectionPanel.setConnection(connection);
				this.getParent().redraw();
				// Re-targets the SQL context at the restored connection so completions and queries
				// use it.
				reconnect();
		});
	}

	@Override
	public void updateTabLabel(String selectedCollection) {
		StyledTabItem tabItem = this.getTabItem();
		if (ControlUtils.isNull(tabItem)) {
			return;
		}
			
		StyledString ss = new StyledString();
		ss.append(getTitlePrefix());
		ss.append(Connection.databaseLabel(getConnection(), getDatabaseName()));
		
		// don't include the collection name in the tab name if no collection, or if
		// collection name tab display is turned off.
		if ((AppSettings.getInstance().isShowCollectionInTabName()) && !Strings.isNullOrEmpty(selectedCollection)) {
			ss.append("."); //$NON-NLS-1$
			ss.append(Connection.collectionLabel(getConnection(), getDatabaseName(), selectedCollection));
		}
		
		tabItem.setStyledText(ss);
		tabItem.setStyledToolTip(ss);
		refreshTitle();
	}
		
	/**
	 * Creates the controls corresponding to a query connection panel. This must be called
	 * before the result tabs are added to the parent.
	 * @param parent - the parent component
	 * @param database - the database to use
	 * @param collection - the collection to use
	 */
	private void createConnectionPanel(Composite parent, String database,
			String collection) {
		Composite connectionComposite = new Composite(parent, SWT.NONE);
		connectionComposite.setLayout(LayoutBuilder.standard()				
				.extendedMargins(8, 8, 5, 5).build());
		connectionComposite.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
		
		connectionPanel = ConnectionSelector.create(connectionComposite,
				this.getConnection(), database, collection, SelectionLevel.COLLECTION,
				Optional.empty());
		connectionPanel.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
	}
	
	/**
	 * Create the toolbar with items we can click.
	 * @param parent - the parent component
	 */
	private void createToolbar(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
		mainComposite.setLayout(LayoutBuilder.simple() 
				.numColumns(6).spacing(0, 0)
				.margins(8, 5).build());

		ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create(mainComposite);
		toolbar.setLayoutData(LayoutDataBuilder.fill().align(SWT.BEGINNING, SWT.CENTER).build());
		
		runItem = new ToolItem(toolbar, SWT.PUSH);
		runItem.setText("Run statement");
		runItem.addSelectionListener(new RunButtonListener(this));
	
		ControlUtils.addSpacer(toolbar, 4);

		explainItem = new ToolItem(toolbar, SWT.PUSH);
		explainItem.setText("Explain statement");
		explainItem.addSelectionListener(new ExplainButtonListener(this));

		ControlUtils.addSeparator(toolbar);

		newItem = new ToolItem(toolbar, SWT.PUSH); 
		newItem.setText("New");
		newItem.setImage(Icons.get(IconKey.DocumentAdd));
		ShortcutTooltips.setTooltip(newItem,
				"New query", Shortcut.SQL_NEW_SCRIPT);

		newItem.addSelectionListener(new NewButtonListener(this));
	
		ControlUtils.addSpacer(toolbar, 4);

		// These menus are parented to the shell, not to this tab, so they are disposed explicitly
		// when the tab goes away.
		Menu loadMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> loadMenu.dispose());
		ControlUtils.attachMenu(toolbar, loadMenu);
		loadMenu.addMenuListener(new LoadMenuListener(this, loadMenu));
				
		Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
		ControlUtils.attachMenu(toolbar, saveMenu);
		addDisposeListener(event -> saveMenu.dispose());
		
		// only fill the save menu if saved queries/query history is available
		if (Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			saveMenu.addMenuListener(new SaveMenuListener(this, saveMenu));
		}
		
		boolean showLoadSaveQuery = Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
		// The load and save buttons' style, label and icon depend on the saved queries feature.
		loadItem = new ToolItem(toolbar,
				showLoadSaveQuery ? SWT.DROP_DOWN : SWT.PUSH);
		loadItem.setText(showLoadSaveQuery ? "Load query" : "Load file");
		loadItem.setImage(Icons.get(showLoadSaveQuery ?
				IconKey.Open : IconKey.OpenFile));
		loadItem.addSelectionListener(new LoadButtonListener(this,
				toolbar, loadMenu, showLoadSaveQuery));
		ShortcutTooltips.setTooltip(loadItem, showLoadSaveQuery ?
				"Open saved query manager" : "Open file",
						Shortcut.MAIN_MENU_QUERY_LOAD_QUERY);
		ControlUtils.addSpacer(toolbar, 4);
		saveItem = new ToolItem(toolbar, SWT.DROP_DOWN);
		saveItem.setText(showLoadSaveQuery ? "Save query" : "Save file");
		saveItem.setImage(Icons.get(IconKey.Save));
		saveItem.addSelectionListener(new SaveButtonListener(this, toolbar, saveMenu,
				showLoadSaveQuery));
		ShortcutTooltips.setTooltip(saveItem,
				"Save the current query", Shortcut.MAIN_MENU_QUERY_SAVE_QUERY);
		
		if (Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			ControlUtils.addSpacer(toolbar, 4);
			historyItem = new ToolItem(toolbar, SWT.NONE);
			historyItem.setImage(Icons.get(IconKey.History));
			historyItem.setText("Query history");
			historyItem.setToolTipText("Search query history");
			historyItem.addSelectionListener(new HistoryButtonListener(this));
		}
	}
	
	final void addLoadQueryMenu(Menu loadMenu) {
		if (!Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		ShortcutMenuItem item = new ShortcutMenuItem(loadMenu, SWT.NONE);
		item.setText("&Load query");
		item.setImage(Icons.get(IconKey.Open));
		item.addListener(SWT.Selection, event -> loadQuery());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_QUERY_LOAD_QUERY);
	}

	@Override
	public void loadQuery() {
		openBookmarks();
	}

	final void addLoadFileMenu(Menu loadMenu) {
		ShortcutMenuItem item = new ShortcutMenuItem(loadMenu, SWT.NONE);
		item.setText("&Load file");
		item.setImage(Icons.get(IconKey.OpenFile));
		item.addListener(SWT.Selection, event -> openFile());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_FILE_OPEN_FILE);
	}

	final void openFile() {
		if (!Features.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}
		
		this.focusArea = FocusArea.TOP_LEVEL_TAB;
		appWindow.openFile(this);
	}

	final void addSaveQueryMenu(Menu saveMenu) {
		if (!Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		ShortcutMenuItem item = new ShortcutMenuItem(saveMenu, SWT.NONE);
		item.setText("&Save query");
		item.setImage(Icons.get(IconKey.Save));
		item.addListener(SWT.Selection, event -> saveQuery());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_QUERY_SAVE_QUERY);
	}

	@Override
	public boolean saveQuery() {
		SqlQueryItem qi = buildSqlItem();
		if (qi == null) {
			return false;
		}
		
		// A tab already bound to a bookmark updates it in place. Otherwise the save dialog asks
		// for a name and group.
		SqlQueryItem stored = (SqlQueryItem) tabState.getStoredItem();
		if (stored != null) {
			return updateBookmark(stored, qi, BookmarkAction.QUERY_SAVE_BUTTON);
		} else {
			return addBookmark(qi, false, BookmarkAction.QUERY_SAVE_BUTTON);
		}
	}

	final void addSaveQueryAsMenu(Menu saveMenu) {
		if (!Features.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		ShortcutMenuItem item = new ShortcutMenuItem(saveMenu, SWT.NONE);
		item.setText("&Save query as");
		item.setImage(Icons.get(IconKey.SaveAs));
		item.addListener(SWT.Selection, event -> saveQueryAs());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_QUERY_SAVE_QUERY_AS);
	}

	@Override
	public boolean saveQueryAs() {
		SqlQueryItem qi = buildSqlItem();
		if (qi == null) {
			return false;
		}
		
		SqlQueryItem stored = (SqlQueryItem) tabState.getStoredItem();
		if (stored != null) {
			// The existing name and group are offered as defaults for the new copy.
			qi.setGroup(stored.getGroup());
			qi.setName(stored.getName());
		}
		
		return addBookmark(qi, stored != null, BookmarkAction.QUERY_SAVE_AS_BUTTON);
	}

	final void addSaveFileMenu(Menu saveMenu) {
		// always show file commands
		ShortcutMenuItem item = new ShortcutMenuItem(saveMenu, SWT.NONE);
		item.setText("&Save file");
		item.setImage(Icons.get(
				IconKey.SaveAsFile));
		item.addListener(SWT.Selection, event -> saveFile());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_FILE_SAVE_FILE);
	}

	final void saveFile() {
		this.focusArea = FocusArea.TOP_LEVEL_TAB;
		AppWindow.getInstance().saveFile(this);
	}

	final void addSaveFileAsMenu(Menu saveMenu) {
		// always show file commands
		ShortcutMenuItem item = new ShortcutMenuItem(saveMenu, SWT.NONE);
		item.setText("&Save file as");
		item.setImage(Icons.get(IconKey.SaveAsFile));
		item.addListener(SWT.Selection, event -> saveFileAs());
		ShortcutTooltips.setMenuShortcut(item, Shortcut.MAIN_MENU_FILE_SAVE_FILE_AS);
	}
	
	private void saveFileAs() {
		this.focusArea = FocusArea.TOP_LEVEL_TAB;
		AppWindow.getInstance().saveFileAs(this);
	}
	
	@Override
	public void resetFocusArea() {
		this.focusArea = FocusArea.TOP_LEVEL_TAB;
	}
	
	@Override
	public boolean selectNextTab() {
		if (isDisposed()) {
			return false;
		}
		
		// when the results have focus, move to the next result tab
		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		} else if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsTabs.getItemCount() == 0) {
				return false;
			}
			
			resultsTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		
		return true;
	}
	
	@Override
	public boolean selectPreviousTab() {
		if (isDisposed()) {
			return false;
		}
		
		// when the results have focus, move to the previous result tab
		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		} else if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsTabs.getItemCount() == 0) {
				return false;
			}
			
			resultsTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);	
		}
		
		return true;
	}

	@Override
	public void logFileOpened(String path) {
		Analytics.INSTANCE.logOpenedFileInSqlTab(path);
	}
	
	/**
	 * Saves the settings of the SQL query panel to an object for persistence.
	 * @return the saved state
	 */
	public final SqlTabSpec saveState() {
		SqlTabSpec spec = new SqlTabSpec();
		spec.put("showAutomaticProposals", showProposals);
		// The style is always saved as SWT.NONE, which is what the restore constructor reads.
		spec.put("style", SWT.NONE);
		saveBaseState(spec);
		saveEditorState(spec);
		saveSettings(spec);
		saveTabInfo(spec);
		spec.putConnection(connectionPanel);
		saveConnectionInfo(spec);
		saveSelectedResultsTab(spec);
		return spec;
	}
	
	/**
	 * Adds connection information for the SQL query editor to a key/value storage object 
	 * @param cs - the key/value storage
	 */
	private void saveConnectionInfo(SqlTabSpec cs) {
		cs.put("connectionInfo.database",
				Strings.nullToEmpty(getDatabaseName()));
		cs.put("connectionInfo.collection",
				Strings.nullToEmpty(getCollectionName()));
	}
	
	private void saveSelectedResultsTab(SqlTabSpec cs) {
		cs.put("selectedResultsTabIndex",
				this.resultsTabs.getSelectionIndex());
	}
	
	/**
	 * Restores the selected results tab from the key/value storage object. 
	 * @param cs - the key/value storage
	 */
	private void restoreSelectedResultsTab(SqlTabSpec cs) {
		resultsTabs.setSelection((int) cs.get(
				"selectedResultsTabIndex"));
	}
	
	@Override
	public PersistentState saveSpec() {
		return saveState();
	}
	
	@Override
	public CTabFolder getActiveTabFolder() {
		// A folder is returned only while the results have focus and hold at least one tab.
		if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsTabs.getItemCount() == 0) {
				return null;
			}
				
			return resultsTabs;
		}
		
		return null;
	}
	
	/**
	 * Creates the results tab folder with the result, SQL query, query code and explain tabs.
	 * @param parent - the parent component
	 * @return the results tab folder
	 */
	private TabFolderBase createResultsFolder(Composite parent) {
		resultsFolder = new TabFolderBase(parent, true);

		// A StackLayout switches between the find results view, the aggregate results panel and a
		// progress panel. Only the topControl is visible.
		resultsComposite = new Composite(resultsFolder, SWT.NONE);
		resultsLayout = new StackLayout();
		resultsComposite.setLayout(resultsLayout);
		
		// initially show the document view
		docsView = new SqlDocsView(this,
				resultsComposite, DocsViewSource.SQL_QUERY, appWindow.getViewServices(),
				getConnection(), AppSettings.getInstance().getResultViewType(),
				AppFeature.SQL_QUERY);
		docsView.setEmbedded(true);
		
		// set up a panel for the results of aggregate queries
		resultsPanel = new Composite(resultsComposite, SWT.NONE);
		resultsPanel.setLayout(LayoutBuilder.simple().build());
		
		resultsLayout.topControl = docsView;
		// The results tabs are added in this order: Result, SQL Query, Query Code, Explain.
		resultTab = resultsFolder.addTab("Result", resultsComposite);
			
		sqlTextView = new CodeEditor(resultsFolder, SWT.NONE,
				EditorLanguage.JAVA_JSON, 5);
		resultsFolder.addTabWithTooltip("SQL Query", "The SQL query that was run.",
				sqlTextView);
		
		codePanel = new QueryCodePanel(resultsFolder, SWT.NONE,
				CodeSource.SQL_TAB);
		codePanel.setLayout(LayoutBuilder.create().numColumns(1)
				.equalWidth(false).spacing(0, 0).margins(0, 0)
				.extendedMargins(0, 0, 0, 0).build());
		codePanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		codePanel.setContentLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		codePanel.initToolbar();
		codePanel.initCodeView();
		codePanel.updateCode(); 
		resultsFolder.addTabWithTooltip("Query Code", "The equivalent query code in the selected language.", codePanel);
		
		explainPanel = new SqlExplainView(this,
				resultsFolder);	
		explainTab = resultsFolder.addTab("Explain", explainPanel);
		
		resultsFolder.addSelectionListener(new ResultsFolderSelectionListener(this));
		
		resultsFolder.setSelection(resultTab);
		ControlUtils.styleTabFolder(resultsFolder);
		
		resultsFolder.addFocusListener(new ResultsFocusListener(this));
		resultsFolder.addSelectionListener(new ResultsFolderListener(this));
		
		// Activate and deactivate drive focusArea, which the tab traversal methods and
		// getActiveTabFolder rely on.
		resultsFolder.addListener(SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusArea = FocusArea.RESULTS_TAB;
			}
		});
		
		resultsFolder.addListener(SWT.Deactivate, event -> {
				if (event.type == SWT.Deactivate) {
					focusArea = FocusArea.TOP_LEVEL_TAB;	
				}
		});
			
		return resultsFolder;
	}

	/**
	 * Maps {@link Shortcut} values for use in the SQL editor. 
	 * @return the sql shortcut actions
	 */
	private ShortcutActions createSqlActions() {
		ShortcutActions actions = new ShortcutActions();
		actions.on(
				Shortcut.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).then(
						this::runStatement);
		actions.on(
				Shortcut.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR)
				.then(this::explainStatement);
		actions.on(Shortcut.SQL_NEW_SCRIPT).then(this::newScript);
		
		return actions;
	}
	
	/**
	 * Runs the selected SQL statement or the statement at the cursor.
	 */
	final void runStatement() {
		if (!Features.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}
		
		ParsedStatement selectedQuery = findStatementAtCursor();
		if (selectedQuery == null) {
			Logger.warn("Selected SQL query is null! Not performing sql operation.");
			return;
		}
		
		// The statement goes into the shared history before it runs, so failed runs are recorded
		// too.
		history.addEntry(new SqlQueryItem(
				selectedQuery.sql, Instant.now()));
		runQuery(selectedQuery);
		explainShown = false;
		
		codePanel.markQueryRun();
		// If the Explain tab is showing, the plan is refreshed for the new statement, which sets
		// explainShown back to true.
		if (resultsTabs.getSelection() != null
				&& resultsTabs.getSelection().getControl() == explainPanel) {
			explainStatement();
		}
		
		logBookmarkRun();
	}
		
	/**
	 * Explains the selected statement or the statement at the cursor in the explain tab.
	 */
	final void explainStatement() {
		if (!Features.checkEnabled(getShell(), AppFeature.VISUAL_EXPLAIN)) {
			return;
		}
		
		ParsedStatement query = findStatementAtCursor();
		if (query != null) {
			explainQuery(query);
			resultsTabs.setSelection(explainTab);
			explainShown = true;
		}
	}

	/**
	 * Gets the selected statement, or the statement surrounding the cursor position.
	 * @return the statement or null if there was an error
	 */
	private ParsedStatement findStatementAtCursor() {
		SqlStatement statement = hasSelection() ?
				parseSelection() : parseAtCursor();
		
		return statement != null ? new ParsedStatement(this, statement)
				: null;
	}
	
	/**
	 * Parses the selection, which must contain a single SQL statement.
	 * @return the parsed statement or null if there is an error
	 */
	private SqlStatement parseSelection() {
		try {
			SqlStatements statements = SqlStatements.parse(
					sqlText.getSelectionText());
			// Zero statements or several statements both fail here. The exception is reported by
			// one of the dialogs below, and null is returned.
			if (statements.size() != 1) {
				throw new SqlQueryException("Selected text must contain a single SQL query.");
			}
			
			return statements.statementAt(0);
		} catch (PositionedParseException cpe) {
			Logger.warn(cpe);
			ErrorDialogs.showError(getShell(),
					"Unable to run SQL query",
					"Failed to parse selected text as SQL query", cpe); 
			// The parse offset is relative to the selected text, so the selection start is added
			// to it. For example, a selection starting at 40 with an error at 5 puts the caret at
			// 45.
			sqlText.setSelection(sqlText.getSelection().x + cpe.getOffset());
			updateToolbarIcons();
		} catch (Exception e) {
			Logger.warn(e);
			ErrorDialogs.showError(getShell(),
					"Unable to run SQL statement", 
					"Failed to parse selected text as SQL query", e); 
		}
		
		return null;
	}

	/**
	 * Parses all the text in the SQL query editor then returns the statement at the
	 * cursor.
	 * @return a parsed statement or null if there is an error
	 */
	private SqlStatement parseAtCursor() {
		try {
			return SqlStatements.parse(sqlText.getText()).statementAt(
					sqlText.getCaretOffset());
		} catch (PositionedParseException cpe) {
			Logger.warn(cpe);
			ErrorDialogs.showError(getShell(), "Unable to run SQL query",
					"Failed to parse SQL query at cursor", cpe); 
			// Here the whole editor text was parsed, so the error offset is already absolute.
			sqlText.setSelection(cpe.getOffset());
		} catch (Exception e) {
			Logger.warn(e);
			ErrorDialogs.showError(getShell(), "Unable to run SQL query",
					"Failed to parse SQL query at cursor", e); 
		}
		
		return null;
	}

	/** 
	 * Runs a parsed statement and shows its results.
	 * @param queryItem - the parsed statement to run
	 */
	private void runQuery(ParsedStatement queryItem) {
		// This assumes a results tab is selected; getSelection() is dereferenced without a null
		// check.
		Analytics.INSTANCE.logExecutedQueryInSqlTab(
				resultsTabs.getSelection().getText(),
				AppSettings.getInstance().getResultViewType().toString(),
				hasSelection() ? "selection" : "cursor");
		
		String queryText = queryItem.getStatementText();
		sqlTextView.setText(queryText);
		Logger.debug("Running Query: {0}", queryText);
		
		currentQuery = queryItem.toQuery();
		resultShown = false;
		
		// The query runs now only if the Result tab is visible. Otherwise the old documents are
		// cleared and the query waits until showResults is called, for example from getActiveDocs.
		if (resultsTabs.getSelection() == resultTab) {
			showResults();
		} else {
			docsView.clear();
		}
		
		codePanel.setQuery(currentQuery);
		codePanel.updateCode();
		// A query naming a collection retargets the tab. The SQL context, the connection panel,
		// the label and the recent tab entry all switch to that collection. A blank collection
		// leaves them unchanged.
		if (!StringUtils.isBlank(currentQuery.getCollection())) {
			this.sqlContext.getTarget().setCollection(
					currentQuery.getCollection());
			this.connectionPanel.setCollection(currentQuery.getCollection());
			this.updateTabLabel(currentQuery.getCollection());
			TabLabels.setLabel(getTabItem(), ItemType.SQL,
				Connection.databaseLabel(getConnection(), getDatabaseName()),
				Connection.collectionLabel(getConnection(), getDatabaseName(),
						currentQuery.getCollection()));
			this.connectionPanel.refreshLayout();
			updateConnectionState();
		}
	}
	
	/**
	 * Runs a query explain operation.
	 * @param query - the parsed query to explain.
	 */
	private void explainQuery(ParsedStatement query) {
		Logger.debug("Explaining Query: {0}", query.getStatementText());
		showExplainPlan(query.toQuery());
	}
	
	/**
	 * Shows the results of the current query in the results tab.
	 */
	final void showResults() {
		if (!Features.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
			return;
		}
		
		// Guards against running the same query twice when this is reached from both the tab
		// selection and getActiveDocs.
		if (resultShown) {
			return; // don't rerun if the results are already shown
		}

		if (currentQuery == null || docsView == null) {
			return;
		}
		
		if (currentQuery instanceof FindQuery) {
			// general query results
			resultsLayout.topControl = docsView;
			resultsComposite.layout(true, true);
			
			try {
				docsView.runQuery(getConnection(), currentQuery);
			} catch (Exception e) {
				Logger.warn(e);
				ErrorDialogs.showError(getShell(), "Unable to run query",
						"Unable to run query", e); 
			}
		} else if (currentQuery instanceof AggregateQuery query) {
			// aggregate results
			AtomicBoolean cancelled = new AtomicBoolean(false);
			ProgressPanel aggregateRunningPanel = new ProgressPanel(resultsComposite,
					SWT.NONE, true, true, () -> {
						cancelled.set(true);
					});
			resultsLayout.topControl = aggregateRunningPanel;
			resultsComposite.layout(true, true);
			
			// clear the previous results
			if (aggregateResults != null) {
				// The old aggregate rows are emptied before the new run, so stale results are not
				// shown once the progress panel is replaced.
				aggregateResults.setResults(new EmptyResults(), true);
			}
						
			lastRunTime = LocalDateTime.now();
			aggregateRunningPanel.setStartTime(lastRunTime);
			
			// The cancel flag is read only after execute() returns, so cancelling does not stop
			// the aggregate on the server. It only closes the cursor so the results view is not
			// rebuilt.
			new NamedThread(() -> {
				Instant startTime = Instant.now();
				try {
					MongoCursor results = query.execute();
					if (cancelled.get()) {
						results.close();
						return;
					}
					
					Duration totalTime = Duration.between(
							startTime, Instant.now());
					// The cursor is consumed on the UI thread because the view is built from it
					// there, unless a later run has taken over.
					ControlUtils.execOnUi(this, () -> {
						if (query != currentQuery) {
							results.close();
							return;
						}
						showAggregateResults(query, results);
						aggregateResults.setQueryTime(totalTime);
						aggregateResults.getStatusBar()
								.setStartTime(lastRunTime);
						aggregateResults.getStatusBar()
								.setDuration(totalTime);
						aggregateResults.getStatusBar().setEndTime(LocalDateTime.now());
					});
				} catch (Exception e) {
					Logger.warn(e);

					ControlUtils.execOnUi(this,
							() -> {
								ErrorDialogs.showException(
										getShell(), 
										"Aggregate Query Failed", e);
				
								});
				} finally {
					// This runs after success, failure and cancel alike, so the progress panel
					// never stays. Unless a later run has taken over, the results panel is shown,
					// even when it holds no view yet.
					ControlUtils.execOnUi(this, () -> {
						aggregateRunningPanel.dispose();
						if (query == currentQuery) {
							resultsLayout.topControl = resultsPanel;
							resultsComposite.layout(true, true);
						}
					});
				}
			}, "SQL - Run Aggregate Query").start();
		}
	
		// Any later showResults call returns early until runQuery clears this flag. It is set once
		// either branch starts, including while an aggregate is still running in the background.
		resultShown = true;
	}
	
	/**
	 * Shows the results of an aggregate query in a new document view.
	 * @param curQuery - the current aggregate query
	 * @param results - the results to use to initialize the view 
	 */
	private void showAggregateResults(AggregateQuery curQuery,
			MongoCursor results) {
		// Each aggregate run builds a fresh view, so the previous one is disposed to avoid
		// stacking views in resultsPanel.
		if (aggregateResults != null) {
			aggregateResults.dispose();
		}
		
		aggregateResults = new SqlAggregateDocsView(this,
				resultsPanel, DocsViewSource.SQL_QUERY, curQuery,
				null, results, appWindow.getViewServices(),
				AppSettings.getInstance().getResultViewType(),
				null,						
				AppSettings.getInstance()
					.getResultsPreferences(),
				AppFeature.SQL_QUERY);
		
		aggregateResults.setConnection(this.getConnection());
		aggregateResults.setDatabase(curQuery.getDatabase());
		aggregateResults.setEmbedded(true);
		aggregateResults.setToolbarVisible(false);
		aggregateResults.setLayoutData(
				LayoutDataBuilder.fill().grab(true, true).build());
	}
	
	/** 
	 * Displays the explain plan of a query.
	 * @param query - the query to explain
	 */
	private void showExplainPlan(ExecutableQuery query) {
		explainPanel.explain(query, ExplainVerbosity.QUERY_PLANNER);
	}
	
	@Override
	public String getDatabaseName() {
		return connectionPanel.getDatabase();
	}

	@Override
	public String getCollectionName() {
		return connectionPanel.getCollection();
	}
	
	/**
	 * Gets the view that holds the current query results.
	 * @return the results view, which may be null
	 */
	public ResultsView getActiveDocs() {
		// Reading the active docs may trigger the pending query first.
		if (Features.hasFeature(AppFeature.SQL_QUERY)) {
			showResults();
		}
						
		// Anything other than a find query, including no query at all, returns the aggregate view.
		// That view may be null.
		return currentQuery instanceof FindQuery ?
				docsView : aggregateResults;
	}

	@Override
	public void openExport() {
		ResultsView activeDocs = getActiveDocs();
		// A null view fails the instanceof check, so it also gets the "No exportable results"
		// message.
		if (activeDocs instanceof Exportable
				&& activeDocs.getResults() != null) {
			((Exportable) activeDocs).openExport();
		} else {
			ErrorDialogs.showMessage(getShell(), "Export",
					"No exportable results");
		}
	}

	@Override
	public void export(ExportConfig r) {
		ResultsView activeDocs = getActiveDocs();
		if (activeDocs instanceof Exportable) {
			((Exportable) activeDocs).export(r);
		}
		
		appWindow.updateMenus();
	}
	
	private void updateTabTitle(String path) {
		if (path != null) {
			setTitleFromPath(path);
		} else {
			if (filePath == null) {
				// no file path, so use the collection name
				setTabText(Strings.nullToEmpty(getCollectionName()));
			}
		}
	}

	private void setTitleFromPath(String path) {
		setTabText(new File(path).getName());
	}

	private void setTabText(String title) {
		CTabItem tabItem = ControlUtils.findTabItem(this);
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.setText(title);
		}
	}
	
	/**
	 * Update the dirty title if necessary.
	 * @param dirty - true to update the title with a dirty marker
	 */
	private void updateDirtyTitle(boolean dirty) {
		// Only file-backed tabs show the marker, for example "query.sql*".
		if (filePath == null) {
			return;
		}
		

		String text = getFileName();
		if (dirty) {
			text += "*"; //$NON-NLS-1$
		}
		
		setTabText(text);
	}
	
	@Override
	public void refresh() {
		runStatement();
	}
	
	@Override
	public boolean canClose() {		
		// The docs view can veto closing first. After that the app window asks about unsaved
		// editor changes.
		if (!ControlUtils.isNull(docsView) && !docsView.canClose()) {
			return false;
		}
		
		return canLeaveEditor();
	}
	
	private boolean canLeaveEditor() {
		return AppWindow.getInstance()
				.confirmLeave(this);
	}
	
	/**
	 * Selects this tab's database and collection in the app window when the tab is selected.
	 */
	@Override
	public void syncSelection() {
		if (isSelected() && getDatabaseName() != null) {
			appWindow.selectCollection(getConnection(), getDatabaseName(),
					getCollectionName());
		}
	}

	@Override
	public FileType getFileType() {
		return FileType.SQL;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
	
	@Override
	public void setFilePath(String path) {
		this.filePath = path;
		
		// Only a tab that holds a loaded file drops its bookmark binding and tracks the file path
		// instead. syncExec runs directly when already on the UI thread.
		if (fileLoaded) { 
			getDisplay().syncExec(() -> {
				tabState.reset();
				tabState.setFilePath(filePath);
			});
		}
		
		getDisplay().syncExec(this::fireStateChanged);
		// The last path is stored even when it is null, as happens when a new script is started.
		createStore().setLastFilePath(path);
	}
	
	@Override
	public String getFileName() {
		if (filePath != null) {
			return new File(filePath).getName();
		} else {
			return FileEditor.super.getFileName();
		}
	}
	
	@Override
	public boolean isFileLoaded() {
		return fileLoaded;
	}
	
	@Override
	public void setFileLoaded(boolean fileLoaded) {
		this.fileLoaded = fileLoaded;
		getDisplay().syncExec(this::fireStateChanged);
	}

	@Override
	public boolean isDirty() {
		// A loaded file that no longer exists on disk counts as unsaved. This requires filePath to
		// be non-null whenever fileLoaded is true.
		return dirty || (fileLoaded && !new File(filePath).exists());
	}
	
	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		refreshTitle();
	}

	private void refreshTitle() {
		if (dirty) {
			// Only the dirty state is pushed to the saved query state here. A clean state does not
			// clear anything there.
			getDisplay().syncExec(tabState::markDirty);
		}
		
		getDisplay().syncExec(() -> {
				fireStateChanged();
				updateDirtyTitle(dirty);
		});
	}
	
	@Override
	public void showScriptError(String errorTitle, Exception e) {
		Logger.error(e, errorTitle);
		
		if (isDisposed()) {
			return;
		}
		
		// Errors are logged even for a disposed tab. The dialog is posted asynchronously so the
		// caller does not block.
		getDisplay().asyncExec(() ->
				ErrorDialogs.showError(getShell(), "SQL Query Script Error",
						errorTitle, e));
	}
		
	@Override
	public boolean isAvailable() {
		return !isDisposed();
	}
	
	@Override
	public boolean loadScript(String path,
			String text) throws Exception {
		if (isDisposed()) {
			return false;
		}
		
		String preparedText = StyleUtils
				.prepareText(text);
		setFilePath(path);
		getDisplay().syncExec(() -> {
				// Checked again inside syncExec because the tab can be disposed between the first
				// check and the time the UI thread runs this.
				if (isDisposed()) {
					return;
				}
				
				sqlEditor.setText(preparedText);
				// setText fires the modify listener, which marks the tab dirty. That is undone
				// here because the text now matches the file.
				setDirty(false);

				setTitleFromPath(filePath);
				((StyledTabItem) ControlUtils.findTabItem(this)).refreshStyle();
		});
		
		return true;
	}

	@Override
	public String getScriptText() throws Exception {
		if (isDisposed()) {
			return null;
		}
		
		return sqlEditor.getText();
	}

	@Override
	public boolean saveScript(String path, String text) throws Exception {
		if (isDisposed()) {
			return false;
		}
		
		StyleUtils.writeFile(path, text);
		
		getDisplay().syncExec(() -> setTitleFromPath(path));
		return true;
	}
	
	@Override
	public AppFeature getAppFeature() {
		return AppFeature.SQL_QUERY;
	}
	
	@Override
	public void onCollectionRenamed(Connection connection, DatabaseNode database,
			CollectionNode collection, String newName) {
		StyledTabItem tabItem = getTabItem();
		if (ControlUtils.isNull(tabItem)) {
			return;
		}
		
		// Only the tab showing exactly the renamed collection, on the same connection id and
		// database, follows the rename.
		if (connection != null && database != null && collection != null && getCollectionName() != null
				&& getConnection() != null && getConnection().getId().equals(connection.getId())
				&& getDatabaseName().equals(database.getName())
				&& getCollectionName().equals(collection.getName())) {
			getConnectionPanel().setCollection(newName);
			getConnectionPanel().layout(true, true);
			TabLabels.setLabel(tabItem, ItemType.SQL,
					StyleUtils.styledName(database.getName(), database.getAlias()),
					StyleUtils.styledName(newName, collection.getAlias()));
			connectionPanel.refreshLayout();
		}
	}
	
	@Override
	public void onCollectionUpdated(Connection connection, String database, String collection) {
		// A null collection means a database-level update, which matches this tab whatever
		// collection it shows.
		if (connection != null && getConnectionKey() != null
				&& getConnectionKey().equals(connection.getConnectionKey())
				&& getDatabaseName() != null && getDatabaseName().equals(database)
				&& (collection == null || getCollectionName() != null && getCollectionName().equals(collection))) {
			refreshActions();
			connectionPanel.setDatabase(getDatabaseName());
			connectionPanel.setCollection(getCollectionName());
			connectionPanel.layout(true, true);
			connectionPanel.redraw();
		}
	}
	
	final boolean hasSelection() {
		return sqlText.getSelectionCount() > 0;
	}
	
	final void updateToolbarIcons() {
		runItem.setImage(Icons.get(IconKey.Run));
		ShortcutTooltips.setTooltipWithHint(runItem,
				"Run SQL statement at cursor", Shortcut.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
		explainItem.setImage(Icons.get(IconKey.Explain));
		ShortcutTooltips.setTooltipWithHint(explainItem,
				"Explain SQL statement at cursor", Shortcut.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
	}
	
	private void initActions() {
		initSuggestions(); 
		initTutorialLink();
	}
	
	private void initTutorialLink() {
		if (!ControlUtils.isNull(helpBar)) {
			helpBar.setLinkText("Acme SQL Tutorial");
			helpBar.addLinkListener(SWT.Selection, event -> {
					Program.launch(Links.SQL_TUTORIAL.getUrl());
			});
		}
	}

	void initSuggestions() {
		if (!ControlUtils.isNull(helpBar)) {
			helpBar.setHintText("Use SQL Query to auto-suggest hints as you type");
			suggestionRefresher = ToggleStyler.bind(helpBar.getToggleLabel(),
					() -> this.showProposals);
			suggestionRefresher.run();
			helpBar.addToggleListener(SWT.Selection, event -> toggleSuggestions());
		}
	}

	private void toggleSuggestions() {
		this.showProposals = !this.showProposals; // toggle value
		// The toggle is persisted globally and also saved per tab by saveState.
		AppSettings.getInstance().setShowAutomaticProposals(showProposals); 
		contentAssist.setAutoProposals(showProposals);
		
		suggestionRefresher.run();
		fireStateChanged();
	}
	
	/** 
	 * Clears the editor and starts a new query script.
	 */
	final void newScript() {
		if (canClose()) {
			// Clearing the text also fires the modify listener, so dirty is reset right after.
			sqlEditor.setText("");
			// fileLoaded is cleared before filePath is set to null. Otherwise setFilePath would
			// reset the saved query state for a file, and isDirty would build a File from a null
			// path.
			setFileLoaded(false);
			setDirty(false);
			setFilePath(null);
			
			getSavedQueryState().reset();
			getSavedQueryState().refresh();

			refreshActions();
			fireStateChanged();
		}
	}

	/**
	 * Gets the settings store of the SQL tab.
	 * @return a wrapper that contains the settings
	 */
	private SettingsStore createStore() {
		// Each call builds a new wrapper over the same SQL tab store key.
		return new SettingsStore(
				StoreKind.SQLTAB.getStoreKey());
	}

	public void openHistory() {
		if (!Features.checkEnabled(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		createBookmarkDialog(true).open();
	}
	
	public void openBookmarks() {
		if (!Features.checkEnabled(getShell(),
				AppFeature.SQL_QUERY)) {
			return;
		}

		// Bookmarks need both the SQL query feature and saved queries to be enabled.
		if (!Features.checkEnabled(
				getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		
		createBookmarkDialog(false).open();
	}

	private QueryManagerDialog createBookmarkDialog(boolean openHistory) {
		return new QueryManagerDialog(getShell(),
				QueryTabType.SQL_TAB,
				openHistory ? QueryManagerMode.HISTORY : QueryManagerMode.BOOKMARK,
				Optional.empty(), history, bookmarks, this::openSavedQuery, null, (type, item)
						-> {
			// Only SQL items are added as bookmarks from the dialog callback.
			if (item instanceof SqlQueryItem) {
				addBookmark((SqlQueryItem) item,
					false, type);
			}
		});
	}

	public void logBookmarkRun() {
		SqlQueryItem stored = (SqlQueryItem) tabState.getStoredItem();
		if (stored != null) {
			Analytics.INSTANCE
				.logBookmarkExecuted(QueryTabType.SQL_TAB.getTabName(), !stored.matches(buildSqlItem()));
		}
	}
	
	/**
	 * Show saved/bookmark query.
	 *
	 * @param selectedItem - the selected item from the {@link QueryManagerDialog}.
	 * @param bind - true to bind the tab to the saved query
	 */
	public void openSavedQuery(SavedItem selectedItem, boolean bind) {
		if (ControlUtils.isNull(sqlEditor) || selectedItem == null) {
			return;
		}
		
		// The user confirms leaving unsaved edits before the editor text is replaced.
		if (!canLeaveEditor()) {
			return;
		}
		
		// Display selected query text from the bookmark
		sqlEditor.setText(selectedItem.toString());
		int offset = sqlEditor.getText().length();
		sqlEditor.setSelectionRange(offset, offset);
		// The dialog only hands SQL items to this tab; any other type would fail this cast.
		resetForSavedQuery((SqlQueryItem) selectedItem, bind);
		fireStateChanged();
	}

	/**
	 * Replaces a stored bookmark with the query from the editor.
	 *
	 * @param editedItem - the stored item being replaced
	 * @param queryItem - the item built from the editor
	 * @return boolean as to whether or not a query was successfully edited
	 */
	private boolean updateBookmark(
			SqlQueryItem editedItem, SqlQueryItem queryItem, BookmarkAction type) {
		// The stored item keeps its id, group and name. Only the text and the timestamp change.
		queryItem.setId(editedItem.getId());
		queryItem.setGroup(editedItem.getGroup());
		queryItem.setName(editedItem.getName());
		queryItem.setTimestamp(Instant.now());
		
		boolean saved = Analytics.INSTANCE
				.editAndLogBookmark(QueryTabType.SQL_TAB, type, 
						() -> bookmarks.replace(editedItem, queryItem));
		resetForSavedQuery(queryItem, true);
		//Display info message
		Notifier.DEFAULT.show(getShell(), NotificationLevel.INFO,
				queryItem.getDisplayName() + " has been successfully updated.");
		return saved;
	}

	/**
	 * Process save.
	 *
	 * @param queryItem - The new SQL item to save.
	 * @param existingItem - true if the tab already has a saved query
	 * @return whether the query was saved
	 */
	private boolean addBookmark(SqlQueryItem queryItem,
			boolean existingItem, BookmarkAction type) {
		// Instantiate insert dialog
		SqlQueryItem newItem = SqlQueryItem
				.copyOf(queryItem.getSource(), new AtomicBoolean());
		SaveQueryDialog insertDialog = new SaveQueryDialog(getShell(),
				newItem, existingItem, QueryTabType.SQL_TAB);
		insertDialog.setBlockOnOpen(true);
		
		boolean saved = false;
		// Cancelling the dialog saves nothing and returns false.
		if (insertDialog.open() == Window.OK) {
			// Process valid submit
			newItem.setName(insertDialog.getName());
			newItem.setGroup(insertDialog.getGroup());
			newItem.setTimestamp(Instant.now());

			saved = Analytics.INSTANCE
					.logBookmarkAdded(QueryTabType.SQL_TAB,
							type, () -> bookmarks.add(newItem));
			
			// An entry the user chose to overwrite in the dialog is written back as well.
			if (insertDialog.getReplacedItem() != null) {
				bookmarks.saveAll(List.of((SqlQueryItem) insertDialog.getReplacedItem()));
			}
			
			resetForSavedQuery(newItem, true);
			Notifier.DEFAULT.show(getShell(), NotificationLevel.INFO,
					newItem.getDisplayName() + " has been successfully saved.");
		}
		
		return saved;
	}

	private void resetForSavedQuery(SqlQueryItem selectedItem,
			boolean bind) {
		// The same order as in newScript: the file flag is cleared first, then dirty, then the
		// path. Only after that is the saved item loaded, so the tab ends up bound to the bookmark
		// and not to a file.
		setFileLoaded(false);
		setDirty(false);
		setFilePath(null);
		
		loadSavedItem(selectedItem, bind);
		refreshActions();
	}

	/**
	 * Builds {@link SqlQueryItem} object for saving.
	 *
	 * @return - Returns the constructed SQL saved query item.
	 */
	private SqlQueryItem buildSqlItem() {
		if (ControlUtils.isNull(sqlText)) {
			Logger.warn("Text edit is null or disposed, cannot create SQLItem"); 
			return null;
		}
		
		return new SqlQueryItem(
				sqlText.getText(), Instant.now());
	}
	
	public void saveChangesTo(SqlQueryItem storedItem) {
		updateBookmark(storedItem, buildSqlItem(), BookmarkAction.QUERY_SAVE_UNSAVED_CHANGES);
	}
	
	@Override
	public void saveUnsavedChanges(SavedItem item) {
		saveChangesTo((SqlQueryItem) item);
	}
			
	@Override
	public SavedQueryState getSavedQueryState() {
		return tabState;
	}

	@Override
	public ConnectionSelectorView getConnectionSelector() {
		return connectionPanel;
	}
}
