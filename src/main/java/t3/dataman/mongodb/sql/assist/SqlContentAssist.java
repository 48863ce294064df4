/*
 * Wraps one ContentAssistant with the SQL processor set for the default content type.
 * setAutoProposals turns automatic pop-ups on or off later, and the processor's activation
 * characters decide what triggers them.
 */
package t3.dataman.mongodb.sql.assist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;

/**
 * The content assist of an SQL editor: its processor, and proposals popping up while typing when
 * automatic proposals are on.
 */
public class SqlContentAssist {

    private final ContentAssistant assistant = new ContentAssistant();

    public SqlContentAssist(SqlCompletionProcessor processor, boolean autoProposals) {
        assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(autoProposals);
    }

    public void setAutoProposals(boolean autoProposals) {
        assistant.enableAutoActivation(autoProposals);
    }

    public ContentAssistant getContentAssistant() {
        return assistant;
    }
}
