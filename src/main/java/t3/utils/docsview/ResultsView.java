package t3.utils.docsview;

import java.util.List;

import org.bson.Document;

/**
 * A view of query results.
 */
public interface ResultsView {

    /**
     * The documents shown, or null before any are.
     */
    List<Document> getResults();
}
