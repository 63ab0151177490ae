package app.resources2;

import ir.sybevio.root.R;

/**
 * Styleable attribute tables that custom views read by position (res/values/attrs_start.xml).
 */
public class ResourceAttrIds {
    /** CountDownRestrictView: 0 hoursSeparator, 1 minutesSeparator, 2 suffix, 3 prefix,
     * 4 secondsSuffix, 5 prefsName, 6 keySuffix, 7 hourVisibility, 8 minuteVisibility, 9 duration. */
    public static final int[] styleableAttrIds066 = R.styleable.CountDownRestrictView;
    /** TableFlex: 0 gravity, 1 cellWidth, 2 maxGrow. */
    public static final int[] tableFlex = R.styleable.TableFlex;
}
