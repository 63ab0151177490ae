/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for realm.model.NamedCounter (see
 * Realm.java). The stand-in reads fields directly.
 */
package io.realm;

public interface realm_model_NamedCounterRealmProxyInterface {
    String realmGet$name(); void realmSet$name(String name); int realmGet$count(); void realmSet$count(int count);
}
