/*
 * Shows a countdown to an absolute wall-clock end time as styled text. It can also store that end
 * time in SharedPreferences, so a recreated view resumes the countdown or reports a finish that
 * happened meanwhile. Starting goes through TickHandler: a posted message sets the target and the
 * running flag. A tick every 50 ms then recomputes the whole seconds left, rewrites the text only
 * when that number changes, and fires TimerListener callbacks. The layout of the text comes from
 * layout attributes plus a Style that supplies spans and separator overrides for each unit.
 * Attaching to a window resumes ticking; detaching only clears running.
 */
package ir.sybevio.root.customviews.countdown;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.resources2.ResourceAttrIds;

public class CountDownRestrictView extends AppCompatTextView {
    /**
     * Default style assigned by restoreTarget. All its spans are null, so every part of the text
     * is appended plain.
     */
    private static final Style EMPTY_STYLE  = new CountDownRestrictView.EmptyStyle();
    public static final  Pair<?, ?> EMPTY_PAIR = new Pair<>(null, null);
    /**
     * Three null entries, so every separator in updateText falls back to the values read from
     * attributes.
     */
    public static final  String[] DEFAULT_SEPARATORS = new String[]{null, null, null};
    /**
     * Null turns persistence off; both saving and restoring check it first.
     */
    private              String   prefsName  = null;
    private              String   keySuffix  = null;
    private long durationMillis = TimeUnit.SECONDS.toMillis(60);
    /**
     * Absolute end time in epoch milliseconds, where -1 means no target. getTargetTime reports any
     * value that is not positive as null.
     */
    private       long            targetTimeMillis;
    private       boolean         running;
    /**
     * Whole seconds left, rounded up. -1 forces the next tick to redraw and call onTick.
     */
    private       int             remainingSeconds;
    private       CountDownRestrictView.TimerListener listener;
    private       Style                               style;
    private       CountDownRestrictView.Visibility    minuteVisibility;
    private       String                              prefix;
    private       String                              suffix;
    private       String                              hoursSeparator;
    private       String                              minutesSeparator;
    private       String                              secondsSuffix;
    /**
     * Set when a stored end time had already passed at construction. It is delivered once, as
     * onFinished, to the next listener that is set.
     */
    private       boolean                             finishPending;
    private       TickHandler                         tickHandler;
    private       CountDownRestrictView.Visibility    hourVisibility;

    public CountDownRestrictView(Context context, AttributeSet attr) {

        super(context, attr);
        minuteVisibility = hourVisibility = CountDownRestrictView.Visibility.DEFAULT;
        prefix = suffix = hoursSeparator = minutesSeparator = secondsSuffix = null;
        targetTimeMillis = -1L;
        remainingSeconds = -1;
        finishPending = false;
        tickHandler = new TickHandler(this);
        // Attributes are read before restoreTarget so that prefsName and keySuffix are known when
        // the stored target is looked up.
        readAttributes(context.obtainStyledAttributes(attr, ResourceAttrIds.styleableAttrIds066, 0, 0));
        restoreTarget();

    }

    private SharedPreferences getSharedPref() {
        Context context = this.getContext();
        return context == null ? null : context.getSharedPreferences(this.prefsName, 0);
    }

    private String getSharedPrefKey() {
        String key = this.keySuffix;
        if (key == null) {
            // Without a keySuffix, the view id (or the literal "default" when the id is 0) makes
            // the key distinct per view. Views that share a prefs file and a key share one target.
            key = String.valueOf(this.getId() != 0 ? this.getId() : "default");
        }

        return "CDR.DesiredTime." + key;
    }

    /**
     * Codes 1 and 3 start a countdown and code 2 is the periodic tick. The last call removes every
     * message and callback on this handler, whatever its code.
     */
    private void cancelMessages() {
        this.tickHandler.removeMessages(2);
        this.tickHandler.removeMessages(1);
        this.tickHandler.removeMessages(3);
        this.tickHandler.removeCallbacksAndMessages((Object) null);
    }

