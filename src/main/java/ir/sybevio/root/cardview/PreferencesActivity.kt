/*
 * Hosts the font settings screen. The activity forces a right-to-left layout, places a preference
 * fragment in the settings container and enables the up button. The fragment loads its preferences
 * from an XML resource into the shared preferences file named settings. It also intercepts dialog
 * requests, so the list preferences for font size and for the Persian, Latin and Arabic typefaces
 * open custom dialogs instead of the stock list dialog.
 */
package ir.sybevio.root.cardview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceDialogFragmentCompat
import app.settings.AppSettings
import dialogs.FontFacePreferenceDialog
import dialogs.FontSizePreferenceDialog
import ir.sybevio.root.R

class PreferencesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set on the window's decor view, so every view on the screen inherits the mirrored
        // direction, including the fragment added below.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A chosen face applies at once, and the face list shows it checked.
        AppSettings.FontSizes.getFontManager().observePreferences(this, null)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Must be set before the resource is inflated, so that the preferences read and write
            // the settings file and not the default one.
            preferenceManager?.sharedPreferencesName = "settings"

            setPreferencesFromResource(R.xml.font_preferences, rootKey)
        }

        override fun onDisplayPreferenceDialog(preference: Preference) {
            // Try if the preference is one of our custom Preferences
            var dialogFragment: PreferenceDialogFragmentCompat? = null

            // If a dialog with the fragment's standard tag is already showing, a repeated tap
            // returns here instead of stacking a second dialog.
            if (parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null)
                return

            if (preference is ListPreference) {
                if (preference.key == getString(R.string.typeface_size))
                    // Keys are matched against string resources. The size dialog and the Persian
                    // face dialog both get "persian", while the Latin key maps to "english" and
                    // the Arabic key to "arabic".
                    dialogFragment = FontSizePreferenceDialog.newInstance(preference.key, "persian")

                else if (preference.key == getString(R.string.typeface_persian)) {
                    dialogFragment = FontFacePreferenceDialog.newInstance(preference.key, "persian")

                } else if (preference.key == getString(R.string.typeface_latin)) {
                    dialogFragment = FontFacePreferenceDialog.newInstance(preference.key, "english")

                } else if (preference.key == getString(R.string.typeface_arabic)) {
                    dialogFragment = FontFacePreferenceDialog.newInstance(preference.key, "arabic")
                }
            }

            if (dialogFragment != null) {
                // The target fragment is how a preference dialog finds its preference. Other
                // ListPreference keys, and other preference types, fall through to the default
                // dialog.
                dialogFragment.setTargetFragment(this, 0)
                dialogFragment.show(parentFragmentManager, "androidx.preference.PreferenceFragment.DIALOG")
            } else {
                // Didn't find a dialog to display, try the super implementation
                super.onDisplayPreferenceDialog(preference)
            }
        }


    }
}
