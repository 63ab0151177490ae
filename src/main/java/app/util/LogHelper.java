/*
 * Wraps android.util.Log with two independent static switches that both start off. enabled sends
 * messages to Log, and recording appends prefixed lines to a shared history created with a bound
 * of 50. Each level method records first, then logs, and returns Log's result or 0 when logging is
 * off. The helper methods take the tag from an owner's simple class name, or use a String holder
 * as the tag, and format key=value text.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;

import immutable.sets.BoundedQueue;

/**
 * Logging helper that can also keep a bounded history of recent messages.
 */
public class LogHelper
{
    /**
     * Guards the history for both appends and copies.
     */
    private static final    Object                lock         = new Object();
    private static          BoundedQueue<String>  history      = BoundedQueue.create(50);
    private static volatile boolean               enabled;
    /**
     * Volatile so that a switch set on one thread is seen by loggers on others.
     */
    private static volatile boolean               recording    = false;

    public static int debug(String tag, String message) {
        if (recording) {
            // The line is recorded as prefix, tag and message, e.g. debug("Net", null) records
            // "d>Net:Null".
            appendHistory("d>" + tag + ":" + (message != null ? message : "Null"));
        }
        if (enabled)
        {
            // Log rejects a null message, so "Null" is sent instead.
            if (message == null)
            {
                message = "Null";
            }
            return Log.d(tag, message);
        }
        return 0;
    }

    public static int error(String tag, String message)
    {
        if (recording)
        {

            appendHistory("e>" + tag + ":" + (message != null ? message : "Null"));
        }
        if (enabled)
        {
            if (message == null)
            {
                message = "Null";
            }
            return Log.e(tag, message);
        }
        return 0;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads keep
     * logging.
     */
    public static ArrayList<String> getHistory() {
        synchronized (lock) {
            return new ArrayList<>(history);
        }
    }

    public static int info(String tag, String message) {
        if (recording) {
            appendHistory("i>" + tag + ":" + (message != null ? message : "Null"));
        }
        if (enabled)
        {
            if (message == null)
            {
                message = "Null";
            }
            return Log.i(tag, message);
        }
        return 0;
    }

    private static void appendHistory(String newLog) {
        synchronized (lock) {
            // Rechecked under the lock, so a caller that passed the outer check before recording
            // was switched off adds nothing once the switch is seen here.
            if (recording) {
                history.offer(newLog);
            }
        }
    }

    public static int verbose(final String tag, String message) {
        if (recording) {
            appendHistory("v>" + tag + ":" + (message != null ? message : "Null"));
        }


        if (enabled) {
            if (message == null)
            {
                message = "Null";
            }
            return Log.v(tag, message);
        }
        return 0;
    }

    public static int warn(final String tag, String message) {
        if (recording) {
            appendHistory("w>" + tag + ":" + (message != null ? message : "Null"));
        }
        if (enabled)
        {
            if (message == null)
            {
                message = "Null";
            }
            return Log.w(tag, message);
        }
        return 0;
    }

    /**
     * The owner must be non-null; its simple class name becomes the tag, e.g. a CardListFragment
     * owner gives "CardListFragment".
     */
    public static int debugFor(Object owner, String message)
    {
        return debug(owner.getClass().getSimpleName(), message);
    }

    /**
     * A String holder is the tag itself. The message is key=value, or key=null when the value is
     * null.
     */
    public static int debugKeyValue(Object holder, String key, Object value)
    {
        String tag;
        if (holder instanceof String) {
            tag = (String)holder;
        } else {
            tag = holder.getClass().getSimpleName();
        }
        return debug(tag, key + (value != null ? "=" + value.toString() : "=null") );
    }

    public static void disableRecording() {
        recording = false;
    }
    public static int errorFor(Object owner, String message)
    {
        return error(owner.getClass().getSimpleName(),message);
    }

    public static void enableRecording() {
        recording = true;
    }
    public static int infoFor(Object owner, String message)
    {
        return info(owner.getClass().getSimpleName(),message);
    }
    public static void disableLogging() {
        enabled = false;
    }

    public static void enableLogging()
    {
        enabled = true;
    }

    /**
     * A null value logs the text "=null" with no key.
     */
    public static int verboseValue(Object holder, Object value) {
        return verbose(holder.getClass().getSimpleName(), value != null ? value.toString():"=null");
    }

    public static int verboseFor(Object holder, String value) {
        return verbose(holder.getClass().getSimpleName(), value);
    }

    public static int verboseKeyValue(Object holder, String key, Object value)
    {
        String tag;
        if (holder instanceof String) {
            tag = (String)holder;
        } else {
            tag = holder.getClass().getSimpleName();
        }
        return verbose(tag, key + (value != null ? "=" + value.toString() : "=null") );
    }

    public static int warnFor(Object owner, String message)
    {
        return warn(owner.getClass().getSimpleName(), message);
    }

    /**
     * Logs value at debug level; a String holder is the tag itself, any other gives its simple
     * class name.
     */
    public static int log(Object holder, Object value)
    {
        // String.valueOf turns a null value into "null".
        return debug(holder instanceof String ? (String) holder : holder.getClass().getSimpleName(), String.valueOf(value));
    }

    /**
     * Joined as message, colon, space and detail, e.g. "Load failed: timeout".
     */
    public static int errorDetail(String tag, String message, String detail)
    {
        return error(tag, message + ": " + detail);
    }
}
