/*
 * Shows a contact dialog from a custom layout with two buttons, and passes each button press on to
 * an optional ContactListener after closing the dialog. Callers construct it, may set the
 * listener, then call show(). The click handlers are wired to views found in the built dialog, so
 * the layout must contain both button ids.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

import ir.sybevio.root.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class ContactDialog extends BaseDialog {
    ContactListener listener;

    /**
     * Dismisses before notifying, so the dialog is already closing when onTelegram runs; with a
     * null listener the press only closes it.
     */
    private void onTelegramClicked(MaterialDialog dialog, View view) {
        dialog.dismiss();
        if (listener != null)
            listener.onTelegram();
    }

    private void onChatClicked(MaterialDialog dialog, View view) {
        dialog.dismiss();
        if (listener != null)
            listener.onChat();
    }

    public void show() {
        MaterialDialog dialog = builder()
                .title("ارتباط با ما")
                .customView(R.layout.dialog_contact_us, true)
                .positiveText(R.string.dialogs_close)
                .icon(new IconDrawable(context, MaterialCommunityIcons.mdi_contact_mail).actionBarSize())
                .theme(Theme.LIGHT)
                .build();

        // The views are looked up after build() so the custom layout is already inflated; the cast
        // assumes each id names a Button.
        Button telegramButton = (Button) dialog.findViewById(R.id.dialog_contact_telegram);
        telegramButton.setOnClickListener(v -> onTelegramClicked(dialog, v));
        Button chatButton = (Button) dialog.findViewById(R.id.dialog_contact_chat);
        chatButton.setOnClickListener(v -> onChatClicked(dialog, v));

        dialog.show();
    }

    public ContactDialog(Context _context) {
        super(_context);
    }

    public ContactDialog setListener(ContactListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ContactListener {
        void onTelegram();

        void onChat();
    }
}
