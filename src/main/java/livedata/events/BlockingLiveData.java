package livedata.events;

import androidx.lifecycle.LiveData;

import app.util.StringUtils;

public class BlockingLiveData<T> extends LiveData<T> {

    public final Object lock = new Object();
    boolean dispatching = false;

    public BlockingLiveData(T value) {
        super(value);
    }


    /**
     * Everything happens inside the lock, and the setValue override below needs that same lock to
     * notify. So a notify cannot slip in before the wait starts. An interrupt ends the wait early.
     */
    @Override
    protected void postValue(T value) {
        synchronized (lock) {
            dispatching = true;
            super.postValue(value);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected void setValue(T value) {
        synchronized (lock) {
            // If getValue() returns this very object, super.setValue is skipped. Waiting threads
            // are still woken.
            if (this.getValue() != value) {
                super.setValue(value);
            }
            dispatching = false;
            lock.notifyAll();
        }
    }

    public void publish(T value) {
        if(StringUtils.isMainThread()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
