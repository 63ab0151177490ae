/*
 * Integer resource id constants for the dialog, item and main layouts.
 */
package resources2;

public final class LayoutIds {
    public static final int dialogLayout = 2131558682;
    public static final int itemLayout   = 2131558619;
    public static final int mainLayout   = 2131558479;
}
