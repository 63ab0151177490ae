/*
 * Holds the integer resource id used for the icon.
 */
package resources2;

public final class IconIds {
    public static final int icon = 2131231038;
}
