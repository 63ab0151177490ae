/*
 * Holds four edge spacings parsed from space-separated dp tokens in the order left, top, right,
 * bottom. Each getter converts to pixels on every call. Shorter lists expand: one value sets all
 * edges, two set horizontal then vertical, and three set left, vertical, right.
 */
package layout2;

import app.util.StringUtils;

public class Spacing {
    public static final Spacing ZERO =
            new Spacing(0, 0, 0, 0);

    private int left, top, right, bottom;

    public Spacing(String spacing) {
        if (StringUtils.isEmpty(spacing))
            return;

        String[] split = spacing.split(" ");
        // A string of only spaces splits into zero tokens and reaches the else branch; more than
        // four tokens match no branch, so every edge stays 0.
        if (split.length > 0) {
            if (split.length == 4) {
                left = parseDimension(split[0]);
                top = parseDimension(split[1]);
                right = parseDimension(split[2]);
                bottom = parseDimension(split[3]);
            } else if (split.length == 3) {
                left = parseDimension(split[0]);
                top = parseDimension(split[1]);
                bottom = top;
                right = parseDimension(split[2]);
            } else if (split.length == 2) {
                left = parseDimension(split[0]);
                right = left;
                top = parseDimension(split[1]);
                bottom = top;
            } else if (split.length == 1) {
                left = parseDimension(split[0]);
                top = left;
                bottom = left;
                right = left;
            }
        } else {
            left = right = top = bottom = 0;
        }
    }

    /**
     * These ints are stored as dp too, since the getters convert them.
     */
    public Spacing(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Tokens not in Ndp form, including bare numbers, yield no dp number, so 0 is the fallback.
     */
    private int parseDimension(String dimen) {
        return StringUtils.orDefault(Dimension.parseDp(dimen), 0);
    }

    /**
     * Example: right 8 at display density 2 returns 16.
     */
    public int getRight() {
        return Dimension.dpToPx(right);
    }

    public int getBottom() {
        return Dimension.dpToPx(bottom);
    }

    public int getTop() {
        return Dimension.dpToPx(top);
    }

    public int getLeft() {
        return Dimension.dpToPx(left);
    }
}
