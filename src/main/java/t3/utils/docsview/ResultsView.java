/*
 * A view that hands out the documents it holds; DocsView gives null before any results.
 */
package t3.utils.docsview;

import java.util.List;

import org.bson.Document;

public interface ResultsView {

    List<Document> getResults();
}
