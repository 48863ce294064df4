/*
 * Named external pages; getUrl returns the address given to each constant.
 */
package t3.utils;

public enum Links {
    SQL_TUTORIAL("https://www.mongodb.com/docs/manual/reference/sql-comparison/");

    private final String url;

    Links(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
