/*
 * Holds one integer resource id, assigned at class initialization instead of inlined as a
 * constant.
 */
package app.util;

import androidx.annotation.Keep;

@Keep
public final class StringResIds {
    @Keep
    public static final int resId;

    static
    {
        resId = 2131951616;
    }
}
