/*
 * Tracks a mutable index into text that callers pass in on each call rather than storing it.
 * Provides lookahead, movement and failure helpers, and every failure message ends with the
 * current index.
 */
package app.expr;

public class Cursor2 {

    private int position;

    public char peekAt(CharSequence text, int offset) {
        int index = getPosition() + offset;
        // Past the end it returns '\0' rather than throwing, e.g. position 3 and offset 1 on "abc"
        // gives index 4, which is not below 3, so it returns '\0'; a negative index is passed on
        // to charAt.
        return index < text.length()
                ? text.charAt(index)
                : '\0';
    }

    private String withPosition(String message) {
        return message + " at index " + getPosition();
    }

    public char peek(CharSequence text) {
        return peekAt(text, 0);
    }

    /**
     * Declared void but always throws, e.g. "bad token" at position 5 becomes "bad token at index
     * 5".
     */
    public void fail(String message) {
        throw new IllegalArgumentException(withPosition(message));
    }

    public void failState(String message) {
        throw new IllegalStateException(withPosition(message));
    }

    public int getPosition() {
        return position;
    }

    public void next() {
        skip(1);
    }

    /**
     * Has no bounds check, so a negative step moves backwards and the position may pass the text's
     * end.
     */
    public void skip(int steps) {
        position += steps;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return getPosition() + "";
    }

}
