package t3.utils;

/**
 * The kinds of tab a namespace opens in, each with the prefix of its label.
 */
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
