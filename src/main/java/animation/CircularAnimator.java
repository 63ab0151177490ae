/*
 * Bobs each TextBounds item vertically along a sine wave around its origin Y, with a 1500 ms
 * period, leaving X alone. start enables updates and records the cycle start. Each update then
 * places every item, shifting its phase by 120 degrees per list position.
 */
package animation;

import velvolia.TextBounds;

import java.util.List;

public class CircularAnimator implements Animator2 {
    private final int radius;

    private final List<TextBounds> items;

    private boolean running;

    /**
     * Example: item 2 at elapsed 375 ms gets 90 + 240 = 330 degrees, so sin is -0.5 and Y becomes
     * origin Y minus half the radius.
     */
    private void placeOnCircle(TextBounds target, long elapsed, int idx) {
        int offset = idx * 120;
        float trueAngle = ((elapsed / 1500f) * 360) + offset;

        double angle = Math.sin(Math.toRadians(trueAngle));

        target.setY((int) (radius * angle) + target.getOriginY());
        target.recalculateRect();
    }

    @Override
    public void update() {
        if (!running) return;
        updateItems(items);
    }

    public void updateItems(List<TextBounds> targets) {
        long current = System.currentTimeMillis();
        // Subtracting one whole period leaves the phase unchanged, because the angle repeats every
        // 360 degrees.
        if (current - startTime > 1500) {
            startTime += 1500;
        }
        long elapsed = current - startTime;
        int i = 0;
        for (TextBounds item : targets) {
            placeOnCircle(item, elapsed, i);
            i++;
        }
    }

    private long startTime;

    public CircularAnimator(List<TextBounds> items, int radius) {
        this.radius = radius;
        this.items = items;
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
