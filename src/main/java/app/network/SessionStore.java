/*
 * Reads and writes the logged-in user, session id and avatar in SettingsStore, and derives a daily
 * hash from them. isLoggedIn only checks that a session id exists, while saveSession and
 * clearSession write or remove both keys together. logout also removes downloaded bundle files and
 * marks products unavailable.
 */
package app.network;

import java.util.Calendar;
import java.util.TimeZone;

import action.BundlePaths;
import app.model2.Product;
import app.util.AppContext;
import app.util.StringUtils;

import ir.sybevio.inside.sharedlibs.resources.FileUtils;
import ir.sybevio.root.products.Products;

import realm.model.SettingsStore;

public class SessionStore {
    /**
     * Returns an empty string unless both user and session are non-empty. The UTC year and day of
     * year are concatenated unpadded in front of user and session before hashing, so the hash
     * changes each UTC day.
     */
    public String getSessionHash() {
        String result = "";
        String user = getUser();
        String session = getSessionId();
        if (StringUtils.isNotEmpty(user)) {
            if (StringUtils.isNotEmpty(session)) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                result = String.valueOf(calendar.get(Calendar.YEAR)) + String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)) + user + session;
                result = FileHasher.hash(result);
            }
        }
        return result;
    }

    public String getSessionId() {
        return SettingsStore.getOrStore("session_id", null, false);
    }

    /**
     * Empty stored values come back as null rather than an empty string.
     */
    public String getAvatar() {
        String result = SettingsStore.getOrStore("avatar", "m1", true);
        if (!StringUtils.isNotEmpty(result)) {
            result = null;
        }
        return result;
    }

    public String getUser() {
        String result = SettingsStore.getOrStore("user", null, false);
        result = StringUtils.isNotEmpty(result) ? result : null;
        return result;
    }

    /**
     * Toggles the letter between 'f' and 'm' ((char) 102 and 109) and steps the digit, wrapping
     * after 6 back to 1. Example: "m1" becomes "f2", and "f6" becomes "m1". Values not exactly two
     * characters long are left unchanged.
     */
    public void advanceAvatar() {
        String value = getAvatar();
        if (!StringUtils.isEmpty(value)) {
            if (value.length() == 2) {
                char first = value.charAt(0);
                int step = first == 'f' ? 109 : 102;
                int c = Character.getNumericValue(value.charAt(1));
                c++;
                c = c <= 6 ? c : 1;
                setAvatar((char) step + String.valueOf(c));
            }
        }
    }

    public void setAvatar(String symbol) {
        SettingsStore.putSetting("avatar", symbol);
    }

    public boolean isLoggedIn() {
        String session = getSessionId();
        return StringUtils.isNotEmpty(session);
    }
    public void saveSession(String user, String session) {
        SettingsStore.putSetting("session_id",session);
        SettingsStore.putSetting("user",user);
    }

    public void clearSession() {
        SettingsStore.removeKeys("session_id","user");
    }

    /**
     * Clears the session and deletes the downloaded products' files, in both locations the product
     * page's uninstall cleans; the store then shows them as not downloaded.
     */
    public void logout() {
        clearSession();
        FileUtils.deleteDirectoryContents(AppContext.findInternalFile(BundlePaths.BUNDLES_DIR), true);
        FileUtils.deleteDirectoryContents(AppContext.findFileInLocation(BundlePaths.BUNDLES_DIR, 1), true);
        Products products = Products.getInstance();
        // Without a product registry the files and session are already gone; only the availability
        // flags are skipped.
        if (products == null) return;
        for (Product product : products.items()) products.setAvailable(product, false);
        products.close();
    }

}
