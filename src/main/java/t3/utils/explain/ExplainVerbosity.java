package t3.utils.explain;

/**
 * How much the server's explain tells.
 */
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
