package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.root.R;

import app.model2.Language;

import z0.DialogAction;
import z0.MaterialDialog;

/**
 * Prompt asking to update the dictionary. The update button reports through onInstall, so it
 * shares that callback name with the not-installed prompt.
 */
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
     * Only reports to the listener. With no listener, the click has no effect here.
     */
    private void onUpdateClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onInstall();
    }

    public void showNeedUpdate() {
        builder()
                .K(R.string.dic_need_update_title)
                .f(R.string.dic_need_update)
                .E(R.string.dialogs_update_it)
                .u(R.string.dialogs_no)
                .d(true)
                .o(new IconDrawable(context, FontAwesomeIcons.fa_book).actionBarSize())
                .B(this::onUpdateClicked)
                .b()
                .show();
    }

    public DictionaryUpdateDialog setListener(DictionaryUpdateListener listener) {
        this.listener = listener;
        return this;
    }
}
