/*
 * Publishes an increasing version number, starting at 0, through setValue on the main thread or
 * postValue elsewhere.
 */
package livedata.events;

import androidx.lifecycle.LiveData;

import app.util.StringUtils;

import java.util.concurrent.atomic.AtomicLong;

public class VersionCounterLiveData extends LiveData<Long> {

    private final AtomicLong version = new AtomicLong(-1L);

    public void increment() {
        long newValue = version.incrementAndGet();
        // A value of Integer.MAX_VALUE + 1 is still published, then the counter resets, so the
        // next call yields 1.
        if(newValue > Integer.MAX_VALUE) {
            version.set(0);
        }

        if(StringUtils.isMainThread()) {
            setValue(newValue);
        } else {
            postValue(newValue);
        }
    }
}
