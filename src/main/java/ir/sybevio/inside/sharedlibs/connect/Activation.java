/*
 * Works on the app's settings Realm and on downloaded bundle directories. Instances come from
 * create(context). The three Realm methods open the store through SettingsStore.openRealm, return
 * null or false if opening throws or yields null, and close the Realm before returning.
 * applyPendingUpdates promotes staged update files in internal storage and then in external
 * storage.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.util.Log;

import app.util.AppContext;
import app.util.StringUtils;
import io.realm.Realm;
import io.realm.RealmResults;
import realm.model.LegacyConfig;
import realm.model.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activation {
	/**
	 * A relative directory name with a trailing separator, resolved under each storage root.
	 */
	public static final String bundlesDir = "bundles" + File.separator;

	private static final String encodedKey = getEncodedKey();
	private Context context;

	private Activation(Context context) {
		this.context = context;

	}

	/**
	 * Scans every subdirectory of root/bundles and renames each "update.X" file to "X" in the same
	 * subdirectory. For example, bundles/a/update.data.zip replaces bundles/a/data.zip. Entries at
	 * the bundles level that are not directories are skipped, and rename failures are only logged.
	 */
	private void applyUpdatesIn(File root) {
		if (root == null)
			return;
		File dir = new File(root, bundlesDir);
		if (!dir.exists())
			return;
		for (File subdir : dir.listFiles()) {
			if (!subdir.isDirectory())
				continue;
			for (File file : subdir.listFiles()) {
				String updatePrefix = "update.";
				String name = file.getName();
				// The length check comes before the prefix check, so zero-length files are deleted
				// whatever their name.
				if (file.length() == 0) {
					file.delete();
					continue;
				}
				if (!name.startsWith(updatePrefix))
					continue;
				File dest = new File(subdir, name.substring(updatePrefix.length()));
				// An existing destination is deleted first so the rename targets a free name. If
				// that deletion fails, the rename is still attempted.
				if (dest.exists() && !dest.delete()) {
					Log.v("Activation", "can't delete" + dest.getAbsolutePath());
				}
				if (!file.renameTo(dest)) {
					Log.v("Activation", "can't move " + file.getAbsolutePath() + " to " + dest.getAbsolutePath());
				} else {
					Log.v("Activation", "moved " + file.getAbsolutePath() + " to " + dest.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Keeps each LegacyConfig whose label text passes StringUtils.isValid and collects its title
	 * text. Returns an empty list when none match, or null when the Realm cannot be opened.
	 */
	public List<String> getValidNames() {
		Realm r = null;
		try {
			r = SettingsStore.openRealm();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (r == null)
			return null;
		RealmResults<LegacyConfig> cfgList = r.where(LegacyConfig.class).findAll();
		List<String> nameList = new ArrayList<>();
		for (LegacyConfig cfg : cfgList) {
			if (StringUtils.isValid(cfg.getLabelText()))
				nameList.add(cfg.getTitleText());
		}
		r.close();
		return nameList;
	}

	/**
	 * Stops at the first config with a valid label. The Realm is closed on both return paths.
	 */
	public boolean hasValidBundle() {
		Realm r = null;
		try {
			r = SettingsStore.openRealm();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (r == null)
			return false;
		RealmResults<LegacyConfig> cfgList = r.where(LegacyConfig.class).findAll();
		for (LegacyConfig cfg : cfgList) {
			if (StringUtils.isValid(cfg.getLabelText())) {
				r.close();
				return true;
			}
		}
		r.close();
		return false;
	}

	/**
	 * Writes the manifest through its own saveToRealm and returns the same object. Returns null
	 * without writing if the Realm is unavailable.
	 */
	public ContentManifest populate(ContentManifest cm) {
		Realm r = null;
		try {
			r = SettingsStore.openRealm();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (r == null)
			return null;

		cm.saveToRealm(r);
		r.close();
		return cm;
	}

	/**
	 * Each root has its own try, so a failure on internal storage does not skip external storage.
	 */
	public void applyPendingUpdates() {
		try {
			File root = AppContext.getInternalDir();
			applyUpdatesIn(root);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File root = AppContext.getExternalDir();
			applyUpdatesIn(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Activation create(Context context) {
		return new Activation(context);
	}

	private static String getEncodedKey() {
		return "653i4tR1ScxGfEh3r2bYXE1Y1Cx1F0mip62oF9UAcfSB0FjamyHLg65SC66IbSjb";
	}

	public static class SettingsDatabaseError extends Exception {

	}
}
