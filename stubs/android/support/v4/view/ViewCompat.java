package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the old support library's ViewCompat (com.android.support, not on Maven Central),
 * with the members the served animated-svg-view 1.0.5 and Iconify 2.2.2 call. Hands on to the
 * framework.
 */
public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
