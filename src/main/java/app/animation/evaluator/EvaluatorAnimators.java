/*
 * Builds an evaluator from the given factory and range, registers any listeners on it, and
 * installs it on the supplied ValueAnimator, returning that same animator so the call can be
 * chained.
 */
package app.animation.evaluator;

import android.animation.ValueAnimator;

public class EvaluatorAnimators {
    public static ValueAnimator applyEvaluator(EvaluatorFactory interpolator,
                                               float range,
                                               ValueAnimator animation,
                                               ListenableEvaluator.Listener... listener) {

        final ListenableEvaluator e = interpolator.create(range);

        // A null varargs array is skipped here, because addListener iterates over the array and
        // would throw on null.
        if (listener != null) {
            e.addListener(listener);
        }

        animation.setEvaluator(e);

        return animation;
    }

    public static ValueAnimator applyEvaluator(EvaluatorFactory interpolator,
                                               float range,
                                               ValueAnimator animation) {

        final ListenableEvaluator e = interpolator.create(range);

        animation.setEvaluator(e);

        return animation;
    }
}
