/*
 * Shared base for the app's dialog wrappers: it keeps the Context that subclasses build their
 * dialogs from, and offers a static builder preset with the title and Persian typefaces.
 */
package app.dialogs;

import android.content.Context;

import app.settings.AppSettings;

import com.afollestad.materialdialogs.MaterialDialog;

abstract public class BaseDialog {
    protected Context context;

    public static MaterialDialog.Builder newStyledBuilder(Context context) {
        return new MaterialDialog.Builder(context)
                .typeface(AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.TITLE),
                  AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN));
    }

    /**
     * Only cancelability is preset here; unlike newStyledBuilder, no typefaces are applied.
     */
    protected MaterialDialog.Builder builder() {
        return new MaterialDialog.Builder(context).cancelable(true);
    }

    BaseDialog(Context context) {
        this.context = context;
    }
}
