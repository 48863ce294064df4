/*
 * Explain verbosity levels, each carrying the string value passed to the explain call.
 */
package t3.utils.explain;

public enum ExplainVerbosity {
    QUERY_PLANNER("queryPlanner");

    private final String value;

    ExplainVerbosity(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
