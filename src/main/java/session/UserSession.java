package session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.network.SessionStore;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import realm.model.SettingsStore;
import realm.model.StringPair;

/**
 * The settings and shared realms that the main screen and the user panel keep open: the
 * catalogue's language, and the user's address and login state as stored by SessionStore.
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

    private MutableLiveData<StringPair> loginResource;
    private MutableLiveData<Boolean> loginState;

    /**
     * The stored user address ("user"): set at registration, before the password is confirmed,
     * and again at login. It follows every change to the settings.
     */
    public LiveData<StringPair> loginResource() {
        if (loginResource == null) {
            StringPair user = SettingsStore.findOrCreate("user", "", settingsRealm);
            loginResource = new MutableLiveData<>(user);
            loginState = new MutableLiveData<>(new SessionStore().isLoggedIn());
            user.addChangeListener((RealmChangeListener<StringPair>) pair -> {
                loginResource.setValue(pair);
                loginState.setValue(new SessionStore().isLoggedIn());
            });
        }
        return loginResource;
    }

    /**
     * Whether a session is stored (SessionStore.isLoggedIn), following the settings' changes.
     */
    public LiveData<Boolean> getLoginState() {
        loginResource();
        return loginState;
    }

    /**
     * The address saved by a registration that has not logged in yet, or the logged-in user's.
     */
    public String getToken() {
        StringPair user = loginResource().getValue();
        return user != null && user.isValid() ? user.getSecondValue() : null;
    }

    public void saveUsername(String username) {
        SettingsStore.putSetting("user", username, settingsRealm);
    }

    public void close() {
        settingsRealm.close();
        sharedRealm.close();
    }
}
