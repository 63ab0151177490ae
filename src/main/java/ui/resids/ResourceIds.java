package ui.resids;

/**
 * Each ATTR_ constant's name is its own value in hex. Both values also appear in ATTRS_01010057.
 */
public final class ResourceIds {
    public static final int ATTR_7F0400A8 = 2130968744;
    public static final int ATTR_7F04011F = 2130968863;
    /** Default style attribute of the icon buttons (DMIconButton, DMIconAutoFitButton). */
    public static final int DEFAULT_STYLE = androidx.appcompat.R.attr.buttonStyle;
}
