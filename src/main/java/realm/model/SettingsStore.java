package realm.model;

import io.realm.Realm;
import io.realm.t0_2;

import ir.sybevio.inside.sharedlibs.settings.SettingsModule;

public class SettingsStore {

    // Seed characters for the settings encryption key.
    private static final char[] EMPTY_CHARS = {};

    /**
     * Encryption key derived from the seed characters.
     */
    private static final byte[] KEY_BYTES = new byte[64];
    static {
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

    public static String getOrStore(final String key, final String data, boolean createUponFailure, Realm realm) {
        if (realm == null)
            return data;
        StringPair cached = realm.K0(StringPair.class)
                .l("name", key)
                .o();

        if(cached == null) {
            if (createUponFailure) {
                realm.b();
                StringPair created = new StringPair();
                created.updateFirst(key);
                created.updateSecond(data);
                realm.r0(created);
                realm.K();
            }
            realm.close();
            return data;
        }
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
        StringPair cached = realm.K0(StringPair.class).l("name", key).o();
        if (cached == null) {
            realm.b();
            StringPair created = new StringPair();
            created.updateFirst(key);
            created.updateSecond(defValue);
            cached = realm.r0(created);
            realm.K();
        }
        return cached;
    }

    /**
     * Opens the encrypted settings realm.
     */
    public static Realm openRealm() {
        return Realm.E0(new t0_2.a_2()
                .k("settings")
                .g(KEY_BYTES)
                .j(new SettingsModule())
                .c(true)
                .b(true)
                .l(1L)
                .d());
    }

    /**
     * remove single or multiple settings records from storage
     * @param keys array of setting names
     */
    public static void removeKeys(String ...keys) {
        Realm realm = openRealm();
        if (realm == null)
            return;
            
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
    
    public static void putSetting(String key, String value, Realm realm) {
        StringPair newSetting = new StringPair();
        newSetting.updateFirst(key);
        newSetting.updateSecond(value);
        realm.b();
        realm.r0(newSetting);
        realm.K();
    }

    /**
     * Deletes the settings records with the given name.
     * @param keyref The setting name as string
     */
    private static void removeKey(final String keyref, Realm realm) {
        realm.A0(new Realm.b_2() {
            @Override
            public void a(Realm realm) {
                realm.K0(StringPair.class)
                        .l("name", keyref)
                        .n()
                        .g();
            }
        });
    }
}
