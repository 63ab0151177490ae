/*
 * Holds a value built from square brackets. Its text form joins a list with commas and no spaces,
 * so the values 1 and 2 print as 1,2.
 */
package app.expression;

import android.text.TextUtils;

import java.util.List;

public class ListValue {
    private Object value;
    public ListValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value instanceof List) {
            return TextUtils.join(",", (List<?>) value);
        } else {
            return String.valueOf(value);
        }
    }
}
