/*
 * Animates one target's height in two phases toward a randomly chosen peak height-to-width ratio.
 * animateTo picks the peak from the input ratio's band and does nothing if the height already
 * exceeds it. Otherwise it sets shrinking to true and starts the rising phase, which raises the
 * height from its current ratio to the peak in about 130 ms with acceleration. It then restarts
 * the clock for the falling phase, which eases the height down to radius*2 over 500 ms. finish
 * snaps to that height and stops.
 */
package animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import velvolia.TextBounds;

import java.util.Random;

public class ShrinkAnimation implements Animator2 {

    private final TextBounds target;

    private long startTime;

    /**
     * Height-to-width ratios: where the rising phase starts, and the peak that both phases use.
     */
    private float startRatio, targetRatio;

    private boolean running;

    /**
     * True during the rising phase (accelerateStep), false during the falling phase
     * (decelerateStep).
     */
    private boolean shrinking;

    public ShrinkAnimation(TextBounds target) {
        this.target = target;
    }

    /**
     * Example: width 100, targetRatio 0.5 and radius 10 give start 20 and dif 30; at interpolation
     * 0.75 the height is 20 + 7 = 27.
     */
    private void decelerateStep(long elapsed) {
        int start = target.getRadius() * 2;
        int end = (int) (target.getWidth() * targetRatio);

        Interpolator interpolator = new DecelerateInterpolator();

        int dif = end - start;
        float x = elapsed / 500f;
        float i = interpolator.getInterpolation(x);

        int h = start + (int) ((1 - i) * (float) dif);

        // This phase never raises the height above its current value.
        if (h > target.getHeight())
            return;

        // Reaching radius*2, which happens at 500 ms when the interpolation hits 1, ends the
        // animation.
        if (h <= start) {
            finish();
            return;
        }

        target.setHeight(h);
        target.recalculateRect();
    }

    private void accelerateStep(long elapsed) {
        int start = (int) (startRatio * target.getWidth());
        int end = (int) (target.getWidth() * targetRatio);

        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        int dif = end - start;
        float x = elapsed / 130f;
        float i = interpolator.getInterpolation(x);

        // AccelerateInterpolator squares the fraction, so at 65 ms only a quarter of the rise is
        // done.
        int h = start + (int) ((float) dif * i);

        if (h < target.getHeight()) return;

        boolean finish = h >= end;

        h = finish ? end : h;

        target.setHeight(h);
        target.recalculateRect();

        // Restarting the clock gives the falling phase its own time base.
        if (finish) {
            shrinking = false;
            startTime = System.currentTimeMillis();
        }
    }

    private void finish() {
        target.setHeight(target.getRadius() * 2);
        target.recalculateRect();
        running = false;
    }

    private void step() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (shrinking)
            accelerateStep(elapsed);
        else
            decelerateStep(elapsed);

    }

    @Override
    public void update() {
        if (!running) return;

        step();
    }

    public void animateTo(float ratio) {
        float max;

        // Example: ratio 3 with a random draw of 0.1 gives a peak of 0.4; any draw above 0.3 is
        // capped at 0.6.
        if (ratio < 2)
            max = .2f;
        else if (ratio >= 2 && ratio <= 5.5f) {
            max = .3f + new Random().nextFloat();
            if (max > .6f)
                max = .6f;
        } else {
            max = .7f + new Random().nextFloat();
            if (max > 1)
                max = 1;
        }



        // Leaves any running animation untouched when the height already exceeds the chosen peak.
        if (isOverflowing(max)) return;

        startRatio = (float) target.getHeight() / target.getWidth();
        targetRatio = max;

        startTime = System.currentTimeMillis();
        shrinking = true;
        running = true;
    }

    private boolean isOverflowing(float max) {
        float f = (float) target.getHeight() / target.getWidth();
        return f > max;
    }

    @Override
    public void start() {
        // Only resumes updates; the phase, ratios and clock are set by animateTo.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }
}
