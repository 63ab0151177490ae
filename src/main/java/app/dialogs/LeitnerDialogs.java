/*
 * Groups the dialogs and snackbars used when adding words to decks: a single-choice deck picker, a
 * count snackbar, prompts to launch or install the deck app, and a nothing-selected notice.
 * Callers set the position, deck list and listener through the chained setters before calling a
 * show method. The picker uses the deck list both to render its items and to map the chosen index
 * back to a deck. Listener callbacks fire only from positive buttons.
 */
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class LeitnerDialogs extends BaseDialog {
    /**
     * Shown as a formatted number inside the add dialog's content text.
     */
    private int position;
    private LeitnerListener listener;

    public interface LeitnerListener {
        void onWordChosen(DeckListQuery.Deck deck);

        void onDone();
    }

    /**
     * Must be set before showAddToLeitnerDialog; its order defines the indices that
     * getSelectedIndex returns.
     */
    List<DeckListQuery.Deck> words = null;
    /**
     * Read once when the object is constructed, so font changes made later do not reach this
     * instance.
     */
    private Typeface persianTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);
    private Typeface titleTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.TITLE);

    public LeitnerDialogs(Context _context) {
        super(_context);
    }

    /**
     * Returning true lets the radio selection change on each tap without closing the dialog; the
     * choice is read later, when the positive button is pressed.
     */
    private static boolean consumeClick(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    private void openLeitnerApp(MaterialDialog ignore1, DialogAction ignore2) {
        AppContext.openApp(context, "ir.sybevio.leitner");
    }

    private void onWordSelected(MaterialDialog sender, DialogAction ignore) {
        if (listener != null) {
            // The picker starts with no preselection (-1), so a confirm without a choice gives -1
            // and nothing is reported.
            int selectedIndex = sender.getSelectedIndex();
            if (selectedIndex >= 0)
                listener.onWordChosen(words.get(selectedIndex));
        }
    }

    /**
     * Reports onDone when the user agrees to install; what installing means is left to the
     * listener.
     */
    private void onInstallClicked(MaterialDialog ignore1, DialogAction ignore2) {
        if (listener != null)
            listener.onDone();
    }

    public void showAddToLeitnerDialog() {
        builder().title(R.string.dialogs_title_add_to_leitner)
                .content(R.string.dialogs_content_add_to_leitner, StringUtils.formatNumber(position))
                .positiveText(R.string.dialogs_ok)
                .negativeText(R.string.dialogs_cancel)
                .cancelable(true)
                .icon(new IconDrawable(context, FontAwesomeIcons.fa_inbox).actionBarSize())
                .onPositive(this::onWordSelected)
                .items(words)
                .itemsGravity(GravityEnum.END)
                .itemsCallbackSingleChoice(
                        -1,
                        LeitnerDialogs::consumeClick)
                .typeface(titleTypeface, persianTypeface)
                .build()
                .show();
    }

    /**
     * total == 1 picks the singular string; any other count, including 0, uses the plural one.
     * Both get the number as formatted by StringUtils.
     */
    public void showAddedSnackbar(int total, View coordinatorLayoutRoot) {
        String persian_total = StringUtils.formatNumber(total);
        SnackbarHelper.makeStyledSnackbar(coordinatorLayoutRoot,
                total == 1 ?
                        context.getString(R.string.dialogs_leitner_added_1, persian_total) :
                        context.getString(R.string.dialogs_leitner_added_n, persian_total),
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Built from a plain MaterialDialog.Builder rather than builder(), so it sets cancelable
     * itself; the content is aligned to the end to suit the right-to-left text.
     */
    public void showInstallPrompt() {
        new MaterialDialog.Builder(context)
                .title("لایتنر")
                .content("هیچ جعبه ای در نرم افزار لایتنر ساخته نشده است. آیا میخواهید نرم افزار را اجرا کنید و جعبه بسازید؟")
                .positiveText(R.string.dialogs_yes)
                .negativeText(R.string.dialogs_no)
                .contentGravity(GravityEnum.END)
                .cancelable(true)
                .onPositive(this::openLeitnerApp)
                .typeface(titleTypeface, persianTypeface)
                .build()
                .show();
    }

    public void showNotInstalledDialog() {
        new MaterialDialog.Builder(context)
                .title(R.string.leitner_not_installed_title)
                .content(R.string.leitner_not_installed)
                .positiveText(R.string.dialogs_install_it)
                .negativeText(R.string.dialogs_no)
                .cancelable(true)
                .icon(new IconDrawable(context, FontAwesomeIcons.fa_inbox).actionBarSize())
                .onPositive(this::onInstallClicked)
                .typeface(titleTypeface, persianTypeface)
                .build()
                .show();
    }

    public void showNothingSelectedSnackbar(View coordinatorLayoutRoot) {
        SnackbarHelper.makeStyledSnackbar(coordinatorLayoutRoot,
                context.getString(R.string.dialogs_leitner_nothing_selected),
                Snackbar.LENGTH_SHORT).show();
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
