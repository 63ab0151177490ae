package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.root.R;

import java.util.List;

import app.settings.AppSettings;
import app.ui.builder.DeckListQuery;
import app.util.AppContext;
import app.util.StringUtils;

import z0.DialogAction;
import z0.GravityEnum;
import z0.MaterialDialog;

/**
 * Dialogs and snackbars for adding words to Leitner boxes. Set words, position and listener before
 * calling the show methods.
 */
public class LeitnerDialogs extends BaseDialog {
    private int position;
    private LeitnerListener listener;

    public interface LeitnerListener {
        void onWordChosen(DeckListQuery.Deck deck);

        void onDone();
    }

    List<DeckListQuery.Deck> words = null;
    /**
     * Both typefaces are read once, when the object is built. A font change made later does not
     * reach dialogs shown by this instance.
     */
    private Typeface persianTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);
    private Typeface titleTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.TITLE);

    public LeitnerDialogs(Context _context) {
        super(_context);
    }

    private static boolean consumeClick(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    /**
     * Opens the Leitner app by its package name.
     */
    private void openLeitnerApp(MaterialDialog ignore1, DialogAction ignore2) {
        AppContext.openApp(context, "ir.sybevio.leitner");
    }

    /**
     * Reads the index from the dialog and looks it up in the same words list that was handed to
     * the dialog. The list must not be replaced or reordered while the dialog is open. A negative
     * index, or no listener, means no callback.
     */
    private void onWordSelected(MaterialDialog sender, DialogAction ignore) {
        if (listener != null) {
            int selectedIndex = sender.k();
            if (selectedIndex >= 0)
                listener.onWordChosen(words.get(selectedIndex));
        }
    }

    /**
     * The install button only reports onDone. With no listener set, the click does nothing here.
     */
    private void onInstallClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onDone();
    }

    /**
     * The words list must be set first, because it becomes the dialog's item list and is indexed
     * on selection. Position is formatted with StringUtils.formatNumber before it goes into the
     * content text.
     */
    public void showAddToLeitnerDialog() {
        builder().K(R.string.dialogs_title_add_to_leitner)
                .h(R.string.dialogs_content_add_to_leitner, StringUtils.formatNumber(position))
                .E(R.string.dialogs_ok)
                .u(R.string.dialogs_cancel)
                .d(true)
                .o(new IconDrawable(context, FontAwesomeIcons.fa_inbox).actionBarSize())
                .B(this::onWordSelected)
                .q(words)
                .t(GravityEnum.END)
                .s(
                        -1,
                        LeitnerDialogs::consumeClick)
                .N(titleTypeface, persianTypeface)
                .b()
                .show();
    }

    /**
     * A total of exactly 1 uses the singular string. Every other value, including 0, uses the
     * plural string. For example, 1 gives the "added_1" text and 5 gives the "added_n" text.
     */
    public void showAddedSnackbar(int total, View coordinatorLayoutRoot) {
        String persian_total = StringUtils.formatNumber(total);
        SnackbarHelper.makeStyledSnackbar(coordinatorLayoutRoot,
                total == 1 ?
                        context.getString(R.string.dialogs_leitner_added_1, persian_total) :
                        context.getString(R.string.dialogs_leitner_added_n, persian_total),
                Snackbar.LENGTH_SHORT).S();
    }

    public void showInstallPrompt() {
        new MaterialDialog.Builder(context)
                .L("لایتنر")
                .i("هیچ جعبه ای در نرم افزار لایتنر ساخته نشده است. آیا میخواهید نرم افزار را اجرا کنید و جعبه بسازید؟")
                .E(R.string.dialogs_yes)
                .u(R.string.dialogs_no)
                .j(GravityEnum.END)
                .d(true)
                .B(this::openLeitnerApp)
                .N(titleTypeface, persianTypeface)
                .b()
                .show();
    }

    public void showNotInstalledDialog() {
        new MaterialDialog.Builder(context)
                .K(R.string.leitner_not_installed_title)
                .f(R.string.leitner_not_installed)
                .E(R.string.dialogs_install_it)
                .u(R.string.dialogs_no)
                .d(true)
                .o(new IconDrawable(context, FontAwesomeIcons.fa_inbox).actionBarSize())
                .B(this::onInstallClicked)
                .N(titleTypeface, persianTypeface)
                .b()
                .show();
    }

    public void showNothingSelectedSnackbar(View coordinatorLayoutRoot) {
        SnackbarHelper.makeStyledSnackbar(coordinatorLayoutRoot,
                context.getString(R.string.dialogs_leitner_nothing_selected),
                Snackbar.LENGTH_SHORT).S();
    }

    public LeitnerDialogs setPosition(int position) {
        this.position = position;
        return this;
    }

    public LeitnerDialogs setWords(List<DeckListQuery.Deck> words) {
        this.words = words;
        return this;
    }

    public LeitnerDialogs setListener(LeitnerListener listener) {
        this.listener = listener;
        return this;
    }
}
