/*
 * Animates a switch between two integer values, one frame at a time. startAnimation fixes a signed
 * step from the configured speed and runs the first frame at once. Each later frame is posted
 * through a Handler about every 16 ms. The listener receives the same step on every frame and
 * decides, through hasNextFrame, when the run ends. stop clears the shared running flag and drops
 * any queued frames.
 */
package ir.sybevio.root.customviews.SwitchButtonPackage;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings("WeakerAccess")
class SwitchAnimator {
    private int startValue,endValue;
    private AnimateListener              listener;
    private boolean                      running = false;
    private int                          step;
    /**
     * Size of the step handed to the listener on each frame; startAnimation picks its sign for
     * each run.
     */
    private int                          speed   = 7;
    private FrameHandler                 handler = new FrameHandler();

    private SwitchAnimator() {
    }

    //  -------------Params----------------
    SwitchAnimator setAnimateListener(AnimateListener listener) {

        // The listener must be set before startAnimation, which calls it without a null check. The
        // method returns this so the call can be chained after create().
        if (listener == null)
            throw new IllegalArgumentException("onAnimateListener can not be null");
        this.listener = listener;
        return this;

    }

    public void setSpeed(int speed) {

        // Zero or a negative value falls back to the default of 7, since a step of zero would move
        // nothing per frame.
        if (speed <= 0) {
            this.speed = 7;
            return;
        }
        this.speed = speed;

    }

    class AnimationTask implements Runnable {
        private void onFrame() {
        }

        private void scheduleNext() {

            // Each message carries the task itself as obj so that FrameHandler can run it. 1000 /
            // 60 is integer division, so frames are about 16 ms apart.
            Message message = handler.obtainMessage();
            message.what = FrameHandler.MSG_ANIMATE_FRAME;
            message.obj = this;
            handler.sendMessageDelayed(message, 1000 / 60); // 60 fps

        }

        @Override
        public void run() {

            // stop() clears the flag and drops queued frames. A frame already being delivered
            // ends here.
            if (!running) {
                return;
            }
            onFrame();
            // The listener gets the same signed step on every frame, not a position, so it must
            // track the current value itself.
            listener.onAnimationStep(step);
            if (listener.hasNextFrame()) {
                scheduleNext();
            } else {
                // stop runs before onAnimationEnd. If a listener starts a new animation from that
                // callback, a later stop would clear running and drop the new animation's frames.
                stop();
                listener.onAnimationEnd();
            }
        }

    }

    //  -------------Animation Methods-----------
    void startAnimation(int start, int end) {

        running = true;
        this.startValue = start;
        this.endValue = end;

        // Example: with speed 7, start 0 and end 40 give a step of +7, and start 40 and end 0 give
        // -7.
        step = speed;

        if (end > start) {
            step = Math.abs(step);
        } else if (end < start) {
            step = -Math.abs(step);
        } else {
            // When start equals end, no frame runs and onAnimationStart is skipped; only
            // onAnimationEnd is called.
            running = false;
            listener.onAnimationEnd();
            return;
        }

        listener.onAnimationStart();

        // The first frame runs synchronously on the caller's thread. Later frames arrive through
        // the handler's looper.
        new AnimationTask().run();

    }

    static SwitchAnimator create() {
        return new SwitchAnimator();
    }

    void stop() {
        running = false;
        // Removes every pending frame message, so no queued task runs again.
        handler.removeMessages(FrameHandler.MSG_ANIMATE_FRAME);
    }

    /* package */  interface AnimateListener {
        void onAnimationStart();

        boolean hasNextFrame();

        void onAnimationStep(int difference);

        void onAnimationEnd();

    }

    //  -------------Handler---------------------
    private static class FrameHandler extends Handler {
        final static int MSG_ANIMATE_FRAME = 256;

        @Override
        public void handleMessage(Message msg) {
            // Messages with another code, or with no task attached, are ignored.
            if (msg.what == MSG_ANIMATE_FRAME && msg.obj != null) {
                ((Runnable) msg.obj).run();
            }
        }

    }

}
