/*
 * Provides a read-only view of a range of another CharSequence. It stores the source, a start
 * offset and a length instead of copying characters, and turns indexes into source positions by
 * adding the offset. The constructor rejects any range that does not fit inside the source.
 */
package app.expr;

public class Slice implements CharSequence {

    private final CharSequence source;
    private final int offset;
    private final int length;

    public Slice(CharSequence source, int offset) {
        // Covers everything from offset to the end, e.g. a source of length 10 and offset 4 gives
        // length 6.
        this(source, offset, source.length() - offset);
    }

    /**
     * Requires offset to be within 0 to source length, length to be non-negative, and offset +
     * length not to exceed the source length; a source of length 5 with offset 3 and length 3
     * fails because 6 > 5.
     */
    public Slice(CharSequence source, int offset, int length) {
        if (offset < 0) fail("Offset " + offset + " < 0");
        if (offset > source.length())
            fail("Offset " + offset + " > " + source.length());
        if (length < 0) fail("Length " + length + " < 0");
        if (offset + length > source.length())
            fail("Offset " + offset + " + length " + length + " > " + source.length());
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    private static void fail(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    @Override
    public Slice subSequence(int start, int end) {
        // Shifts start by this slice's offset and uses end - start as the length, e.g. offset 2
        // and subSequence(1, 3) gives a Slice at offset 3 with length 2.
        return new Slice(source, offset + start, end - start);
    }

    @Override
    public char charAt(int index) {
        return source.charAt(offset + index);
    }

    @Override
    public int length() {
        return this.length;
    }

    @Override
    public String toString() {
        // Only here are characters copied, through the source's own subSequence over the stored
        // range.
        return source.subSequence(offset, offset + length).toString();
    }

}
