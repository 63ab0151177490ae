/*
 * Asks whether to install the missing dictionary and calls the listener's onInstall only when the
 * positive button is pressed; the negative button and cancel just close the dialog. Callers may
 * set a listener, then call showNotInstalled().
 */
package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.root.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DictionaryNotInstalledDialog extends BaseDialog {
    public interface DictionaryNotInstalledListener {
        void onInstall();
    }

    private DictionaryNotInstalledListener listener;

    /**
     * With no listener set, the install button does nothing beyond the dialog's own button
     * handling.
     */
    private void onInstallClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onInstall();
    }

    /**
     * Each call builds and shows a new dialog instance.
     */
    public void showNotInstalled() {
        builder()
                .title(R.string.dic_not_installed_title)
                .content(R.string.dic_not_installed)
                .positiveText(R.string.dialogs_install_it)
                .negativeText(R.string.dialogs_no)
                .cancelable(true)
                .icon(new IconDrawable(context, FontAwesomeIcons.fa_book).actionBarSize())
                .onPositive(this::onInstallClicked)
                .build()
                .show();
    }

    public DictionaryNotInstalledDialog(Context _context) {
        super(_context);
    }

    public DictionaryNotInstalledDialog setListener(DictionaryNotInstalledListener listener) {
        this.listener = listener;
        return this;
    }
}
