/*
 * Exposes three view ids from the R.id resource table as constants.
 */
package app.resources.ids;

public final class ResourceIds {
    public static final int firstViewId = R.id.firstView;
    public static final int secondViewId = R.id.secondView;
    public static final int thirdViewId = R.id.thirdView;
}
