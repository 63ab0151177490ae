/*
 * Builds a spliterator over a CopyOnWriteArraySet by reading its internal list field "al" through
 * Unsafe. It then takes that list's element array through CowListAccess. The offset is looked up
 * once in the static initializer, and any failure there raises an Error.
 */
package util.iter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import sun.misc.Unsafe;

final class CowSetAccess {
    private static final Unsafe unsafe = UnsafeHolder.UNSAFE;

    private static final long listOffset;


    static {
        try{
            listOffset = unsafe.objectFieldOffset(CopyOnWriteArraySet.class.getDeclaredField("al"));
        }catch (Exception e){ throw new Error(e); }
    }

    static<T> ElementSpliter<T> spliteratorOf(CopyOnWriteArraySet<T> set) {
        // DISTINCT | IMMUTABLE
        return SpliterSupport.arraySpliterator(CowListAccess.elementsOf(listOf(set)), 1025);
    }


    private static<T> CopyOnWriteArrayList<T> listOf(CopyOnWriteArraySet<T> set){
        return (CopyOnWriteArrayList<T>) unsafe.getObject(set,listOffset);
    }
}
