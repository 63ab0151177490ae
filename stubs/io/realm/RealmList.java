/*
 * Stand-in for Realm's RealmList (see Realm.java): a plain list until its object is managed; then
 * changes need a write transaction, and an unmanaged object added to it is copied into the Realm.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    final List<E> items = new ArrayList<>();
    transient RealmFile file;
    transient Class<?> type;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, managed(object));
    }

    @Override
    public void add(int location, E object) {
        items.add(location, managed(object));
        if (file != null) file.touch();
    }

    @Override
    public E remove(int location) {
        checkWrite();
        E removed = items.remove(location);
        if (file != null) file.touch();
        return removed;
    }

    public boolean isManaged() {
        return file != null;
    }

    public RealmQuery<E> where() {
        if (file == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        Realm realm = file.anyRealm();
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return new RealmQuery<>(realm, type, () -> new ArrayList<>(items));
    }

    /**
     * Sums an unmanaged list too, unlike Realm, which throws UnsupportedOperationException for
     * aggregates on a RealmList outside managed mode.
     */
    public Number sum(String fieldName) {
        return RealmQuery.sum(items, fieldName);
    }

    private void checkWrite() {
        if (file != null && !file.inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private E managed(E object) {
        checkWrite();
        if (file != null && object instanceof RealmObject && ((RealmObject) object).file != file) {
            boolean update = RealmFile.primaryKey(object.getClass()) != null;
            object = file.copyIn(object, update, new IdentityHashMap<>());
        }
        return object;
    }
}
