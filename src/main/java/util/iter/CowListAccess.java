/*
 * Reads the internal element array of a CopyOnWriteArrayList through Unsafe and exposes it as an
 * array spliterator. Because writes replace that array, a spliterator covers the snapshot taken at
 * creation. The field offset is resolved once at class load, using the field name that
 * SpliterSupport reports.
 */
package util.iter;

import java.util.concurrent.CopyOnWriteArrayList;

import sun.misc.Unsafe;

final class CowListAccess {

    private static final Unsafe unsafe = UnsafeHolder.UNSAFE;

    private static final long elementsOffset = fieldOffset(SpliterSupport.elementsNamed ? "elements" : "array",true);

    static long fieldOffset(String name, boolean retry) {
        try {
            return unsafe.objectFieldOffset(CopyOnWriteArrayList.class.getDeclaredField(name));
        } catch (Exception e) {
            // Only a missing "elements" field is retried, and only once, as "array"; any other
            // failure raises an Error during class loading.
            if (retry && e instanceof NoSuchFieldException && SpliterSupport.elementsNamed && !SpliterSupport.arrayNamed)
                return fieldOffset("array", false);
            else
                throw new Error(e);
        }
    }

    static<T> Object[] elementsOf(CopyOnWriteArrayList<T> list){
        return (Object[]) unsafe.getObject(list,elementsOffset);
    }

    static<T> ElementSpliter<T> spliteratorOf(CopyOnWriteArrayList<T> list) {
        // ORDERED | IMMUTABLE
        return SpliterSupport.arraySpliterator(elementsOf(list),1040);
    }
}
