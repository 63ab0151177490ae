/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for realm.model.StringPair (see
 * Realm.java). The stand-in reads fields directly.
 */
package io.realm;

public interface realm_model_StringPairRealmProxyInterface {
    String realmGet$first(); String realmGet$second(); void realmSet$first(String first); void realmSet$second(String second);
}
