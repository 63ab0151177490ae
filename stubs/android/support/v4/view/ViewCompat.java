package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the old support library's ViewCompat (com.android.support, not on Maven Central),
 * whose one member the served animated-svg-view 1.0.5 calls. Hands on to the framework.
 */
public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
