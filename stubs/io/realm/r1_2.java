/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for realm.model.StringPair (see
 * Realm.java), under the name the models implement. The stand-in reads fields directly.
 */
package io.realm;

public interface r1_2 {
    String H0(); String M0(); void g0(String first); void h0(String second);
}
