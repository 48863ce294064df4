/*
 * Kinds of tab item, each with the prefix that TabLabels puts at the start of a label.
 */
package t3.utils;

public enum ItemType {
    COLLECTION(""), SQL("SQL: ");

    private final String prefix;

    ItemType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
