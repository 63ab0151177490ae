/*
 * Connects an observer to a LatestValue so that each published version other than null or -1
 * delivers the current value instead of the version number.
 */
package livedata.events;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicLong;

public class VersionedObserver<T> {

    private final AtomicLong lastVersion = new AtomicLong(-1L);

    private static void notifyIfNewer(Observer observer, LatestValue latestVersionedValue, Long receivedVersion) {
        if(receivedVersion != null
                && receivedVersion != -1) {
            // The value is read when the version arrives, so the observer sees it as it is at
            // delivery time.
            observer.onChanged(latestVersionedValue.getCurrentValue());
        }
    }

    public void observeVersioned(LifecycleOwner owner,
                                 LatestValue<T> latestVersionedValue, Observer<? super T> observer) {
        latestVersionedValue.observe(owner, newVersion -> notifyIfNewer(observer, latestVersionedValue, newVersion));
    }

}
