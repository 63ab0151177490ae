/*
 * Spliterator over an ArrayList that reads its element array, size and modCount directly through
 * Unsafe. The field offsets are resolved once at class load, and the array field name follows
 * SpliterSupport.arrayNamed. Size and the expected modCount are bound lazily by fence() on first
 * use. Structural changes made after that point are detected by comparing modCount, after each
 * element in tryAdvance and once after the whole loop in forEachRemaining.
 */
package util.iter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import sun.misc.Unsafe;
import util.function.ElementAction;

final class ListSpliter<E> implements ElementSpliter<E> {
    private static final Unsafe unsafe = UnsafeHolder.UNSAFE;

    private static final long modCountOffset, sizeOffset, elementsOffset;

    static {
        try{
            modCountOffset = unsafe.objectFieldOffset(AbstractList.class.getDeclaredField("modCount"));
            sizeOffset = unsafe.objectFieldOffset(ArrayList.class.getDeclaredField("size"));
            elementsOffset = unsafe.objectFieldOffset(ArrayList.class.getDeclaredField(SpliterSupport.arrayNamed ? "array" : "elementData"));
        }catch (Exception ex){ throw new Error(ex); }
    }

    private final ArrayList<E> list;

    // initialized with first usage
    private int index, fence, expectedModCount;

    private ListSpliter(ArrayList<E> list, int origin, int fence, int expectedModCount) {
        // The list is only dereferenced on traversal or fence binding.
        this.list = list; // OK if null unless traversed
        this.index = origin;
        this.fence = fence;
        this.expectedModCount = expectedModCount;
    }

    private int fence() {
        int hi;
        if ((hi = fence) < 0) {
            final ArrayList<E> lst;
            expectedModCount = modCountOf(lst = list);
            hi = fence = sizeOf(lst);
        }
        return hi;
    }

    @Override
    public void forEachRemaining(ElementAction<? super E> action) {
        int i, hi, mc; // hoist accesses and checks from loop
        final ArrayList<E> lst; final Object[] a;
        Checks.requireNonNull(action);
        if ((a = elementsOf(lst = list)) != null) {
            // Unbound spliters read size and modCount here without storing them, because index is
            // set to hi below anyway.
            if ((hi = fence) < 0) {
                mc = modCountOf(lst);
                hi = sizeOf(lst);
            }
            else
                mc = expectedModCount;
            // Also rejects a negative index or a fence beyond the current array length, which
            // falls through to the exception.
            if ((i = index) >= 0 && (index = hi) <= a.length) {
                for (; i < hi; ++i) {
                    @SuppressWarnings("unchecked") E e = (E) a[i];
                    action.accept(e);
                }
                if (mc == modCountOf(lst))
                    return;
            }
        }
        throw new ConcurrentModificationException();
    }

    @Override
    public boolean tryAdvance(ElementAction<? super E> action) {
        Checks.requireNonNull(action);
        int hi=fence();
        int i=this.index;
        if (i<hi) {
            // The index is advanced before the action runs, so an exception from the action does
            // not repeat this element.
            this.index++;
            E e = (E) elementsOf(list)[i];
            action.accept(e);
            if (expectedModCount != modCountOf(list))
                throw new ConcurrentModificationException();
            return true;
        }
        return false;
    }

    @Override
    public ListSpliter<E> trySplit() {
        // With index 0 and fence 10, mid is 5. The new spliter covers [0,5) and this one keeps
        // [5,10). With one element left, lo equals mid and null is returned. Both share the same
        // expected modCount.
        int hi = fence(), lo = index, mid = (lo + hi) >>> 1;
        return (lo >= mid) ? null : // divide range in half unless too small
                new ListSpliter<>(list, lo, index = mid, expectedModCount);
    }


    private static<T> Object[] elementsOf(ArrayList<T> list){
        return (Object[]) unsafe.getObject(list,elementsOffset);
    }

    private static<T> int modCountOf(ArrayList<T> list) {
        return unsafe.getInt(list,modCountOffset);
    }

    private static<T> int sizeOf(ArrayList<T> list) {
        return unsafe.getInt(list,sizeOffset);
    }

    static<T> ElementSpliter<T> of(ArrayList<T> list) {
        // Origin 0 with fence -1 defers size and modCount capture until first use.
        return new ListSpliter<>(list,0,-1,0);
    }

    @Override
    public long getExactSizeIfKnown() { return SpliterSupport.exactSizeIfKnown(this); }

    @Override
    public long estimateSize() { return fence()-index; }

    @Override
    public Comparator<? super E> getComparator() {
        return SpliterSupport.comparatorOf(this);
    }

    @Override
    public int characteristics() {
        // ORDERED | SIZED | SUBSIZED
        return 16464;
    }

    @Override
    public boolean hasCharacteristics(int characteristics){ return SpliterSupport.hasCharacteristics(this, characteristics); }
}
