/*
 * Shared interpolator instances and linear interpolation helpers for animations. Each static field
 * holds one TimeInterpolator that callers reuse instead of allocating their own. lerp maps a
 * fraction onto a float range. lerpClamped first turns a position inside an edge range into that
 * fraction, and lerpInt does the same work for ints with rounding.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class MotionUtils {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public static final TimeInterpolator accelerateInterpolator = new FastOutSlowInInterpolator();

    public static final TimeInterpolator anticipateInterpolator = new FastOutLinearInInterpolator();

    public static final TimeInterpolator overshootInterpolator = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * The result is not clamped, so a frac outside 0..1 extrapolates: start 10, end 20, frac 0.25
     * gives 12.5, and frac 1.5 gives 25.
     */
    public static float lerp(float start, float end, float frac) {
        return start + frac * (end - start);
    }

    // Interpolates between start and end while x moves from edgeStart to edgeEnd; outside that range the nearest end is returned.
    public static float lerpClamped(float start, float end, float edgeStart, float edgeEnd, float x) {
        if (x < edgeStart) return start;
        if (x > edgeEnd) return end;
        return lerp(start, end, (x - edgeStart) / (edgeEnd - edgeStart));
    }

    /**
     * Only the offset is rounded, half up by Math.round, so start 0, end 5, frac 0.5 gives 0 +
     * round(2.5) = 3, and start 10, end 0, frac 0.25 gives 10 + round(-2.5) = 8.
     */
    public static int lerpInt(int start, int end, float frac) {
        return start + Math.round(frac * (end - start));
    }

}
