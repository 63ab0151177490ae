/*
 * Tells the user that a dictionary needs an update and calls the listener's onInstall when the
 * positive button is pressed. Callers create it with a Language, may set a listener, then call
 * showNeedUpdate(). The negative button and cancel only close the dialog.
 */
package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.root.R;

import app.model2.Language;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DictionaryUpdateDialog extends BaseDialog {
    public interface DictionaryUpdateListener {
        void onInstall();
    }

    private Language updater;
    private DictionaryUpdateListener listener;

    public DictionaryUpdateDialog(Context context, Language updater) {
        super(context);
        this.updater = updater;
    }

    /**
     * The update action reuses the onInstall callback; with a null listener the button does
     * nothing more.
     */
    private void onUpdateClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onInstall();
    }

    /**
     * Builds a fresh dialog on every call, with cancelable set on it explicitly.
     */
    public void showNeedUpdate() {
        builder()
                .title(R.string.dic_need_update_title)
                .content(R.string.dic_need_update)
                .positiveText(R.string.dialogs_update_it)
                .negativeText(R.string.dialogs_no)
                .cancelable(true)
                .icon(new IconDrawable(context, FontAwesomeIcons.fa_book).actionBarSize())
                .onPositive(this::onUpdateClicked)
                .build()
                .show();
    }

    public DictionaryUpdateDialog setListener(DictionaryUpdateListener listener) {
        this.listener = listener;
        return this;
    }
}
