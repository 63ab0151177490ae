/*
 * newInstance stores the preference key and the script in the arguments. onPrepareDialogBuilder
 * builds a single-choice list of identical sample rows, each sized and styled in getView, with the
 * stored level checked. A tap records the row, reports a positive click and dismisses.
 * onDialogClosed then turns the row back into a level and writes it as a decimal string if the
 * change listener allows.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.settings.AppSettings;
import app.util.StringUtils;
import ir.sybevio.root.R;
import ui.typeface.FontManager;

/**
 * The text size choice: one row per size level (1 to 5, AppSettings.FontSizes), each showing a
 * sample in that size and in the given script's font. A tap stores the level in the preference and
 * closes the dialog.
 */
public class FontSizePreferenceDialog extends PreferenceDialogFragmentCompat {

    private static final String ARG_LANGUAGE = "language";
    /**
     * Row i stands for level i + 1, so this count sets how many levels can be picked.
     */
    private static final int LEVELS = 5;

    /**
     * Stays -1 when the dialog closes without a tap (back key, outside touch), and onDialogClosed
     * then writes nothing.
     */
    private int clickedIndex = -1;

    public static FontSizePreferenceDialog newInstance(String key, String language) {
        FontSizePreferenceDialog dialog = new FontSizePreferenceDialog();
        Bundle args = new Bundle(2);
        args.putString(ARG_KEY, key);
        args.putString(ARG_LANGUAGE, language);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Any other value, null included, gets the Persian role.
     */
    private static AppSettings.FontRole roleFor(String language) {
        if ("english".equals(language)) {
            return AppSettings.FontRole.ENGLISH;
        } else if ("arabic".equals(language)) {
            return AppSettings.FontRole.ARABIC;
        }
        return AppSettings.FontRole.PERSIAN;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        FontManager fontManager = AppSettings.FontSizes.getFontManager();
        AppSettings.FontRole role = roleFor(requireArguments().getString(ARG_LANGUAGE));
        String sample = getString(R.string.settings_typeface_size_text);
        // Every row holds the same text; getView makes them differ only in size and typeface.
        String[] rows = new String[LEVELS];
        for (int i = 0; i < LEVELS; i++) {
            rows[i] = sample;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.select_dialog_singlechoice, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The level's size is applied as raw pixels, not scaled sp; row 0 shows level 1.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.FontSizes.getFontSizeForLevel(position + 1));
                // Without a font manager the row keeps its default typeface but still gets its
                // size.
                if (fontManager != null) {
                    view.setTypeface(fontManager.getTypeface(role));
                }
                return view;
            }
        };
        ListPreference preference = (ListPreference) getPreference();
        // The stored value wins when it parses as an int; an unparsable one keeps the resource
        // default. A stored "3" checks row 2.
        int current = getResources().getInteger(R.integer.default_font_size);
        if (preference.getValue() != null) {
            current = StringUtils.parseIntOrDefault(preference.getValue(), current);
        }
        builder.setSingleChoiceItems(adapter, current - 1, (dialog, which) -> {
            clickedIndex = which;
            // Passing BUTTON_POSITIVE to the base class before dismissing makes the dismissal
            // count as positive, so onDialogClosed(true) saves; a bare dismiss would be taken as a
            // cancel.
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        });
        // A null button text leaves the dialog without a positive button, since a tap already
        // confirms the choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && clickedIndex >= 0) {
            // Row index back to level: row 2 is stored as "3".
            String value = String.valueOf(clickedIndex + 1);
            ListPreference preference = (ListPreference) getPreference();
            // The preference's change listener may reject the value; only an accepted one is
            // stored.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
