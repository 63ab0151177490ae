/*
 * Mutable holder of one boxed Integer, which may be null.
 */
package app.util;

public class IntegerHolder {
    public Integer value;

    public IntegerHolder(Integer value)
    {
        this.value = value;
    }
}
