/*
 * A checked exception carrying the character offset of a syntax error, along with its message and
 * cause.
 */
package t3.utils.errors;

/**
 * A syntax error at a character offset of the parsed text.
 */
public class PositionedParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int offset;

    public PositionedParseException(String message, int offset, Throwable cause) {
        super(message, cause);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
