/*
 * Slides each TextBounds item from its origin onto one of five points spaced evenly around a
 * center, over 300 ms. start enables updates, records the time and computes the targets. Each
 * update moves every item linearly from its origin toward its own target by the fraction
 * elapsed/300. At 300 ms it places the items exactly and calls stop, which notifies the optional
 * listener.
 */
package animation;

import android.graphics.Point;

import velvolia.TextBounds;

import java.util.ArrayList;
import java.util.List;

public class MoveAnimator implements Animator2 {
    private final int originX;
    private final int originY;
    private final List<TextBounds> items;
    private final int offset;
    private final List<Point> targets = new ArrayList<>();

    private Listener listener;

    public interface Listener {
        void onFinished();
    }

    private boolean running;

    // five points spaced 72 degrees apart on a circle around the origin
    private void computeTargets() {
        Point origin = new Point();
        origin.x = originX;
        // The first target sits offset pixels straight above the center; target i is that point
        // rotated by i*72 degrees.
        origin.y = originY - offset;

        for (int i = 0; i < 5; i++) {
            Point target = new Point(origin);
            rotatePoint(i * 72.0, target);

            targets.add(target);
        }
    }

    /**
     * Applies the standard 2D rotation matrix about (originX, originY) and truncates to int;
     * because screen Y points down, positive angles turn clockwise on screen.
     */
    private void rotatePoint(double angle, Point target) {
        double rad = Math.toRadians(angle);

        int x = originX + (int)
                ((target.x - originX) * Math.cos(rad) - (target.y - originY) * Math.sin(rad));
        int y = originY + (int)
                ((target.x - originX) * Math.sin(rad) + (target.y - originY) * Math.cos(rad));
        target.x = x;
        target.y = y;
    }

    @Override
    public void update() {
        if (!running) return;
        long current = System.currentTimeMillis();
        long elapsed = current - startTime;
        // Clamping to 300 makes the last frame land exactly on the targets and lets the equality
        // check below detect completion.
        if (elapsed > 300) elapsed = 300;

        for (int i = 0; i < items.size(); i++) {
            TextBounds item = items.get(i);
            int x = item.getOriginX();
            int y = item.getOriginY();
            // Example: origin X 100, target X 200 and elapsed 150 give 100 + 100 * 0.5 = 150.
            int x2 = x + (int) ((float)
                    (targets.get(i).x - item.getOriginX()) * (elapsed / 300f));
            int y2 = y + (int) ((float)
                    (targets.get(i).y - item.getOriginY()) * (elapsed / 300f));
            item.setX(x2);
            item.setY(y2);
            item.recalculateRect();
        }

        if (elapsed == 300) {
            stop();
        }
    }

    public MoveAnimator(List<TextBounds> items, int x, int y, int offset) {
        originX = x;
        originY = y;
        this.items = items;
        this.offset = offset;
    }

    private long startTime;

    @Override
    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        computeTargets();
    }

    @Override
    public void stop() {
        running = false;
        // The listener fires on every stop, including an external one, not only on completion.
        if (listener != null)
            listener.onFinished();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
