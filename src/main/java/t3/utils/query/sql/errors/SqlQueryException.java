/*
 * Unchecked, so it passes through callers without a throws clause; it carries only a message, with
 * no cause.
 */
package t3.utils.query.sql.errors;

/**
 * A statement that parses but cannot be run, naming what is not supported.
 */
public class SqlQueryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SqlQueryException(String message) {
        super(message);
    }
}
