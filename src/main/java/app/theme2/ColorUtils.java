/*
 * Color helpers on packed ARGB ints: a weighted brightness in 0..1, the raw data of a resolved
 * theme attribute, and blending one color over another with integer alpha math.
 */
package app.theme2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public class ColorUtils {

    // Weighted brightness (red x2, green x3, blue x1), scaled to 0..1
    public static float luminance(@ColorInt int color) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // Integer division by 6 truncates before the float division. White gives 1530/6/255 = 1.0,
        // while red 1 with green and blue 0 gives 2/6 = 0 and so 0.0.
        return (blue + red + red + green + green + green) / 6 / 255f;
    }

    public static int resolveThemeAttr(
            final Context context, @AttrRes final int attrRes) {
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, attribute references are followed to the final value. An
        // unresolved attribute yields 0.
        if (context.getTheme().resolveAttribute(attrRes, typedValue, true)) {
            return typedValue.data;
        }
        return 0;
    }

    public static int compositeColors(int fg, int bg) {

        final int alpha1 = Color.alpha(fg);
        final int alpha2 = Color.alpha(bg);

        int redSource = Color.red(fg);
        int greenSource = Color.green(fg);
        int blueSource = Color.blue(fg);

        // Source-over blend: the foreground is weighted by its alpha, the background by its own
        // alpha times what the foreground leaves, and each sum is divided by the result alpha. Red
        // 255 at alpha 128 over opaque black gives r2 = 128 and a1 = 128 + 127 = 255, so the
        // result red is 128*255/255 = 128.
        final int r1 = (redSource * alpha1 / 255);

        final int r2 = r1 + (Color.red(bg) * (alpha2) * (255 - alpha1) / 255 / 255);

        final int g1 = (greenSource * alpha1 / 255);
        final int g2 = g1 + (Color.green(bg) * alpha2 * (255 - alpha1) / 255 / 255);

        final int b1 = (blueSource * alpha1 / 255);
        final int b2 = b1 + (Color.blue(bg) * alpha2 * (255 - alpha1) / 255 / 255);

        final int a1 = alpha1 + (alpha2 * (255 - alpha1) / 255);

        // Two fully transparent inputs give a1 = 0, and returning early avoids dividing by zero.
        if (a1 == 0) {
            return Color.argb(0, 0, 0, 0);
        }
        return Color.argb(a1, r2 * 255 / a1, g2 * 255 / a1, b2 * 255 / a1);
    }
}
