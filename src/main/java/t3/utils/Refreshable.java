/*
 * A single callback for something that can reload what it shows on request.
 */
package t3.utils;

public interface Refreshable {

    void refresh();
}
