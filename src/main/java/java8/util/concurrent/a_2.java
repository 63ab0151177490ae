package java8.util.concurrent;

import sun.misc.Unsafe;

/**
 * 异步线程的任务
 */
public abstract class a_2<T> extends d_2<T> {

    /**
     * This task's completer, that is, the task
     * that is notified when the pending count reaches zero.
     */
    final a_2<?> s;

    /**
     * Underlying Unsafe for CAS operations on the pending count
     */
    private static final Unsafe u = h_2.a;

    /**
     * Offset of the pending count field within this object
     */
    private static final long v;

    static {
        try {
            // This is the offset of field t used by every CAS below. Renaming t makes class
            // loading fail with ExceptionInInitializerError.
            v = u.objectFieldOffset
                    (a_2.class.getDeclaredField("t"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Number of pending tasks until completion
     */
    volatile int t;

    /**
     * Creates a new task with the given completer.
     *
     * @param completer this task's completer, if non-null
     */
    protected a_2(a_2<?> completer) {
        // A null completer makes this task the last one in the chains walked by C, D and m.
        this.s = completer;
    }

    /**
     * Creates a new task with no completer.
     */
    protected a_2() {
        this.s = null;
    }

    /**
     * The main computation performed by this task.
     */
    public abstract void y();

    /**
     * Performs an action when method {@link #D} finds a pending
     * count of zero. By default, this method does nothing.
     *
     * @param caller the task invoking this method (which may
     *               be this task itself)
     */
    public void A(a_2<?> caller) {
    }

    /**
     * Called for each task along the completer chain when an exception
     * is propagated. If it returns {@code true} and this task has a
     * completer, the exception is passed on to that completer.
     * The default implementation returns {@code true}.
     *
     * @param ex     the exception
     * @param caller the task invoking this method (which may
     *               be this task itself)
     * @return {@code true} if this exception should be propagated to this
     * task's completer, if one exists
     */
    public boolean B(Throwable ex, a_2<?> caller) {
        return true;
    }

    /**
     * Current pending count
     *
     * @return the pending count
     */
    public final int z() {
        return t;
    }

    /**
     * Atomically adds the given value to the current
     * pending count.
     *
     * @param delta the value to add
     */
    public final void x(int delta) {
        int c;
        // The loop retries until the value read into c is still current at the swap, so concurrent
        // adds are not lost. Delta may be negative, and int overflow wraps.
        do {
        } while (!u.compareAndSwapInt(this, v,
                c = t, c + delta));
    }

    /**
     * Walks up the completer chain: the first task with a nonzero
     * pending count has it decremented; if every count on the path is
     * zero, the last task of the chain is completed.
     * Unlike {@link #D}, {@link #A} is not invoked.
     */
    public final void C() {
            // a is the task being examined and s the one examined before it; both start at this
            // task.
            a_2<?> a = this, s = a;
            // A failed CAS loops again with a fresh read of the same task's count.
            for (int c; ; ) {
                // A zero count moves the walk to the completer. When there is none, s is the
                // chain's last task.
                if ((c = a.t) == 0) {
                    if ((a = (s = a).s) == null) {
                        s.p();
                        return;
                    }
                } else if (u.compareAndSwapInt(a, v,
                        c, c - 1))
                    return;

        }
    }

    /**
     * Walks up the completer chain: each task with a pending count of
     * zero invokes {@link #A}; the first task with a nonzero pending
     * count has it decremented; if every count on the path is zero,
     * the last task of the chain is completed.
     */
    public final void D() {
        a_2<?> a = this, s = a;
        for (int c; ; ) {
            if ((c = a.t) == 0) {
                // s is the previous task in the walk, or this task itself on the first step.
                a.A(s);
                if ((a = (s = a).s) == null) {
                    s.p();
                    return;
                }
            } else if (u.compareAndSwapInt(a, v,
                    c, c - 1))
                return;

        }
    }

    /**
     * Runs {@link #y} and returns {@code false}.
     */
    @Override
    protected final boolean e() {
        y();
        return false;
    }

    /**
     * {@inheritDoc}
     * Always returns {@code null}.
     */
    @Override
    public T j() {
        return null;
    }

    /**
     * Propagates the given exception along the completer chain
     * as long as {@link #B} allows it.
     *
     * @param ex the exception
     */
    @Override
    void m(Throwable ex) {
        a_2<?> a = this, s = a;
        // The loop body is empty and the condition does all the work. Its tests run left to right
        // and stop at the first false one, so B runs before the walk moves up.
        while (a.B(ex, s) &&
                (a = (s = a).s) != null && a.m >= 0 &&
                a.r(ex) == Integer.MIN_VALUE)
            ;
    }

}
