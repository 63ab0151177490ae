package app.profiling;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures one named section: start() marks the beginning, stop() logs the elapsed time.
 */
public class Trace {
    private final String name;
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public Trace start() {
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public long stop() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        Log.v("Trace", name + " took " + elapsed + "ms");
        return elapsed;
    }
}
