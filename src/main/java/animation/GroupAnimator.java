/*
 * Fans every call out to one ShrinkAnimation per target, all built in the constructor from the
 * given list. A single animateTo, start, stop or update therefore drives all targets together, in
 * list order.
 */
package animation;

import velvolia.TextBounds;

import java.util.ArrayList;
import java.util.List;

public class GroupAnimator implements Animator2 {
    private final List<ShrinkAnimation> animators = new ArrayList<>();

    public GroupAnimator(List<TextBounds> targets) {
        for (TextBounds target : targets) {
            animators.add(new ShrinkAnimation(target));
        }
    }

    @Override
    public void update() {
        for (ShrinkAnimation animator : animators) {
            animator.update();
        }
    }

    /**
     * Each child picks its own random peak from the shared ratio, so targets can end at different
     * heights.
     */
    public void animateTo(float ratio) {
        for (ShrinkAnimation animator : animators) {
            animator.animateTo(ratio);
        }
    }

    @Override
    public void start() {
        for (ShrinkAnimation animator : animators) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        for (ShrinkAnimation animator : animators) {
            animator.stop();
        }
    }
}
