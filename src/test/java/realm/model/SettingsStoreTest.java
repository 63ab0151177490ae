/*
 * Checks SettingsStore's static key-value helpers, which keep StringPair rows in a Realm keyed by
 * their first field.
 */
package realm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void storedValueIsReadBackAfterTheRealmWasClosed() {
        // getOrStore closes the realm it opens, so the second call reads the file again.
        assertEquals("m1", SettingsStore.getOrStore("avatar", "m1", true));
        assertEquals("m1", SettingsStore.getOrStore("avatar", "f2", false));
    }

    @Test
    public void putSettingReplacesAndRemoveKeysDeletes() {
        SettingsStore.putSetting("user", "a@b.c");
        SettingsStore.putSetting("user", "d@e.f");
        assertEquals("d@e.f", SettingsStore.getOrStore("user", null, false));

        Realm realm = SettingsStore.openRealm();
        // Two puts under the same key leave exactly one row, so the second replaced the first.
        assertEquals(1, realm.where(StringPair.class).equalTo("first", "user").findAll().size());
        realm.close();

        SettingsStore.removeKeys("user");
        assertNull(SettingsStore.getOrStore("user", null, false));
    }
}
