/*
 * Confirms the removal of a product and passes its id to the listener when the user confirms.
 * Callers set the id, display name and listener, then call show2(). The name only goes into the
 * message, and only the id reaches the callback.
 */
package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;

import ir.sybevio.root.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ProductUninstallDialog extends BaseDialog {
    /**
     * Either value is null if its setter was never called; productName is formatted into the
     * message and productId is passed on unchanged.
     */
    private String productId, productName;

    public ProductUninstallDialog(Context context) {
        super(context);
    }

    public interface UninstallListener {
        void onUninstall(String productId);
    }

    private UninstallListener listener;

    /**
     * Cancel, the back button and taps outside never reach the listener; only the positive button
     * calls it.
     */
    private void onConfirmClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null) {
            listener.onUninstall(productId);
        }
    }

    public void show2() {
        new MaterialDialog.Builder(context)
                .title("حذف محصول")
                .content(context.getString(R.string.products_info_uninstall_dialog_message, productName))
                .positiveText("حذف کن")
                .negativeText(R.string.dialogs_cancel)
                .cancelable(true)
                .icon(new IconDrawable(context, IoniconsIcons.ion_trash_a).actionBarSize())
                .onPositive(this::onConfirmClicked)
                .build()
                .show();
    }

    public ProductUninstallDialog setListener(UninstallListener listener) {
        this.listener = listener;
        return this;
    }

    public ProductUninstallDialog setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public ProductUninstallDialog setProductName(String productName) {
        this.productName = productName;
        return this;
    }
}
