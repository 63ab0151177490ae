/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for storage.filepack.FileRecord (see
 * Realm.java). The stand-in reads fields directly.
 */
package io.realm;

public interface storage_filepack_FileRecordRealmProxyInterface {
    String realmGet$filename(); void realmSet$filename(String filename); String realmGet$path(); void realmSet$path(String path);
    long realmGet$start(); void realmSet$start(long start); long realmGet$length(); void realmSet$length(long length);
}
