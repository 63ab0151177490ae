/*
 * Joins the items of an Iterator or Iterable into one string, with the Iterable form passing its
 * iterator to the Iterator form. A null input returns null, an empty one returns "", and a single
 * item goes through Objects.toString, so one null item gives "".
 */
package textutils;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

public class TextUtils2 {

    private static final Pattern diacriticsPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Joins the items with the given delimiter, skipping null items.
     */
    public static String join(Iterator<?> iterator, String delim) {
        final String wholeString;
        if (iterator == null) {
            wholeString = null;
        } else if (iterator.hasNext() == false) {
            wholeString = "";
        } else {
            Object first = iterator.next();
            if (iterator.hasNext() == false) {
                wholeString = Objects.toString(first, "");
            } else {

                final StringBuilder buf = new StringBuilder(256);
                if (first != null) {
                    buf.append(first);
                }

                // The delimiter is added before each later item even when that item is null, so
                // ["a", null, "b"] with "," gives "a,,b": "a", then ",", then ",b". A null
                // delimiter joins the items with nothing between them.
                while (iterator.hasNext()) {
                    if (delim != null) {
                        buf.append(delim);
                    }
                    Object obj = iterator.next();
                    if (obj != null) {
                        buf.append(obj);
                    }
                }

                wholeString = buf.toString();
            }
        }

        return wholeString;
    }

    public static String join(Iterable<?> iterable, String separator) {
        final String result;
        if (iterable == null) {
            result = null;
        } else {
            result = join(iterable.iterator(), separator);
        }
        return result;
    }


}
