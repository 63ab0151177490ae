/*
 * Parses a size string into a plain integer with no pixel conversion. "Ndp" or a bare integer
 * gives N, and anything else gives 0. of returns the shared NONE for empty or "none".
 */
package layout2;

import app.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Size
{
    // must be initialized before NONE, whose construction parses the value
    private static final Pattern dpPattern = Pattern.compile("^(\\d*)dp");
    public static final Size NONE = new Size("none");

    private int value = 0;

    private boolean fixed = false;

    private Size(String size) {
        if (StringUtils.isEmpty(size)) {
            return;
        } else {
            Integer v = parseDp(size);
            if (v != null) {
                value = v;
            } else {
                try {
                    // Non-dp text goes through Integer.valueOf: "24" gives 24 and "24px" gives 0.
                    value = Integer.valueOf(size);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
        }
    }

    public static Size of(String size) {
        if ("".equals(size) || "none".equals(size)) {
            return NONE;
        } else {
            return new Size(size);
        }
    }

    /**
     * Unlike Dimension.parseDp there is no null check, so null makes matcher throw; "12dp" gives
     * 12 and "12px" gives null.
     */
    public static Integer parseDp(String src) {
        Matcher m = dpPattern.matcher(src);

        if (m.matches()) {
            String num = m.group(1);

            try {
                return Integer.parseInt(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }
}
