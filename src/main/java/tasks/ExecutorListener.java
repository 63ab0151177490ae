/*
 * Completion callback that hands a SuccessRunnable to the given executor when a task succeeds and
 * a listener is still set. The listener is checked while holding lock. Static accessors expose the
 * listener and lock to code in the same package.
 */
package tasks;

import java.util.concurrent.Executor;

final class ExecutorListener<TResult> implements CompletionListener<TResult> {
    private final Executor executor;
    private final Object     lock = new Object();

    private OnSuccessListener<? super TResult> listener;

    @Override
    public final void onComplete(Task<TResult> task) {
        // Failed tasks are ignored entirely.
        if (!task.isSuccessful()) return;

        synchronized (lock) {
            if (listener == null) return;
        }
        // Runs outside the lock, so the listener check and the dispatch are not atomic.
        executor.execute(new SuccessRunnable(this, task));
    }

    public ExecutorListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnSuccessListener getListener(ExecutorListener executorListener) {
        return executorListener.listener;
    }

    static Object getLock(ExecutorListener executorListener) {
        return executorListener.lock;
    }
}
