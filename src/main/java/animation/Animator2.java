/*
 * Common contract for frame-driven animators: start, per-frame update, and stop.
 */
package animation;

public interface Animator2 {
    void update();

    void start();

    void stop();
}
