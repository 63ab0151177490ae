/*
 * Stand-in for Realm's generated-proxy interface (see io/realm/Realm.java). The stand-in makes no
 * proxies, so no object implements it; models test for it before injecting a proxy's context.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
