/*
 * Stand-in for Realm's RealmModel marker interface (see Realm.java).
 */
package io.realm;

public interface RealmModel {
}
