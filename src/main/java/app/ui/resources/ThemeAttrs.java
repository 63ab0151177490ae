package app.ui.resources;

import ir.sybevio.root.R;

/**
 * The attributes ThemeOverlays reads: the app:theme overlay and Material's theme overlay style.
 */
public final class ThemeAttrs {
    public static final int THEME_OVERLAY = R.attr.theme;
    public static final int STYLE_OVERLAY = R.attr.materialThemeOverlay;
}
