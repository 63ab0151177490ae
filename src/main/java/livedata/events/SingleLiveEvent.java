/*
 * Wraps every observer so that a value set through setValue reaches at most one wrapped observer,
 * while send and trigger post values from any thread.
 */
package livedata.events;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import app.util.LogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    private void dispatchIfPending(Observer observer, Object value) {
        // The flag is cleared atomically, so the first wrapper to run consumes the value and later
        // wrappers, or a redelivery on resubscription, find false.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (hasActiveObservers()) {
            LogHelper.warn("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, v -> dispatchIfPending(observer, v));
    }


    @Override
    public void setValue(T t) {
        // The flag is raised before dispatch so the wrappers invoked by super.setValue see it.
        pending.set(true);
        super.setValue(t);
    }

    /**
     *  Used for cases where T is Void, to make calls cleaner.
     */
    public void trigger() {
        send(null);
    }

    public void send(T event) {
        postValue(event);
    }
}
