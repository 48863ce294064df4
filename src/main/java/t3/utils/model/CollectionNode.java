/*
 * Holds a collection's name and an alias, both fixed once built.
 */
package t3.utils.model;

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
