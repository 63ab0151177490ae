/*
 * Creates a Snackbar and restyles its message view to fill the full width, use the Persian
 * typeface and align to the view's end. The caller still has to call show().
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.R;

import app.settings.AppSettings;

public class SnackbarHelper {
    public static Snackbar makeStyledSnackbar(View snackRoot, CharSequence message, int length) {
        Snackbar snackbar = Snackbar.make(snackRoot, message, length);
        // Any failure while restyling, such as a missing text view or a different layout params
        // type, is swallowed and the unstyled snackbar is returned.
        try {
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            tv.setLayoutParams(params);
            tv.setTypeface(AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN));
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } catch (Exception ignore) { }

        return snackbar;
    }
}
