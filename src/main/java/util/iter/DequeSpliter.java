/*
 * Spliterator over an ArrayDeque that reads the deque's head, tail and element array directly
 * through Unsafe field offsets resolved once at class load. Head and tail are bound lazily by
 * fence() on first use, so elements added before traversal starts are still covered. Indices wrap
 * using length minus one as a mask. A null slot met during traversal is reported as a
 * ConcurrentModificationException. trySplit hands the first half of the remaining circular range
 * to a new spliter.
 */
package util.iter;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import sun.misc.Unsafe;
import util.function.ElementAction;

/** Spliterator over the backing array of an ArrayDeque, read through Unsafe */
final class DequeSpliter<E> implements ElementSpliter<E> {

    private static final Unsafe unsafe = UnsafeHolder.UNSAFE;

    private static final long tailOffset, headOffset, elementsOffset;

    static {
        try {
            tailOffset = unsafe.objectFieldOffset(ArrayDeque.class.getDeclaredField("tail"));
            headOffset = unsafe.objectFieldOffset(ArrayDeque.class.getDeclaredField("head"));
            elementsOffset = unsafe.objectFieldOffset(ArrayDeque.class.getDeclaredField("elements"));
        }catch (Exception ex){ throw new Error(ex); }
    }

    private final ArrayDeque<E> deque;

    // initialized when traversal begins
    private int index, fence;

    private DequeSpliter(ArrayDeque<E> deque, int origin, int fence) {
        this.deque = deque;
        this.index = origin;
        this.fence = fence;
    }

    /**
     * On first call it captures the tail as the fence and the head as the start; later calls
     * return the stored fence.
     */
    private int fence() {
        int t;
        if ((t = fence) < 0) {
            t = tailIndex(deque);
            fence=t;
            index=headIndex(deque);
        }
        return t;
    }

    @Override
    public void forEachRemaining(ElementAction<? super E> action) {
        Object[] a;
        int i, end, n; E e;
        Checks.requireNonNull(action);
        final ArrayDeque<E> q = deque;
        a = elementsOf(q);
        n = a.length - 1;
        end=fence();
        i=index;
        // Marks this spliter exhausted before running the action, so a throwing action does not
        // lead to replayed elements.
        index=end;
        while (i != end) {
            e = (E) a[i];
            i = (i + 1) & n;
            if (e == null) // must recheck
                throw new ConcurrentModificationException();
            action.accept(e);
        }
    }

    @Override
    public long estimateSize() {
        int n = fence() - index;
        // A wrapped range gives a negative difference. With capacity 8, head 6 and tail 2: 2 - 6 =
        // -4, plus 8 = 4 elements (slots 6, 7, 0, 1).
        if (n < 0)
            n += elementsOf(deque).length;
        return n;
    }

    @Override
    public boolean tryAdvance(ElementAction<? super E> action) {
        Checks.requireNonNull(action);
        Object[] elements = elementsOf(deque);
        int mask = elements.length - 1;
        int end = fence();
        final int j = index;
        if (j!=end) {
            Object t = elements[j];
            // The index advances before the action runs, so the action sees this element exactly
            // once even if it throws.
            this.index = (j + 1) & mask;
            if (t == null)
                throw new ConcurrentModificationException();
            action.accept((E)t);
            return true;
        }
        return false;
    }


    @Override
    public DequeSpliter<E> trySplit() {
        int end=fence();
        int i=index;
        int scapacity = elementsOf(deque).length;
        if (i == end) // no elements
            return null;
        int n = scapacity - 1;
        if (((i + 1) & n) == end) // only one element
            return null;
        // Unwraps the end so the midpoint is computed on a straight range. With capacity 8, i=6
        // and end=2, end becomes 10 and m = (16 >>> 1) & 7 = 0. The new spliter takes slots 6 and
        // 7, and this one keeps 0 and 1.
        if (i > end) // wrap
            end += scapacity;
        int m = ((end + i) >>> 1) & n;
        ArrayDeque<E> q=deque;
        index=m;
        return new DequeSpliter<>(q, i, m);
    }



    private static<T> Object[] elementsOf(ArrayDeque<T> deque){
        return (Object[]) unsafe.getObject(deque,elementsOffset);
    }

    private static<T> int headIndex(ArrayDeque<T> deq) {
        return unsafe.getInt(deq,headOffset);
    }

    private static<T> int tailIndex(ArrayDeque<T> deq) {
        return unsafe.getInt(deq,tailOffset);
    }

    static<T> ElementSpliter<T> of(ArrayDeque<T> deque) {
        return new DequeSpliter<>(deque,-1,-1);
    }

    @Override
    public long getExactSizeIfKnown() { return SpliterSupport.exactSizeIfKnown(this); }

    @Override
    public Comparator<? super E> getComparator() {
        return SpliterSupport.comparatorOf(this);
    }

    @Override
    public int characteristics() {
        // ORDERED | SIZED | NONNULL | SUBSIZED
        return 16720;
    }

    @Override
    public boolean hasCharacteristics(int characteristics){ return SpliterSupport.hasCharacteristics(this, characteristics); }

}
