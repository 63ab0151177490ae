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
     * Everything happens inside the lock, and the o override below needs that same lock to notify.
     * So a notify cannot slip in before the wait starts. An interrupt ends the wait early.
     */
    @Override
    protected void l(T value) {
        synchronized (lock) {
            dispatching = true;
            super.l(value);
            try {
                lock.wait();
            } catch (InterruptedException e) {

            }
        }
    }

    @Override
    protected void o(T value) {
        synchronized (lock) {
            // If e() returns this very object, super.o is skipped. Waiting threads are still
            // woken.
            if (this.e() != value) {
                super.o(value);
            }
            dispatching = false;
            lock.notifyAll();
        }
    }

    public void publish(T value) {
        if(StringUtils.isMainThread()) {
            o(value);
        } else {
            l(value);
        }
    }
}
