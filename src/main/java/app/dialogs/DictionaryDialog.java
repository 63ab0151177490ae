/*
 * Shows one definition of a word at a time from a list of entries gathered from several
 * dictionaries, and lets the user step through them. Callers use create(), set the word, meanings
 * and language, then call show(). show() picks the entry that matches the stored dictionary choice
 * for that language, fills the custom view, and labels the negative button with the next entry's
 * dictionary. Stepping stores the new choice in settings and rebuilds the dialog through show(),
 * with currentMeaning carrying the selection between builds.
 */
package app.dialogs;

import android.content.Context;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;
import ir.sybevio.root.R;

import app.model2.Language;
import app.settings.AppSettings;
import app.ui.builder.DictionaryLookup;
import app.util.LogHelper;
import app.util.StringUtils;

import java.util.List;

import text.SpannableContent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DictionaryDialog extends BaseDialog {
    private String word = "";
    /**
     * Null or empty means there is nothing to show; show() then logs and returns without building
     * a dialog.
     */
    private List<DictionaryLookup.DictionaryEntry> meanings = null;
    /**
     * Kept across show() calls so that a rebuild after onNextClicked shows the stepped-to entry
     * instead of reselecting it from settings.
     */
    private DictionaryLookup.DictionaryEntry currentMeaning = null;
    private Language dictionary;

    private DictionaryDialog(Context _context) {
        super(_context);
    }

    /**
     * Returns the first entry whose language equals the stored dictionary type. If none matches it
     * falls back to the first entry, and it returns null when meanings fails the isNullOrEmpty
     * check.
     */
    private DictionaryLookup.DictionaryEntry findMeaning(AppSettings.SettingsStore.DictionaryType dictionary)
    {
        if (StringUtils.isNullOrEmpty(meanings))
            return null;
        for (DictionaryLookup.DictionaryEntry e : meanings)
            if (e.language == dictionary)
                return e;
        return meanings.get(0);
    }

    /**
     * Steps forward and wraps around: with three entries, index 2 gives nextIndex 3, which equals
     * size, so entry 0 comes back. An entry not in the list gives null.
     */
    private DictionaryLookup.DictionaryEntry nextMeaning(DictionaryLookup.DictionaryEntry t)
    {
        if (StringUtils.isNullOrEmpty(meanings))
            return null;
        int index = meanings.indexOf(t);
        if (index == -1)
            return null;
        int nextIndex = index + 1;
        if (nextIndex == meanings.size()) {
            nextIndex = 0;
        }
        return meanings.get(nextIndex);
    }


    private static void ignoreClick(MaterialDialog ignore1, DialogAction ignore2) { }

    private void onNextClicked(MaterialDialog ignore1, DialogAction ignore2)
    {
        // The advanced entry is also stored per language, so the next lookup starts from it;
        // show() then builds a new dialog around it.
        DictionaryLookup.DictionaryEntry newMeaning = nextMeaning(currentMeaning);
        currentMeaning = newMeaning;
        if (currentMeaning == null)
            return;
        AppSettings.SettingsStore.setDictionary(dictionary, newMeaning.language);
        show();
    }

    private void onOpenAppClicked(MaterialDialog ignore1, DialogAction ignore2) {
        DictionaryLookup.launchDictionaryWithText(context, word, dictionary);
    }

    public void show() {
        if (StringUtils.isNullOrEmpty(meanings)) {
            LogHelper.debugFor(this, "No meaning added!");
            return;
        }
        MaterialDialog.Builder dialogBuilder = builder()
                .title(R.string.dialogs_dictionary_title)
                .customView(R.layout.dialog_dictionary, false)
                .positiveText(R.string.dialogs_close)
                .neutralText(R.string.dialogs_dictionary_show_app)
                .cancelable(true)
                .icon(new IconDrawable(context, FontAwesomeIcons.fa_book).actionBarSize())
                .onPositive(DictionaryDialog::ignoreClick)
                .onNeutral(this::onOpenAppClicked);

        AppSettings.SettingsStore.DictionaryType selectedDictionaryType =
                AppSettings.SettingsStore.getDictionary(dictionary);
        if (currentMeaning == null)
            currentMeaning = findMeaning(selectedDictionaryType);

        // The negative button switches to the meaning from the next dictionary
        if (meanings.size() > 1 && currentMeaning != null) {
            // With a single entry the next would be itself, so the button is added only when there
            // are two or more.
            DictionaryLookup.DictionaryEntry newMeaning = nextMeaning(currentMeaning);
            if (newMeaning != null) {
                dialogBuilder.negativeText(newMeaning.getTitleResId());
                dialogBuilder.onNegative(this::onNextClicked);
            }
        }

        MaterialDialog dialog = dialogBuilder.build();
        // currentMeaning is non-null here: meanings is non-empty, so findMeaning returns an entry
        // when nothing was chosen before.
        if (dialog.getCustomView() != null) {
            TextViewEx word = dialog.getCustomView().findViewById(R.id.dictionary_word);
            TextViewEx definition = dialog.getCustomView().findViewById(R.id.dictionary_definition);
            if (word != null && definition != null) {
                word.setContent(new SpannableContent(currentMeaning.header));
                definition.setContent(new SpannableContent(currentMeaning.definition));
            }
        }

        dialog.show();
    }

    public static DictionaryDialog create(Context context) {
        return new DictionaryDialog(context);
    }

    public DictionaryDialog setMeanings(List<DictionaryLookup.DictionaryEntry> meanings) {
        this.meanings = meanings;
        return this;
    }

    public DictionaryDialog setDictionary(Language dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public DictionaryDialog setWord(String word) {
        this.word = word;
        return this;
    }
}
