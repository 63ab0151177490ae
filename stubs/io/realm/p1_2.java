/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for realm.model.NamedCounter (see
 * Realm.java), under the name the models implement. The stand-in reads fields directly.
 */
package io.realm;

public interface p1_2 {
    String a(); void b(String name); int d(); void f(int count);
}
