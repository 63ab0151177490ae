/*
 * Stores the font-size level as a string under "pref_typeface_size", defaulting to the integer
 * resource default_font_size; getFontSize parses the current value and passes that same resource
 * default as the fallback.
 */
package app.settings;

import android.content.SharedPreferences;

import app.util.StringUtils;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;

public class TypefaceSizePreference extends SharedPreferenceLiveData<String> {
    public TypefaceSizePreference(SharedPreferences pm) {
        super("pref_typeface_size", String.class, String.valueOf(MyApp.appContext.getResources().getInteger(R.integer.default_font_size)), pm);
    }

    public int getFontSize() {
        return StringUtils.parseIntOrDefault(getCurrentValue(), MyApp.appContext.getResources().getInteger(R.integer.default_font_size));
    }
}
