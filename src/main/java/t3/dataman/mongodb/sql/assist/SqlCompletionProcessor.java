/*
 * Each request builds an ordered, duplicate-free word set and keeps the words that start with the
 * typed word. The set holds field paths sampled from the target collection, then the database's
 * collection names, then keywords. Names come from a live query on every request; any failure
 * there only drops the names, so keywords are always offered.
 */
package t3.dataman.mongodb.sql.assist;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.query.sql.SqlIdentifiers;
import t3.utils.query.sql.context.SqlContext;
import t3.utils.query.sql.context.SqlTarget;

/**
 * Proposes the field names of the target collection, the collections of its database and SQL
 * keywords that start with the word before the caret.
 */
public class SqlCompletionProcessor implements IContentAssistProcessor {

    /**
     * A multi-word entry such as "GROUP BY" can match only on its first word, because the typed
     * word never spans a space; choosing it replaces "group" with the whole entry.
     */
    private static final List<String> KEYWORDS = List.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT",
            "IN", "LIKE", "IS", "NULL", "BETWEEN", "GROUP BY", "ORDER BY", "ASC", "DESC", "LIMIT", "OFFSET",
            "AS", "COUNT", "SUM", "AVG", "MIN", "MAX", "TRUE", "FALSE");
    /**
     * Only the first 20 documents are read, so fields that occur only in later documents are not
     * proposed.
     */
    private static final int SAMPLED_DOCUMENTS = 20;
    /**
     * Letters, underscore and dot trigger automatic proposals; digits do not, although wordBefore
     * counts them as part of the word.
     */
    private static final char[] ACTIVATION_CHARACTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_.".toCharArray();

    private final SqlContext context;

    public SqlCompletionProcessor(SqlContext context) {
        this.context = context;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // Example: with "SELECT customer.na" and the caret at the end, the prefix is
        // "customer.na", and a sampled field "customer.name" is proposed in place of those 11
        // characters.
        String prefix = wordBefore(viewer.getDocument(), offset);
        Set<String> words = new LinkedHashSet<>();
        addNames(words);
        // keywords follow the case of what is typed
        boolean upper = prefix.chars().anyMatch(Character::isUpperCase);
        // An empty prefix has no uppercase letter, so in that case keywords come in lower case.
        KEYWORDS.forEach(keyword -> words.add(upper ? keyword : keyword.toLowerCase(Locale.ROOT)));
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String word : words) {
            // The leading "[" of a bracketed collection name is ignored when matching, so typing
            // "my" proposes "[my-coll]" and inserts it with its brackets.
            if (StringUtils.startsWithIgnoreCase(StringUtils.removeStart(word, "["), prefix)) {
                // Replaces the typed word, which starts prefix.length() characters before the
                // caret, and leaves the caret after the inserted word.
                proposals.add(new CompletionProposal(word, offset - prefix.length(), prefix.length(), word.length()));
            }
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    private void addNames(Set<String> words) {
        SqlTarget target = context.getTarget();
        // Without a target, connection or database, no names are added and only keywords are
        // proposed.
        if (target == null || target.getConnection() == null || target.getDatabase() == null) {
            return;
        }
        try {
            MongoDatabase database = target.getConnection().getClient().getDatabase(target.getDatabase());
            if (target.getCollection() != null) {
                for (Document document : database.getCollection(target.getCollection()).find().limit(SAMPLED_DOCUMENTS)) {
                    addFields("", document, words);
                }
            }
            for (String name : database.listCollectionNames()) {
                // Names that are not plain identifiers are wrapped in square brackets, which is
                // the form the proposal inserts.
                words.add(SqlIdentifiers.isPlainIdentifier(name) ? name : "[" + name + "]");
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Completion without collection and field names");
        }
    }

    /**
     * Adds every key with its dotted path from the top and recurses into sub-documents, so {a: {b:
     * 1}} gives "a" and "a.b". Arrays are not entered, so fields inside array elements are not
     * proposed.
     */
    private static void addFields(String parent, Document document, Set<String> words) {
        document.forEach((key, value) -> {
            words.add(parent + key);
            if (value instanceof Document nested) {
                addFields(parent + key + ".", nested, words);
            }
        });
    }

    /**
     * Walks back from the offset over letters, digits, '_' and '.'; an offset outside the document
     * yields an empty word.
     */
    private static String wordBefore(IDocument document, int offset) {
        try {
            int start = offset;
            while (start > 0 && (Character.isLetterOrDigit(document.getChar(start - 1))
                    || document.getChar(start - 1) == '_' || document.getChar(start - 1) == '.')) {
                start--;
            }
            return document.get(start, offset - start);
        } catch (BadLocationException e) {
            return "";
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return ACTIVATION_CHARACTERS;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
