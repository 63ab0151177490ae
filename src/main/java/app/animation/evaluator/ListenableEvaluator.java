/*
 * Adapts ValueAnimator's TypeEvaluator to subclasses. evaluate scales the animation fraction by
 * range and turns start and end into a start value and a distance. It then delegates to
 * interpolate and reports every result to the registered listeners, in the order they were added.
 */
package app.animation.evaluator;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

public abstract class ListenableEvaluator implements TypeEvaluator<Number> {
    private ArrayList<Listener> listeners = new ArrayList<>();
    protected float range;

    public interface Listener {
        public void onEvaluate(float position,
                               float evaluation,
                               float start,
                               float end,
                               float integralRange);
    }

    public void addListener(Listener... listener) {
        for (Listener l : listener) {
            listeners.add(l);
        }
    }

    @Override
    public final Float evaluate(float position, Number start, Number end) {
        // Example: range 100, position 0.25, start 10 and end 30 give fraction 25, startValue 10
        // and endValue 20. The range stays 0 unless a subclass sets it.
        float fraction = range * position;
        float startValue = start.floatValue();
        float endValue = end.floatValue() - start.floatValue();
        float evaluation = interpolate(fraction, startValue, endValue, range);

        for (Listener listener : listeners) {
            listener.onEvaluate(fraction, evaluation, startValue, endValue, range);
        }

        return evaluation;
    }

    public abstract Float interpolate(float fraction, float start, float end, float range);
}
