package t3.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bson.Document;

/**
 * Results without documents.
 */
public class EmptyResults implements Iterator<Document> {

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Document next() {
        throw new NoSuchElementException();
    }
}
