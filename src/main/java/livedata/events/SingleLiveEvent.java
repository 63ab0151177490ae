package livedata.events;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.w_2;

import app.util.LogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 */
public class SingleLiveEvent<T> extends w_2<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * The first observer to see the flag clears it. So of several observers only one gets each
     * value, and a value already taken is not delivered again to a later observer.
     */
    private void dispatchIfPending(Observer observer, Object value) {
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (g()) {
            LogHelper.warn("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, v -> dispatchIfPending(observer, v));
    }


    @Override
    public void o(T t) {
        // Raised before handing on, so the wrapped observer finds it set.
        pending.set(true);
        super.o(t);
    }

    /**
     *  Used for cases where T is Void, to make calls cleaner.
     */
    public void trigger() {
        send(null);
    }

    public void send(T event) {
        l(event);
    }
}
