/*
 * A round play/stop button view that owns a MediaPlayer, paints a track ring and a state icon, and
 * sweeps a progress arc while audio plays. A click on an unprepared deferred source loads it and
 * calls prepareAsync; onPrepared then seeks to the range start, and the seek-complete callback
 * startPlayback starts audio, the arc sweep and the icon cross-fade. Stopping comes from a second
 * click, player completion or error, the position reaching endPos, or the sweep finishing; each of
 * these routes calls stopPlayback. Icons and ring are cached in a bitmap that is rebuilt whenever
 * bufferDirty is false, while the arc is painted directly every frame.
 */
package widget.playbutton;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import app.util.LogHelper;

public class CircularPlayButton extends View
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{

    /**
     * NORMAL shows one resting icon chosen by playing; the two TRANS states cross-fade both icons
     * while transitionAnimator runs, and AnimEndListener returns them to NORMAL.
     */
    public enum AnimState
    {
        NORMAL,
        TRANS_TO_PLAYING,
        TRANS_TO_STOPPED
    }

    /**
     * isDeferred decides when the player exists: a deferred source is kept and its player created
     * on click, otherwise the player is created at once in setPlaybackSource. isAutoPlay is read
     * only for non-deferred sources.
     */
    public interface PlaybackSource
    {
        MediaRange getRange();
        MediaPlayer createMediaPlayer();
        boolean isDeferred();
        boolean isAutoPlay();
    }

    private static final int TRACK_COLOR = Color.parseColor("#e3e3e3");
    private static final int SHADOW_COLOR = Color.parseColor("#18000000");
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Square inset by strokeWidth, so the progress arc lies exactly over the track ring drawn in
     * onDraw.
     */
    private RectF arcBounds;
    private ValueAnimator sweepAnimator;
    private ValueAnimator transitionAnimator;
    private Canvas bufferCanvas;
    protected Context context;
    private Bitmap buffer;
    private int strokeWidth;

    private int radius;
    private float angle;
    private int alpha;
    private int centerX;
    private int centerY;

    private int progressCircleColor = Color.parseColor("#4db5ab");
    private int buttonOnColor = Color.parseColor("#fa6562");

    private TransformableDrawable activeIcon = new ActiveIconDrawable(buttonOnColor, 0.4f);
    private final TransformableDrawable idleIcon = new IdleIconDrawable(Color.GRAY, 0.4f);
    private Paint paint;
    private AnimState state;

    private boolean pressed;
    /**
     * True means the cached bitmap is current; setting it false makes the next onDraw rebuild the
     * bitmap.
     */
    private boolean bufferDirty = false;
    private MediaPlayer mediaPlayer = null;
    private PlaybackSource source;
    /**
     * preparing is true between prepareAsync and onPrepared or onError; performClick ignores
     * clicks while it is set.
     */
    private boolean preparing = false;
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * Tells onPrepared to continue straight into seekAndPlay instead of waiting for a click.
     */
    private boolean pendingStart = false;
    /**
     * Range bounds compared against player positions in milliseconds; null means start at 0 or run
     * to the end of the media.
     */
    private Integer startPos, endPos;
    private final int preferredSize;
    /**
     * Playback speed, applied to the player on API 23 and above and used to shorten the arc
     * animation to match.
     */
    private float speed;

    public CircularPlayButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
        // Used when neither dimension is measured EXACTLY.
        preferredSize = dpToPx(40);
    }

    /**
     * ValueAnimator durations are stretched by the system animator duration scale, so dividing by
     * it keeps the arc in step with real audio time. For example, 10000 ms at scale 0.5 and speed
     * 1 becomes 20000, which plays back as 10000 ms. A zero or NaN scale shows a long toast and
     * returns the raw duration.
     */
    private long scaledDuration(int duration)
    {
        long result;
        float animatorScale = Settings.Global.getFloat(
                context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        if (!(animatorScale > 0))
        {
            Toast.makeText(context, "برای پخش صحیح صدا، لطفا انیمیشن گوشی را فعال کنید.", Toast.LENGTH_LONG).show();
            result = duration;
        }
        else
        {
            result = (long)(duration / (animatorScale * speed));
        }
        return result;
    }

    /**
     * Paints the icons into bufferCanvas. While a transition runs, its value from 0 to 360 drives
     * everything: at angle 180 the old icon has alpha 128 and scale 0.64, the new icon has alpha
     * 127 and scale 0.64, and a grey disc has grown to half of radius - 2 * strokeWidth. At 360
     * the new icon is fully opaque at scale 1.
     */
    private void drawFrame()
    {
        TransformableDrawable currentIcon, oldIcon;
        if (state == AnimState.NORMAL)
        {
            alpha = 0xff;
            angle = 0;
            currentIcon = playing ? activeIcon : idleIcon;
            currentIcon.setRotation(0);
            currentIcon.setAlpha(alpha);
            currentIcon.setScale(1f);
            currentIcon.draw(bufferCanvas);
        }
        else
        {
            angle = (float)transitionAnimator.getAnimatedValue();
            alpha = 0xff - (int)(0xff * (angle / 360f));

            if (state == AnimState.TRANS_TO_PLAYING)
            {
                currentIcon = activeIcon;
                oldIcon = idleIcon;
            }
            else
            {
                currentIcon = idleIcon;
                oldIcon = activeIcon;
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setAlpha(alpha);

            float optimalRadius = (radius - (strokeWidth * 2));
            float circleRadius = (angle / 360f) * optimalRadius;
            bufferCanvas.drawCircle(centerX, centerY, circleRadius, paint);

            oldIcon.setRotation(angle);
            oldIcon.setAlpha(alpha);
            oldIcon.setScale(1f - (angle / 500f));

            currentIcon.setRotation(angle);
            currentIcon.setAlpha(0xff - alpha);
            currentIcon.setScale(1f - ((360f - angle) / 500f));
            // The new icon is painted first, so the fading old icon stays on top of it.
            currentIcon.draw(bufferCanvas);
            oldIcon.draw(bufferCanvas);
        }
    }

    /**
     * strokeWidth set here is replaced by onSizeChanged; both animators and their listeners are
     * created once and reconfigured on every play and stop.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        state = AnimState.NORMAL;
        pressed = false;
        setClickable(true);
        bufferCanvas = null;
        strokeWidth = dpToPx(20);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ProgressListener progressListener = new ProgressListener();
        RedrawListener redrawListener = new RedrawListener();
        CompletionListener completionListener = new CompletionListener();
        AnimEndListener animEndListener = new AnimEndListener();

        sweepAnimator = ValueAnimator.ofFloat(0f, 360f);
        sweepAnimator.setDuration(2000);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(progressListener);
        sweepAnimator.addListener(completionListener);

        transitionAnimator = ValueAnimator.ofFloat(0f, 360f);
        transitionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        transitionAnimator.addUpdateListener(redrawListener);
        transitionAnimator.addListener(animEndListener);
        speed = 1;
    }

    /**
     * Runs as the seek-complete callback. Clearing that listener first keeps a later seek from
     * restarting playback; any failure while setting the speed leaves the default speed.
     */
    private void startPlayback(MediaPlayer mp)
    {
        mediaPlayer.setOnSeekCompleteListener(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
            catch (Exception e)
            {
            }
        }

        mediaPlayer.start();
        playing = true;

        int duration = mediaPlayer.getDuration();
        // Limits the arc length to the range. For example, with a 30000 ms track, start 5000 and
        // end 12000 the arc runs for 7000 ms; with end null it runs for 25000 ms, and an end past
        // the track is clamped to the track length.
        if (startPos != null || endPos != null)
        {
            int valStart = (startPos == null) ? 0 : startPos;
            int valEnd = (endPos == null) ? duration :
                    Math.min(endPos, duration);
            duration = valEnd - valStart;
        }

        sweepAnimator.setFloatValues(0f, 359.0f);
        sweepAnimator.setDuration(scaledDuration(duration));
        sweepAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        sweepAnimator.start();

        startTransition();
    }

    /**
     * Replaces any old player; pendingStart makes onPrepared go on to seek and play.
     */
    private void loadSource()
    {
        releasePlayer();
        setMediaPlayer(source.createMediaPlayer());
        pendingStart = true;
        prepare();
    }

    /**
     * Does nothing without a player; the flags mark the prepare as in flight until onPrepared or
     * onError.
     */
    private void prepare()
    {
        if (mediaPlayer != null) try
        {
            preparing = true;
            prepared = false;
            mediaPlayer.prepareAsync();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * stop and release sit in separate try blocks, so a stop that throws still lets the player be
     * released; every state flag is then cleared.
     */
    private void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            try
            {
                mediaPlayer.stop();
            }
            catch (Exception e){}
            try
            {
                mediaPlayer.release();
            }
            catch (Exception e)
            {

            }
            mediaPlayer = null;
        }
        prepared = false;
        preparing = false;
        playing = false;
        pendingStart = false;
    }

    /**
     * Starts audio only after the seek finishes, through the startPlayback callback.
     */
    private void seekAndPlay()
    {
        if(mediaPlayer == null) return;
        mediaPlayer.setOnSeekCompleteListener(this::startPlayback);
        mediaPlayer.seekTo((startPos == null) ? 0 : startPos);
    }

    private void startTransition()
    {
        state = AnimState.TRANS_TO_PLAYING;
        transitionAnimator.setDuration(350);
        transitionAnimator.start();
    }

    private void setMediaPlayer(MediaPlayer player)
    {
        mediaPlayer = player;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Guarded on playing, so stopPlayback must call it before clearing playing, or the stop
     * animation would never run.
     */
    private void startStopTransition()
    {
        if(playing && state != AnimState.TRANS_TO_STOPPED)
        {
            state = AnimState.TRANS_TO_STOPPED;
            transitionAnimator.setDuration(450);
            transitionAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Releases the player so audio does not go on once the view leaves its window.
        releasePlayer();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Allocates a fresh bitmap and canvas sized to the view and repaints the icons and track
        // ring.
        if (!bufferDirty)
        {
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            drawFrame();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(TRACK_COLOR);
            paint.setStrokeWidth(strokeWidth);
            // Resets whatever matrix the icons left on the buffer canvas, so the ring is drawn in
            // plain view coordinates. For a 200 px view the ring has radius 80 and matches
            // arcBounds.
            bufferCanvas.setMatrix(null);
            bufferCanvas.drawCircle(centerX, centerY, radius - strokeWidth, paint);
            bufferDirty = true;
        }

        if (buffer != null)
        {
            canvas.drawBitmap(buffer, 0, 0, paint);
        }

        float sweepAngle = 0f;
        // The arc is read only while the sweep runs; once it ends the arc disappears.
        // ProgressListener invalidates without clearing bufferDirty, so the bitmap is reused and
        // only the arc is repainted.
        if (sweepAnimator.isRunning())
        {
            sweepAngle = (float) sweepAnimator.getAnimatedValue();
        }

        if (sweepAngle > 0)
        {
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(progressCircleColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawArc(arcBounds, 0, sweepAngle, false, paint);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LogHelper.verboseFor(this, "what: " + what + " ,extra:" + extra);
        preparing = prepared = false;
        // Returning false makes MediaPlayer call onCompletion, which routes the error into
        // stopPlayback; the cleared flags let a later click prepare the source again.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth, chosenHeight;

        int heightWithPadding = getPaddingTop() + getPaddingBottom();
        int widthWithPadding = getPaddingRight() + getPaddingLeft();

        // Always produces a square view. For an exact 100x80 it uses 80 plus padding, and if one
        // side is 0 it takes the other.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)
        {
            chosenWidth = chosenHeight = Math.min(widthSize, heightSize);

            if (chosenWidth == 0 && widthSize + heightSize > 0)
            {
                if (widthSize == 0)
                    chosenWidth = chosenHeight = heightSize;
                else
                    chosenWidth = chosenHeight = widthSize;
            }

            chosenWidth += widthWithPadding;
            chosenHeight += heightWithPadding;

            setMeasuredDimension(chosenWidth, chosenHeight);
        }
        else if (widthMode == MeasureSpec.EXACTLY)
        {
            // With only the width exact, the side is the width plus horizontal padding, and the
            // height is copied from it.
            chosenWidth = chosenHeight = widthSize;
            chosenWidth += widthWithPadding;
            chosenHeight = chosenWidth;
            setMeasuredDimension(chosenWidth, chosenHeight);
        }
        else if (heightMode == MeasureSpec.EXACTLY)
        {
            chosenWidth = chosenHeight = heightSize;
            chosenHeight += heightWithPadding;
            chosenWidth = chosenHeight;
            setMeasuredDimension(chosenWidth, chosenHeight);
        }
        else
        {
            // When neither side is exact, asks for a preferredSize square.
            super.onMeasure(MeasureSpec.makeMeasureSpec(preferredSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(preferredSize, MeasureSpec.EXACTLY));
        }
    }
    private void logPressed()
    {
        LogHelper.verbose("VIEWMOUSE", "pressed");
    }
    private void logReleased()
    {
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        preparing = false;
        prepared = true;
        if(pendingStart)
        {
            pendingStart = false;
            seekAndPlay();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(w, h) / 2;
        strokeWidth = Math.min(w, h) / 10;
        arcBounds = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        bufferDirty = false;
    }

    @Override
    public boolean performClick()
    {
        LogHelper.verbose("VIEWMOUSE", "click");
        if(prepared && state == AnimState.NORMAL)
        {
            if(playing)
            {
                stopPlayback();
            }
            else
            {
                seekAndPlay();
            }
        }
        else if (!prepared && source != null && !preparing)
        {
            loadSource();
        }
        return super.performClick();
    }

    /**
     * Only later draws use the new icon; no redraw is requested here.
     */
    public void setButtonOnColor(int color)
    {
        buttonOnColor = color;
        activeIcon = new ActiveIconDrawable(color, 0.4f);
    }

    @Override
    public void setPressed(boolean is_pressed)
    {
        super.setPressed(is_pressed);

        if (is_pressed != pressed)
        {
            if (is_pressed)
            {
                logPressed();
            }
            else

            {
                logReleased();
            }
        }
        pressed = is_pressed;
    }

    /**
     * A deferred source has its player released, so the next click loads it again; any other
     * source is only paused. playing is cleared before cancel, because cancel ends the sweep, and
     * CompletionListener must see playing false so it does not stop again.
     */
    public void stopPlayback()
    {
        if (mediaPlayer == null)
        {
            return;
        }
        startStopTransition();

        if (source != null && source.isDeferred())
        {
            releasePlayer();
        }
        else if (mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        playing = false;

        // Animate the progress arc back to zero
        Float oldAngle = (float) sweepAnimator.getAnimatedValue();
        sweepAnimator.cancel();
        sweepAnimator.setFloatValues(oldAngle, 0f);
        sweepAnimator.setDuration(300);
        sweepAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        sweepAnimator.start();
    }

    /**
     * A deferred source waits for a click; otherwise its player is created and prepared now, and
     * auto-play decides whether it starts when ready. A null range leaves the earlier startPos and
     * endPos in place.
     */
    public void setPlaybackSource(PlaybackSource source)
    {
        releasePlayer();
        prepared = false;
        if (source.isDeferred())
        {
            this.source = source;
            prepared = false;
        }
        else
        {
            this.source = null;
            setMediaPlayer(source.createMediaPlayer());
            pendingStart = source.isAutoPlay();
            prepare();
        }
        MediaRange range = source.getRange();
        if (range != null)
        {
            startPos = (range.start);
            endPos = (range.end);
        }
    }

    // region Utils

    private int dpToPx(float dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts density-independent pixels to pixels, truncating any fraction.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
    }

    public float getSpeed()
    {
        return speed;
    }

    // endregion

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Player completion runs the same stop path as a click.
        stopPlayback();
    }

    public void setProgressCircleOn(int color)
    {
        progressCircleColor = color;
    }

    public void setSpeed(float speed)
    {
        // Zero or negative speeds are ignored, which keeps the division in scaledDuration
        // positive.
        if(speed > 0) this.speed = speed;
    }


    //region Private Classes

    private class AnimEndListener implements Animator.AnimatorListener
    {
        public void onAnimationStart(Animator animation)
        {
        }

        /**
         * When a transition ends the view returns to NORMAL, and the bitmap is rebuilt to show the
         * resting icon.
         */
        public void onAnimationEnd(Animator animation)
        {
            if (state == AnimState.TRANS_TO_STOPPED
                    || state == AnimState.TRANS_TO_PLAYING)
            {
                state = AnimState.NORMAL;
            }
            bufferDirty = false;
            invalidate();
        }

        public void onAnimationCancel(Animator animation)
        {
        }

        public void onAnimationRepeat(Animator animation)
        {
        }
    }

    private class RedrawListener implements ValueAnimator.AnimatorUpdateListener
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // Each transition frame changes the icons, so the cached bitmap must be rebuilt.
            bufferDirty = false;
            invalidate();
        }
    }


    private class ProgressListener implements ValueAnimator.AnimatorUpdateListener
    {

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // Repaints the arc every frame, then stops once the player position reaches endPos,
            // because the player itself would play past the range.
            invalidate();

            boolean shouldStop = endPos != null && playing && mediaPlayer != null
                    && (mediaPlayer.getCurrentPosition() >= endPos);

            if (shouldStop)
            {
                stopPlayback();
                onCompletion(mediaPlayer);
            }
        }
    }

    private class CompletionListener implements Animator.AnimatorListener
    {

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // The sweep reaching its end while still playing counts as completion; the reverse
            // sweep after a stop ends with playing false, so nothing happens then.
            if (playing)
            {
                stopPlayback();
                onCompletion(mediaPlayer);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    }
//endregion
}
