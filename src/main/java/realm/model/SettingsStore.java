/*
 * Key-value settings storage in an encrypted Realm named settings, where each StringPair holds the
 * key in first and the value in second. openRealm builds the configuration with a 64-byte key that
 * the static block derives once. The overloads without a realm open one and close it afterwards.
 * getOrStore closes even a realm passed to it once past the null check, while findOrCreate and the
 * three-argument putSetting leave closing to the caller.
 */
package realm.model;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import ir.sybevio.inside.sharedlibs.settings.SettingsModule;

public class SettingsStore {

    // Seed characters for the settings encryption key (64); placeholder value.
    private static final char[] EMPTY_CHARS = {
            'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '3',
            '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
            '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
            '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    /**
     * Encryption key derived from the seed characters.
     */
    private static final byte[] KEY_BYTES = new byte[64];
    static {
        // Each key byte mixes the current seed character with the previous one. The first is the
        // character XOR 1, and each later one is the character XOR the previous character plus 1.
        // Then 47 is added and the result is narrowed to a byte.
        char XOR;
        for(int i = 0; i < 64; i++) {
            XOR = (i == 0) ?
                    (char) (EMPTY_CHARS[i] ^ 1) :
                    (char) ((1 + EMPTY_CHARS[i - 1]) ^ EMPTY_CHARS[i]);

            KEY_BYTES[i] = (byte) (47 + XOR);
        }
    };

    public static String getOrStore(final String key, final String data, boolean createUponFailure) {
        Realm realm = openRealm();
        return getOrStore(key, data, createUponFailure, realm);
    }

    /**
     * A null realm returns data with nothing stored. A missing key returns data and stores it only
     * when createUponFailure is set. An existing key returns its stored value even when data
     * differs.
     */
    public static String getOrStore(final String key, final String data, boolean createUponFailure, Realm realm) {
        if (realm == null)
            return data;
        StringPair cached = realm.where(StringPair.class)
                .equalTo("first", key)
                .findFirst();

        if(cached == null) {
            if (createUponFailure) {
                realm.beginTransaction();
                StringPair created = new StringPair();
                created.updateFirst(key);
                created.updateSecond(data);
                realm.copyToRealmOrUpdate(created);
                realm.commitTransaction();
            }
            // The realm is closed on this path too, so callers must not reuse a realm passed to
            // this overload.
            realm.close();
            return data;
        }
        // The value is read before close because a managed Realm object can no longer be read once
        // its realm is closed.
        String ret = cached.getSecondValue();
        realm.close();
        return ret;
    }

    /**
     * find settings list key-value item from storage and create needed item
     *  when not loaded
     */
    public static
    StringPair findOrCreate(final String key, final String defValue, Realm realm) {
        // Unlike getOrStore, this returns the managed pair, so it stays readable only while the
        // caller keeps the realm open.
        StringPair cached = realm.where(StringPair.class).equalTo("first", key).findFirst();
        if (cached == null) {
            realm.beginTransaction();
            StringPair created = new StringPair();
            created.updateFirst(key);
            created.updateSecond(defValue);
            cached = realm.copyToRealmOrUpdate(created);
            realm.commitTransaction();
        }
        return cached;
    }

    /**
     * Opens the encrypted settings realm.
     */
    public static Realm openRealm() {
        // Writes and queries are allowed on the UI thread, so settings calls may run there. Under
        // Realm's migration rules, the schema version must be raised when the settings schema
        // changes.
        return Realm.getInstance(new RealmConfiguration.Builder()
                .name("settings")
                .encryptionKey(KEY_BYTES)
                .modules(new SettingsModule())
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .schemaVersion(1L)
                .build());
    }

    /**
     * remove single or multiple settings records from storage
     * @param keys array of setting names
     */
    public static void removeKeys(String ...keys) {
        Realm realm = openRealm();
        if (realm == null)
            return;
            
        // Each key is deleted in its own transaction through removeKey, and an empty argument list
        // deletes nothing.
        for (String key : keys)
            removeKey(key, realm);
        realm.close();
    }
    
    /**
     * Stores a setting value under the given name.
     * @param key The setting's name
     * @param value The value as string
     *
     * */
    public static void putSetting(String key, String value) {
        Realm realm = openRealm();
        if (realm == null)
            return;
        SettingsStore.putSetting(key, value, realm);
        realm.close();
    }
    
    /**
     * copyToRealmOrUpdate overwrites an existing pair with the same primary key, so repeated puts
     * keep one record per key.
     */
    public static void putSetting(String key, String value, Realm realm) {
        StringPair newSetting = new StringPair();
        newSetting.updateFirst(key);
        newSetting.updateSecond(value);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(newSetting);
        realm.commitTransaction();
    }

    /**
     * Deletes the settings records with the given name.
     * @param keyref The setting name as string
     */
    private static void removeKey(final String keyref, Realm realm) {
        // executeTransaction commits the deletion, or cancels it if the block throws. Because
        // first is the primary key, at most one record matches.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(StringPair.class)
                        .equalTo("first", keyref)
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
    }
}
