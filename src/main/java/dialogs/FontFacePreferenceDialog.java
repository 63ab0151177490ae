package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import ui.typeface.FontAdapter;
import ui.typeface.FontFile;

/**
 * The font choice for one script ("persian", "english" or "arabic"): FontAdapter's rows, each in
 * its own face with the current one checked. A tap stores the font's file name in the preference
 * and closes the dialog.
 */
public class FontFacePreferenceDialog extends PreferenceDialogFragmentCompat {

    private static final String ARG_LANGUAGE = "language";

    private FontAdapter adapter;
    private int clickedIndex = -1;

    public static FontFacePreferenceDialog newInstance(String key, String language) {
        FontFacePreferenceDialog dialog = new FontFacePreferenceDialog();
        Bundle args = new Bundle(2);
        args.putString(ARG_KEY, key);
        args.putString(ARG_LANGUAGE, language);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        adapter = new FontAdapter(requireArguments().getString(ARG_LANGUAGE));
        builder.setAdapter(adapter, (dialog, which) -> {
            clickedIndex = which;
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        });
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && clickedIndex >= 0) {
            String value = ((FontFile) adapter.getItem(clickedIndex)).getFileName();
            ListPreference preference = (ListPreference) getPreference();
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
