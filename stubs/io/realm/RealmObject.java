/*
 * Stand-in for Realm's RealmObject (see Realm.java). A model extends it with plain fields, which
 * the stand-in reads and writes by reflection; an object handed out by a Realm is managed.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient RealmFile file;
    transient Realm realm;
    transient boolean removed;

    public final boolean isManaged() {
        return file != null;
    }

    /** An unmanaged object is always valid; a managed one until it is deleted or its Realm file is closed. */
    public final boolean isValid() {
        return file == null || (!removed && file.isOpen());
    }

    public Realm getRealm() {
        if (file == null) return null;
        if (!isValid()) throw new IllegalStateException("the object was deleted or its Realm was closed");
        if (realm == null || realm.isClosed()) realm = file.anyRealm();
        return realm;
    }

    public final void deleteFromRealm() {
        if (file == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (!isValid()) throw new IllegalStateException("the object was deleted or its Realm was closed");
        getRealm().checkInTransaction();
        file.delete(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (file == null) throw new IllegalArgumentException("Only managed objects can have change listeners.");
        getRealm().addListener((E) this, listener);
    }

    public final void removeChangeListener(RealmChangeListener<?> listener) {
        if (file != null) file.removeListener(this, listener);
    }
}
