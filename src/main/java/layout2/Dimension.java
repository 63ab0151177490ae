/*
 * Parses layout size strings into a pixel value or a percentage. "content" maps to -2 and "full"
 * to -1. "N%" stores N as percent with value 0, and "Ndp" is converted to pixels with the app's
 * display metrics. Anything else falls back to -2. of returns shared instances for content, empty,
 * none and full, and builds a new one otherwise.
 */
package layout2;

import android.util.TypedValue;

import app.util.StringUtils;

import ir.sybevio.root.MyApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dimension
{
    // must be initialized before the constants below, which may parse "dp" values
    private static final Pattern dpPattern = Pattern.compile("^(\\d*)dp");
    private static final Dimension CONTENT = new Dimension("content");
    private static final Dimension FULL = new Dimension("full");
    private static final Dimension NONE = new Dimension("none");

    private int value;
    private Integer percent;

    private Dimension(String dim)
    {
        // Defaults to -2, so empty or unparseable input behaves like content.
        value = -2;
        percent = null;

        if (StringUtils.isEmpty(dim)) {
            return;
        } else if ("content".equals(dim)) {
            value = -2;
        } else if ("full".equals(dim)) {
            value = -1;
        } else {
            // One- to three-digit percentages, "100%" included.
            Matcher pm = Pattern.compile("^(\\d{1,3})\\%$").matcher(dim);

            if (pm.matches()) {
                String val = pm.group(1);
                try {
                    // Example: "50%" gives percent 50 and value 0, so callers check isPercent
                    // before reading value.
                    percent = Integer.valueOf(val);
                    value = 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    percent = null;
                }
            } else {
                Integer v = parseDp(dim);
                if (v != null) {
                    // Example: "16dp" parses to 16 and becomes 32 px at display density 2.
                    value = dpToPx(v);
                } else {
                    value = -2;
                }
            }
        }
    }

    /**
     * Takes a raw pixel value and leaves percent null.
     */
    public Dimension(int value) {
        this.value = value;
    }

    public static Dimension of(String dim) {
        if ("content".equals(dim) || "".equals(dim) || "none".equals(dim)) {
            return CONTENT;
        } else if ("full".equals(dim)) {
            return FULL;
        } else {
            return new Dimension(dim);
        }
    }

    /**
     * matches needs the whole string to be digits followed by dp; "dp" alone matches with an empty
     * number, parseInt throws and null is returned.
     */
    public static Integer parseDp(String src) {
        if (src == null || src.length() == 0)
            return null;

        Matcher m = dpPattern.matcher(src);

        if (m.matches()) {
            String num = m.group(1);

            try {
                return Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unboxes percent, so call it only when isPercent is true.
     */
    public float getPercent() {
        return percent;
    }

    public boolean isPercent() {
        return percent != null;
    }

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                MyApp.instance.getResources().getDisplayMetrics());
    }
}
