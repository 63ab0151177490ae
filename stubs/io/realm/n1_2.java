/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for storage.filepack.FileRecord (see
 * Realm.java), under the name the models implement. The stand-in reads fields directly.
 */
package io.realm;

public interface n1_2 {
    String a(); void b(String filename); String w(); void h(String path);
    long B0(); void B(long start); long R(); void L0(long length);
}
