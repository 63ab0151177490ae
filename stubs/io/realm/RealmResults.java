/*
 * Stand-in for Realm's RealmResults (see Realm.java): a live query result, run again whenever its
 * Realm file has changed; iteration goes over a snapshot, as in Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmFile file;
    private Realm realm;
    private final Class<?> clazz;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(Realm realm, Class<?> clazz, Supplier<List<E>> query) {
        this(realm.file, clazz, query);
        this.realm = realm;
    }

    /** Results of a file that has no Realm of their own, such as a @LinkingObjects field. */
    @SuppressWarnings("unchecked")
    RealmResults(RealmFile file, Class<?> clazz, Supplier<? extends List<?>> query) {
        this.file = file;
        this.clazz = clazz;
        this.query = (Supplier<List<E>>) query;
    }

    /** The Realm these results came from, or another open one on their file once it is closed. */
    private Realm realm() {
        if (realm == null || realm.isClosed()) {
            Realm open = file.anyRealm();
            if (open == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
            realm = open;
        }
        return realm;
    }

    synchronized List<E> rows() {
        long now = file.version;
        if (rows == null || version != now) {
            rows = query.get();
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return realm().handOut(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return createSnapshot().iterator();
    }

    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    public RealmQuery<E> where() {
        realm().checkOpen();
        return new RealmQuery<>(realm(), clazz, this::rows);
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        List<E> rows = rows();
        for (E row : rows) realm().handOut(row);
        return new OrderedRealmCollectionSnapshot<>(rows);
    }

    public boolean deleteAllFromRealm() {
        realm().checkInTransaction();
        List<E> rows = rows();
        for (E row : rows) file.delete((RealmObject) row);
        return !rows.isEmpty();
    }

    /** Sets a boolean field of every object in the results. */
    public void setBoolean(String fieldName, boolean value) {
        realm().checkInTransaction();
        for (E row : rows()) {
            Field f = RealmFile.field(row.getClass(), fieldName);
            if (f == null) throw new IllegalArgumentException("Field '" + fieldName + "' could not be found in class '" + row.getClass().getSimpleName() + "'");
            RealmFile.set(row, f, value);
        }
        file.touch();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return file.isOpen();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm().addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        file.removeListener(this, listener);
    }
}
