/*
 * Spins the TextBounds items around a fixed center, two full turns per repeating 2000 ms cycle,
 * starting from positions captured at construction. Every item after the first also leads the base
 * angle by an eased extra angle. That lead grows to 40 degrees times (item count minus index) over
 * the first second and shrinks back to zero over the second, so the group fans out and closes each
 * cycle. Each update recomputes positions from the stored origins, so rounding never builds up.
 */
package animation;

import android.graphics.Point;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import velvolia.TextBounds;

import java.util.ArrayList;
import java.util.List;

public class RotateAnimator implements Animator2 {
    private final List<Point> origins;

    private final int centerX;
    private final int centerY;
    private final List<TextBounds> items;

    private long startTime;

    private boolean running;

    public RotateAnimator(List<TextBounds> targets, int x, int y) {
        centerX = x;
        centerY = y;
        items = targets;

        origins = new ArrayList<>();

        for (TextBounds item : targets) {
            origins.add(new Point(item.getX(), item.getY()));
        }
    }

    /**
     * AccelerateDecelerateInterpolator maps 0 to 1 second onto an S-curve; at 500 ms it yields
     * 0.5, so an item with weight 2 leads by 40 degrees.
     */
    private float easeOutDelta(long elapsed, int idx) {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        float time = elapsed / 1000f;
        float i = interpolator.getInterpolation(time);

        return i * (40f * idx);
    }

    private float easeInDelta(long elapsed, int idx) {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        // Shifted so that 1000 ms maps to 0 and 2000 ms maps to 1. The lead falls from 40*idx,
        // where easeOutDelta ends, back to zero at cycle end.
        float time = (elapsed - 1000) / 1000f;
        float i = interpolator.getInterpolation(time);

        return 40 * idx + (-i * (40 * idx));
    }

    /**
     * Rotates the stored origin rather than the current position, so each frame is an absolute
     * placement.
     */
    private void rotateAround(TextBounds target, double angle, Point origin) {
        double rad = Math.toRadians(angle);

        int x = centerX + (int)
                ((origin.x - centerX) * Math.cos(rad) - (origin.y - centerY) * Math.sin(rad));
        int y = centerY + (int)
                ((origin.x - centerX) * Math.sin(rad) + (origin.y - centerY) * Math.cos(rad));

        target.setX(x);
        target.setY(y);
        target.recalculateRect();
    }

    @Override
    public void update() {
        if (!running) return;

        long current = System.currentTimeMillis();
        if (current - startTime > 2000) {
            startTime = startTime + 2000;
        }

        long elapsed = current - startTime;

        // 720 degrees per 2000 ms cycle: at 500 ms the base angle is 180.
        float angle = ((float) elapsed / 2000) * 720;

        int idx = 0;
        for (TextBounds item : items) {
            float offset;

            // The first item follows the base angle with no lead.
            if (idx > 0 && elapsed > 1000) {
                offset = easeInDelta(elapsed, items.size() - idx);
                offset += angle;
            } else if (idx > 0) {
                offset = easeOutDelta(elapsed, items.size() - idx);
                offset += angle;
            } else {
                offset = angle;
            }

            rotateAround(item, offset, origins.get(idx));

            idx++;
        }
    }

    @Override
    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        running = false;
    }
}
