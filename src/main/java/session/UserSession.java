package session;

import io.realm.Realm;

import realm.model.SettingsStore;
import realm.model.StringPair;

/**
 * The settings and shared realms that the main screen keeps open while it shows the catalogue.
 */
public class UserSession {
    private final Realm settingsRealm;
    private final Realm sharedRealm;

    public UserSession(Realm settingsRealm, Realm sharedRealm) {
        this.settingsRealm = settingsRealm;
        this.sharedRealm = sharedRealm;
    }

    /**
     * The catalogue's language setting, an English language name; empty (the default) for all.
     */
    public StringPair getLanguage() {
        return SettingsStore.findOrCreate("language", "", settingsRealm);
    }

    public void close() {
        settingsRealm.close();
        sharedRealm.close();
    }
}