    private void restoreTarget() {
        // This runs from the constructor, so running is normally false here.
        if (this.prefsName != null && !this.running) {
            SharedPreferences sharedPref = this.getSharedPref();
            if (sharedPref != null) {
                Long end = sharedPref.getLong(this.getSharedPrefKey(), -1L);
                long now = System.currentTimeMillis();
                // A missing entry changes nothing. An end time that has already passed sets
                // finishPending and overwrites the entry with the current target, which is -1
                // during construction, so that finish is reported only once.
                if (end == -1L || end <= now) {
                    if (end != -1L) {
                        this.finishPending = true;
                        this.saveTarget();
                    }
                } else {
                    // A future end time is posted as a start message, so ticking begins on a later
                    // loop of the handler rather than inside the constructor.
                    this.startCountdown(end);
                }
            }
        }

        // This replaces any style, so setStyle must be called after construction to take effect.
        this.style = EMPTY_STYLE;
        this.updateText();
    }

    /**
     * Returns true when the handler should stop ticking: either the view is not running or the end
     * time has passed.
     */
    private boolean tick() {
        if (this.running) {
            long millis = this.targetTimeMillis - System.currentTimeMillis();
            if (millis <= 0L) {
                // reset sets targetTimeMillis to -1 before saveTarget runs. The stored end time is
                // therefore replaced by -1, and a later restore finds no pending countdown.
                this.reset();
                if (this.listener != null) {
                    this.listener.onFinished();
                }

                this.saveTarget();
                return true;
            } else {
                // Rounds up. With 1500 ms left, toSeconds(1499) + 1 = 2; 1000 ms gives 1 and 1 ms
                // gives 1, so 0 is never shown while running.
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis - 1L) + 1;
                // Ticks come every 50 ms, so this check limits redraws and onTick to one per
                // change of the second.
                if (this.remainingSeconds != seconds) {
                    this.remainingSeconds = seconds;
                    this.updateText();
                    if (this.listener != null) {
                        this.listener.onTick(seconds);
                    }
                }

                return false;
            }
        } else {
            return true;
        }
    }

    private void readAttributes(TypedArray attrs) {
        if (attrs == null) {
            return;
        }

        // Indices into the styleable array map as follows: 9 is the duration in seconds (default
        // 60), 5 the prefs name, 6 the key suffix, 8 and 7 the minute and hour visibility, 3 the
        // prefix, 2 the suffix, 0 and 1 the separators, and 4 the seconds suffix.
        this.durationMillis = TimeUnit.SECONDS.toMillis((long) attrs.getInt(9, 60));
        this.prefsName = attrs.getString(5);
        this.keySuffix = attrs.getString(6);
        this.minuteVisibility = CountDownRestrictView.Visibility.fromValue(attrs.getInt(8, 0));
        this.hourVisibility = CountDownRestrictView.Visibility.fromValue(attrs.getInt(7, 0));
        this.prefix = attrs.getString(3);
        this.suffix = attrs.getString(2);
        this.hoursSeparator = attrs.getString(0);
        // When an attribute is absent, both separators default to a colon and the seconds suffix
        // to an empty string.
        this.hoursSeparator = this.hoursSeparator == null ? ":" : this.hoursSeparator;
        this.minutesSeparator = attrs.getString(1);
        this.minutesSeparator = this.minutesSeparator != null ? this.minutesSeparator : ":";
        this.secondsSuffix = attrs.getString(4);
        this.secondsSuffix = this.secondsSuffix == null ? "" : this.secondsSuffix;
        // The TypedArray must not be used after it is recycled.
        attrs.recycle();
    }

    /**
     * Writes the target even when the view is not running; this is how a finished or reset
     * countdown stores -1.
     */
    private void saveTarget() {
        if (this.prefsName != null) {
            SharedPreferences sharedPref = this.getSharedPref();
            if (sharedPref == null) {
                return;
            }

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putLong(this.getSharedPrefKey(), this.targetTimeMillis);
            edit.apply();
        }

    }

    /**
     * Called for start messages, so only a live countdown is persisted.
     */
    private void saveTargetIfRunning() {
        if (this.prefsName != null && this.running) {
            SharedPreferences sharedPref = this.getSharedPref();
            if (sharedPref == null) {
                return;
            }

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putLong(this.getSharedPrefKey(), this.targetTimeMillis);
            edit.apply();
        }

    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void updateText() {
        String string;
        // The layout editor preview shows a fixed placeholder instead.
        if (this.isInEditMode()) {
            string = "00:00";
            this.setText(string);
        } else if (this.running && this.remainingSeconds > 0) {
            // Hours appear when forced, or by default from 3600 seconds up. Minutes appear
            // whenever hours do, when forced, or by default above 60 seconds, so exactly 60
            // seconds shows as a bare 60.
            boolean hours = this.hourVisibility == CountDownRestrictView.Visibility.ALWAYS || this.hourVisibility == CountDownRestrictView.Visibility.DEFAULT && this.remainingSeconds >= 3600;
            boolean minutes = hours || this.minuteVisibility == CountDownRestrictView.Visibility.ALWAYS || this.minuteVisibility == CountDownRestrictView.Visibility.DEFAULT && this.remainingSeconds > 60;
            CountDownRestrictView.SpanTextBuilder builder = new CountDownRestrictView.SpanTextBuilder();
            String prefix = this.prefix == null ? "" : this.prefix;
            String suffix = this.suffix == null ? "" : this.suffix;
            builder.appendSpanned(prefix, this.style.getPrefix());
            Pair hourStyle = this.style.getHoursStyle();
            Pair minuteStyle = this.style.getMinutesStyle();
            Pair secondsStyle = this.style.getSecondsStyle();
            String[] separators = this.style.getSeparators();
            // A style overrides separators only with an array of exactly three entries; any other
            // array is ignored.
            if (separators == null || separators.length != 3) {
                separators = DEFAULT_SEPARATORS;
            }

            if (hours) {
                string = String.format("%02d", TimeUnit.SECONDS.toHours((long) this.remainingSeconds));
                builder.appendSpanned(string, hourStyle.first);
                // Each separator slot takes the style's entry when it is non-null and otherwise
                // the attribute value. Slot 2 holds the text that follows the seconds.
                builder.appendSpanned(separators[0] != null ? separators[0] : this.hoursSeparator, hourStyle.second);
            }

            if (minutes) {
                // Example with defaults, 3725 s: hours 01, minutes 62 % 60 = 02, seconds 3725 % 60
                // = 05, giving 01:02:05. With hours set to NEVER, minutes are not wrapped and the
                // text is 62:05.
                string = String.format("%02d", hours ? TimeUnit.SECONDS.toMinutes((long) this.remainingSeconds) % TimeUnit.HOURS.toMinutes(1L) : TimeUnit.SECONDS.toMinutes((long) this.remainingSeconds));
                builder.appendSpanned(string, minuteStyle.first);
                builder.appendSpanned(separators[1] != null ? separators[1] : this.minutesSeparator, minuteStyle.second);
            }

            String secondsText = String.format("%02d", minutes ? TimeUnit.SECONDS.toSeconds((long) this.remainingSeconds) % TimeUnit.MINUTES.toSeconds(1L) : (long) this.remainingSeconds);
            builder.appendSpanned(secondsText, secondsStyle.first);
            builder.appendSpanned(separators[2] != null ? separators[2] : this.secondsSuffix, secondsStyle.second);
            builder.appendSpanned(suffix, this.style.getSuffix());
            this.setText(builder);
        } else {
            // When the view is not running, or no seconds have been computed yet, the text is
            // cleared.
            this.setText("");
        }

    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes ticking only if a target already exists; see start.
        this.start();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only clears running. The pending tick then returns early in handleMessage, and the
        // target is kept for the next attach.
        this.stop();
    }

    public void onRestoreInstanceState(Parcelable state) {
        CountDownRestrictView.SavedState ss = (CountDownRestrictView.SavedState) state;
        // A saved running state restarts through the start message with the saved absolute end
        // time. If that time has already passed, the message leaves running false.
        if (ss.running) {
            this.startCountdown(ss.targetTime);
        }

        super.onRestoreInstanceState(ss.getSuperState());
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CountDownRestrictView.SavedState ss = new CountDownRestrictView.SavedState(superState);
        ss.targetTime = this.targetTimeMillis;
        ss.running = this.running;
        return ss;
    }

    public void setListener(CountDownRestrictView.TimerListener listener) {
        CountDownRestrictView.TimerListener prev = this.listener;
        this.listener = listener;
        // Callbacks fire only for a new, non-null listener. It gets onStarted if a countdown is
        // live; otherwise a pending finish is delivered once and then cleared.
        if (listener != null && listener != prev) {
            if (this.running) {
                listener.onStarted();
            } else if (this.finishPending) {
                this.finishPending = false;
                listener.onFinished();
            }
        }

    }

    public void setStyle(Style style) {
        this.style = style;
        this.updateText();
    }

    public void start() {
        // Requires a target set by an earlier start message. Stale messages are cancelled so that
        // only one chain of ticks exists.
        if (this.targetTimeMillis > 0L && !this.running) {
            this.cancelMessages();
            this.running = true;
            this.tickHandler.scheduleTick();
        }

    }

    public void startCountdown(long targetTime) {
        // Asking for the same target while running does nothing, so repeated calls don't restart
        // callbacks.
        if (this.running && targetTime == this.targetTimeMillis) {
            return;
        }

        if (this.running) {
            this.reset();
        }

        // Always true here after reset. The target is applied asynchronously, when message 3 is
        // handled.
        if (!this.running) {
            this.cancelMessages();
            Message msg = this.tickHandler.obtainMessage(3);
            msg.obj = targetTime;
            this.tickHandler.sendMessage(msg);
        }

    }

    public void reset() {
        // stop comes before updateText so that the text is cleared. The target is cleared
        // afterwards, and all queued messages are dropped, which also cancels a pending start.
        this.stop();
        this.remainingSeconds = -1;
        this.updateText();
        this.targetTimeMillis = -1L;
        this.cancelMessages();
    }

    public Long getTargetTime() {
        return this.targetTimeMillis > 0L ? this.targetTimeMillis : null;
    }

    public void stop() {
        this.running = false;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private static class TickHandler extends Handler {
        /**
         * Held weakly so that queued messages don't keep a detached view alive. Messages for a
         * collected view are dropped.
         */
        WeakReference<CountDownRestrictView> viewRef;

        TickHandler(CountDownRestrictView view) {
            this.viewRef = new WeakReference(view);
        }

        void scheduleTick() {
            // At most one tick message is pending at a time, posted 50 ms ahead.
            if (!this.hasMessages(2)) {
                this.sendEmptyMessageDelayed(2, 50);
            }

        }

        public void handleMessage(Message msg) {
            CountDownRestrictView view = this.getView();
            if (view == null) {
                return;
            }

            if (msg.what == 1) {
                // Code 1 carries a duration counted from now. Code 3 carries an absolute end time
                // and starts running only if that time is still in the future.
                view.targetTimeMillis = System.currentTimeMillis() + (Long) msg.obj;
                view.running = true;
                view.remainingSeconds = -1;
                view.saveTargetIfRunning();
            } else if (msg.what == 3) {
                view.targetTimeMillis = (Long) msg.obj;
                if (view.targetTimeMillis > System.currentTimeMillis()) {
                    view.running = true;
                }

                view.remainingSeconds = -1;
                view.saveTargetIfRunning();
            }

            // Plain tick messages also stop here once stop or reset has cleared running.
            if (!view.running) {
                return;
            }

            boolean done = view.tick();
            if (!done) {
                this.scheduleTick();
                // onStarted follows the first tick of a start message, so a listener may see
                // onTick before onStarted. A target that is already reached on that tick gives
                // onFinished and no onStarted.
                if ((msg.what == 1 || msg.what == 3) && view.listener != null) {
                    view.listener.onStarted();
                }
            }

        }

        private CountDownRestrictView getView() {
            return this.viewRef != null ? this.viewRef.get() : null;
        }
    }

    private static class SavedState extends BaseSavedState {
        public static final Creator<CountDownRestrictView.SavedState> CREATOR = new ClassLoaderCreator<CountDownRestrictView.SavedState>() {
            public CountDownRestrictView.SavedState createFromParcel(Parcel source) {
                return new CountDownRestrictView.SavedState(source);
            }

            public CountDownRestrictView.SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new CountDownRestrictView.SavedState(source, loader);
            }

            public CountDownRestrictView.SavedState[] newArray(int size) {
                return new CountDownRestrictView.SavedState[size];
            }
        };
        long    targetTime;
        boolean running;

        public SavedState(Parcel source) {
            this(source, (ClassLoader) null);
        }

        @TargetApi(24)
        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // The read order must match writeToParcel: the long target first, then running stored
            // as an int.
            this.targetTime = source.readLong();
            this.running = source.readInt() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(this.targetTime);
            out.writeInt(this.running ? 1 : 0);
        }
    }

    public enum Visibility {
        DEFAULT(0),
        ALWAYS(1),
        NEVER(2);

        int value;

        Visibility(int value) {
            this.value = value;
        }

        public static CountDownRestrictView.Visibility fromValue(int value) {
            switch (value) {
                case 0:
                // Unknown values fall back to DEFAULT.
                default:
                    return DEFAULT;
                case 1:
                    return ALWAYS;
                case 2:
                    return NEVER;
            }
        }
    }

    public interface TimerListener {
        void onStarted();

        /**
         * Receives the whole number of seconds remaining.
         */
        void onTick(int i);

        void onFinished();
    }

    /**
     * In each Pair, first applies to the number and second to the separator after it. Each element
     * may be a single span, an array of spans, or null.
     */
    public interface Style {
        Object getPrefix();

        Object getSuffix();

        /**
         * Entries are indexed as: after hours, after minutes, after seconds.
         */
        String[] getSeparators();

        Pair<?, ?> getHoursStyle();

        Pair<?, ?> getMinutesStyle();

        Pair<?, ?> getSecondsStyle();
    }

    public static class EmptyStyle implements CountDownRestrictView.Style {
        public EmptyStyle() {
        }

        @Override
        public Object getPrefix() {
            return null;
        }

        @Override
        public Object getSuffix() {
            return null;
        }

        @Override
        public String[] getSeparators() {
            return null;
        }

        @Override
        public Pair<?, ?> getHoursStyle() {
            return CountDownRestrictView.EMPTY_PAIR;
        }

        @Override
        public Pair<?, ?> getMinutesStyle() {
            return CountDownRestrictView.EMPTY_PAIR;
        }

        @Override
        public Pair<?, ?> getSecondsStyle() {
            return CountDownRestrictView.EMPTY_PAIR;
        }
    }

    private static class SpanTextBuilder extends SpannableStringBuilder {
        private SpanTextBuilder() {
        }

        public SpannableStringBuilder appendSpanned(String text, Object spans) {
            // Chooses by the span object: null appends plain text, an array attaches every element
            // across the text, and anything else is attached as one span. Flag 33 is passed for
            // every span.
            return spans == null ? this.append(text) : (spans.getClass().isArray() ? this.appendSpans(text, (Object[]) spans) : this.append(text, spans, 33));
        }

        public SpannableStringBuilder appendSpans(String text, Object[] spans) {
            if (spans != null && spans.length != 0) {
                // Every span covers only the newly appended range, from the old length to the new
                // one.
                int start = this.length();
                this.append(text);

                for (Object span : spans) {
                    this.setSpan(span, start, this.length(), 33);
                }

                return this;
            } else {
                return this.append(text);
            }
        }

        public SpannableStringBuilder append(CharSequence text, Object span, int flags) {
            // Null or empty text appends nothing and sets no span; a null span appends the text
            // plain.
            return text != null && text.length() != 0 ? (span != null ? super.append(text, span, flags) : this.append(text)) : this;
        }
    }
}
