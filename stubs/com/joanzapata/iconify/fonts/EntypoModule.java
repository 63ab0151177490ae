package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Stand-in for Iconify's Entypo module (android-iconify-entypo is not served by Maven Central).
 * AppContext.init registers it with the other icon modules; it brings no icons, so no {entypo-...}
 * key resolves and its font is never loaded.
 */
public class EntypoModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-entypo.ttf";
    }

    @Override
    public Icon[] characters() {
        return new Icon[0];
    }
}
