/*
 * Builds the context a view should inflate with. It reads a style overlay from the view's
 * attributes or default style and wraps the context in a ContextThemeWrapper with it. It then
 * layers the view's theme attribute on top. When no overlay is set, or the context already carries
 * it, the original context comes back unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.resources.ThemeAttrs;

public class ThemeOverlays {
    private static final int[] THEME_ATTRS = new int[] {
            android.R.attr.theme,
            ThemeAttrs.THEME_OVERLAY
    };
    private static final int[] STYLE_ATTRS = new int[] {
            ThemeAttrs.STYLE_OVERLAY
    };

    /**
     * Reads index 0 as android:theme and index 1 as the app overlay, following THEME_ATTRS order.
     * android:theme wins when both are set; 0 means neither is set.
     */
    private static int readThemeStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme = a.getResourceId(0, 0);
        int app = a.getResourceId(1, 0);
        // recycle returns the array to its pool, so both values are read before it.
        a.recycle();
        return theme == 0 ? app : theme;
    }

    private static int readStyleResource(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();
        return style;
    }

    public static Context applyThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int style = readStyleResource(context, attrs, defStyleAttr, defStyleRes);
        // Stops a second wrap when the context already uses this style; only the androidx
        // ContextThemeWrapper is recognized here.
        boolean styleApplied = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == style;
        if (style != 0 && !styleApplied) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, style);
            int themeResId = readThemeStyle(context, attrs);
            if (themeResId != 0) {
                // Passing true forces the view's theme values to override those from the overlay
                // style.
                themedContext.getTheme().applyStyle(themeResId, true);
            }
            return themedContext;
        }
        return context;
    }
}
