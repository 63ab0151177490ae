package app.util;

import ir.sybevio.root.R;

/**
 * The styleable TextViewEx reads its XML attributes with, and the index of its fontName.
 */
public final class StyleableAttrs {
    public static final int[] TEXT_VIEW_EX_STYLEABLE = R.styleable.TextViewEx;
    public static final int FONT_NAME_ATTR = R.styleable.TextViewEx_fontName;
}
