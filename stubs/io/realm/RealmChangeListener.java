/*
 * Stand-in for Realm's RealmChangeListener (see Realm.java): called, on the thread that added it,
 * after each commit to the listened object's Realm file.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
