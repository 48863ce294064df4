/*
 * Builds a three-column strip holding a hint, a toggle link and an action link, with texts and
 * listeners set by callers through the accessors. The hint takes the spare width, so both links
 * sit at the right edge.
 */
package t3.dataman.gui.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.ControlUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/** A hint, a toggle and a link below an editor; clicking the toggle gives the editor the focus back. */
public class EditorHelpBar extends Composite {

    private final Label hint;
    private final Link toggle;
    private final Link link;

    public EditorHelpBar(Composite parent, CodeEditor editor, int spacing) {
        super(parent, SWT.NONE);
        // Horizontal spacing is scaled for the display, and vertical spacing is zero.
        setLayout(LayoutBuilder.simple().numColumns(3).spacing(ControlUtils.scale(spacing), 0).build());
        setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
        hint = new Label(this, SWT.NONE);
        hint.setLayoutData(LayoutDataBuilder.fill().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        toggle = new Link(this, SWT.NONE);
        // This listener is registered before any caller's listener, so focus returns to the editor
        // before they run.
        toggle.addListener(SWT.Selection, event -> editor.setFocus());
        link = new Link(this, SWT.NONE);
    }

    public void setHintText(String text) {
        hint.setText(text);
    }

    public Link getToggleLabel() {
        return toggle;
    }

    public void addToggleListener(int eventType, Listener listener) {
        toggle.addListener(eventType, listener);
    }

    public void setLinkText(String text) {
        // The whole text becomes the clickable anchor, and layout() resizes the columns to fit the
        // new width.
        link.setText("<a>" + text + "</a>");
        layout();
    }

    public void addLinkListener(int eventType, Listener listener) {
        link.addListener(eventType, listener);
    }
}
