/*
 * A result iterator with no documents; next throws NoSuchElementException, as the Iterator
 * contract requires when nothing is left.
 */
package t3.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bson.Document;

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
