/*
 * Handed to PersistentState.create; the values are stored as Object, so readers cast them.
 */
package t3.utils.state;

import java.util.HashMap;

/** What a saved tab is rebuilt into: "parent", "appWindow" and "tabItem". */
public class RestoreContext extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
