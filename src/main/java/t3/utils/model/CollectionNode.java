package t3.utils.model;

/**
 * A collection as the user sees it: its name and an optional alias.
 */
public class CollectionNode {

    private final String name;
    private final String alias;

    public CollectionNode(String name, String alias) {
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
