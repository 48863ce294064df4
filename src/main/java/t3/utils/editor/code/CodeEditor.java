/*
 * Wraps a JFace SourceViewer that fills its composite, with the text font, a given tab width, an
 * empty context menu for callers to fill, and optional SQL content assist. Ctrl+Space (Cmd+Space
 * on macOS) opens assist proposals when the viewer can offer them; otherwise the keystroke passes
 * through. Text is read and written through the viewer's document, so getText and setText always
 * see the viewer's current content.
 */
package t3.utils.editor.code;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.dataman.mongodb.sql.assist.SqlContentAssist;
import t3.utils.editor.EditorLanguage;

public class CodeEditor extends Composite {

    private final SourceViewer viewer;
    private final Menu contextMenu;

    public CodeEditor(Composite parent, int style, EditorLanguage language, int tabWidth) {
        this(parent, style, language, tabWidth, null);
    }

    public CodeEditor(Composite parent, int style, EditorLanguage language, int tabWidth, SqlContentAssist assist) {
        super(parent, style);
        setLayout(new FillLayout());
        // No vertical ruler is passed, so the viewer shows none.
        viewer = new SourceViewer(this, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        setContentAssist(assist);
        viewer.setDocument(new Document());
        // SQL and JSON start editable and JAVA_JSON read-only; callers may change this later
        // through the viewer.
        viewer.setEditable(language.isEditable());
        StyledText text = viewer.getTextWidget();
        text.setFont(JFaceResources.getTextFont());
        text.setTabs(tabWidth);
        contextMenu = new Menu(text);
        text.setMenu(contextMenu);
        text.addVerifyKeyListener(event -> {
            // MOD1 must be the only modifier held, so Ctrl+Shift+Space does not trigger; doit set
            // to false keeps the space out of the text.
            if (event.character == ' ' && (event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1
                    && viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
                event.doit = false;
                viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
            }
        });
    }

    public void setContentAssist(SqlContentAssist assist) {
        if (assist != null) {
            // Drops the earlier configuration before installing one that supplies the assist's
            // content assistant; a null assist keeps whatever was configured.
            viewer.unconfigure();
            viewer.configure(new SourceViewerConfiguration() {
                @Override
                public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
                    return assist.getContentAssistant();
                }
            });
        }
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    public void addEditorListener(FocusListener listener) {
        viewer.getTextWidget().addFocusListener(listener);
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    public void setText(String text) {
        viewer.getDocument().set(text);
    }

    public void setSelectionRange(int offset, int length) {
        viewer.setSelectedRange(offset, length);
    }
}
