package t3.utils.model;

/**
 * A database as the user sees it: its name and an optional alias.
 */
public class DatabaseNode {

    private final String name;
    private final String alias;

    public DatabaseNode(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
