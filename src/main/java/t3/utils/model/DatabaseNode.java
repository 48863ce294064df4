/*
 * Holds a database's name and an alias, both fixed once built.
 */
package t3.utils.model;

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
