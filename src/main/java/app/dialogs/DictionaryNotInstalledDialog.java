package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.root.R;

import z0.DialogAction;
import z0.MaterialDialog;

/**
 * Prompt shown when the dictionary is not installed. Only the install button reports back.
 */
public class DictionaryNotInstalledDialog extends BaseDialog {
    public interface DictionaryNotInstalledListener {
        void onInstall();
    }

    private DictionaryNotInstalledListener listener;

    /**
     * With no listener set, the install button triggers nothing beyond the dialog's own behaviour.
     */
    private void onInstallClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onInstall();
    }

    public void showNotInstalled() {
        builder()
                .K(R.string.dic_not_installed_title)
                .f(R.string.dic_not_installed)
                .E(R.string.dialogs_install_it)
                .u(R.string.dialogs_no)
                .d(true)
                .o(new IconDrawable(context, FontAwesomeIcons.fa_book).actionBarSize())
                .B(this::onInstallClicked)
                .b()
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
