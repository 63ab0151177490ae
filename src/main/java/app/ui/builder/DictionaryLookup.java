/*
 * Looks up a word in one of two external dictionary apps, picked by Language code, by reading a
 * content provider URI and reporting the outcome through DictionaryCallback. The constructor does
 * all the work. It returns at once for PERSIAN or UNKNOWN. Otherwise it checks isInstalled and
 * then hasCompatibleVersion, transforms the query with a key derived from keyBytes, and observes
 * the result of CardViewModel.createImageReader, which is handled by handleCursor. The static
 * helpers open the dictionary app itself, falling back to a not-installed dialog when the app has
 * no launch intent.
 */
package app.ui.builder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.sybevio.root.R;

import java.util.ArrayList;
import java.util.List;

import app.resources2.CardViewModel;
import app.model2.Language;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;
import app.network.ByteUtils;
import app.settings.AppSettings;
import app.dialogs.DictionaryNotInstalledDialog;

/**
 * Queries external dictionary apps through their content providers
 * and parses the returned dictionary definitions.
 */
public class DictionaryLookup {

    /**
     * Keyed by Language.getCode(). Only English and German have entries, so SparseArray.get
     * returns null for any other code.
     */
    public static final SparseArray<String> packageNames;
    private static final SparseArray<String> providerNames;
    /**
     * Each URI is built from providerNames and ends in "/dic/", and the constructor appends the
     * transformed query text to it. The English authority equals its package name, while the
     * German one adds ".provider".
     */
    private static final SparseArray<String> contentUris;
    private final Language language;
    /**
     * Built once in the static block and passed to ByteUtils.deriveKey before every lookup.
     */
    public static final byte[] keyBytes;
    /**
     * Keeps the text as the caller passed it, so callbacks receive the original query rather than
     * the transformed form that goes into the URI.
     */
    private String query;
    private DictionaryCallback callback;

    static {

        packageNames = new SparseArray<>(2);
        packageNames.put(Language.ENGLISH.getCode(), "ir.sybevio.dolphinenglishdic");
        packageNames.put(Language.GERMAN.getCode(), "ir.sybevio.germandic");

        providerNames = new SparseArray<>(2);
        providerNames.put(Language.ENGLISH.getCode(), "ir.sybevio.dolphinenglishdic");
        providerNames.put(Language.GERMAN.getCode(), "ir.sybevio.germandic.provider");

        contentUris = new SparseArray<>(2);
        contentUris.put(Language.ENGLISH.getCode(), "content://" +
                providerNames.get(Language.ENGLISH.getCode()) + "/dic/");
        contentUris.put(Language.GERMAN.getCode(), "content://" +
                providerNames.get(Language.GERMAN.getCode()) + "/dic/");

        // Filled by a recurrence: after the two seed entries, each entry is the previous two
        // summed and cast to byte, so sums wrap on overflow.
        keyBytes = new byte[16];
        keyBytes[0] = 1;
        keyBytes[1] = 3;
        for (int i = 2; i < 16; i++) {
            keyBytes[i] = (byte) (keyBytes[i - 1] + keyBytes[i - 2]);
        }
        // The pass runs from low to high index, so each entry adds its successor's value before
        // that successor is changed itself. The last entry is left as the recurrence set it.
        for (int i = 0; i < 15; i++) {
            keyBytes[i] += keyBytes[i + 1];
        }
    }


    /**
     * @param activity used for its PackageManager and for running the query
     */
    public DictionaryLookup(AppCompatActivity activity, CardViewModel loader, String text, DictionaryCallback callback, Language language) {
        this.query = text;
        this.language = language;
        this.callback = callback;
        // No dictionary package is mapped for these languages, so the constructor returns without
        // calling any callback and the caller is never notified.
        if (language == Language.PERSIAN || language == Language.UNKNOWN) {
            return;
        }
        // Installation is checked before the version, so a missing app always reports
        // onAppNotFound and never onLanguageUnsupported.
        if (!isInstalled(activity.getPackageManager(), language)) {
            if (this.callback != null) {
                LogHelper.verboseFor(this, "dictionary app not found");
                this.callback.onAppNotFound();
            }
            return;
        }
        if (!hasCompatibleVersion(activity.getPackageManager(), language)) {
            if (this.callback != null) {
                LogHelper.verboseFor(this, "Dic version is low.");
                this.callback.onLanguageUnsupported(language);
            }
            return;
        }
        // Only the local parameter is replaced. this.query was already set, so callbacks still get
        // the untransformed text.
        text = ByteUtils.encryptWithKey(text, ByteUtils.deriveKey(keyBytes));
        // handleCursor runs each time the observed value is delivered while the activity's
        // lifecycle allows it, so one lookup can produce more than one callback.
        loader.createImageReader(contentUris.get(language.getCode()) + text)
                .observe(activity, this::handleCursor);
    }

    /**
     * Only German requires version code 3 or higher. For example, German at version 2 gives false,
     * while English passes at any version.
     */
    public static boolean hasCompatibleVersion(PackageManager pm, Language language) {
        int version = AppContext.getAppVersionCode(packageNames.get(language.getCode()), pm);
        return language != Language.GERMAN || version >= 3;
    }

    /**
     * Iterates the returned cursor and builds DictionaryEntry objects,
     * skipping entries whose word, header, or definition are empty.
     */
    private void handleCursor(Cursor cursor) {
        // A null cursor and an empty cursor both end in onCursorFailed.
        if (cursor != null && cursor.moveToFirst()) {
            List<DictionaryEntry> entities = new ArrayList<>();
            // The sentinel values are checked only in the first row's definition. Later rows are
            // parsed as normal entries.
            String def = cursor.getString(cursor.getColumnIndex("definition"));
            // Special sentinel values from the dictionary ContentProvider
            if ("{notfound}".equals(def)) {
                if (callback != null) {
                    callback.onNotFound(this.query);
                }
                return;
            }
            if ("{dicerror}".equals(def)) {
                if (callback != null) {
                    callback.onDicError();
                }
                return;
            }
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row.
            do {
                DictionaryEntry dictionaryEntity = new DictionaryEntry();
                // If reading a row throws, the error is printed and that row is dropped. The loop
                // carries on with the next row.
                try {
                    dictionaryEntity.word = cursor.getString(cursor.getColumnIndex("word"));
                    dictionaryEntity.header = cursor.getString(cursor.getColumnIndex("header"));
                    dictionaryEntity.definition = cursor.getString(cursor.getColumnIndex("definition"));
                    dictionaryEntity.language = AppSettings.SettingsStore.DictionaryType.fromValue(cursor.getString(cursor.getColumnIndex("language")));
                    // A row needs text in word, header and definition to be kept. Its language
                    // value is not checked here.
                    if ((StringUtils.hasText(dictionaryEntity.word)) && StringUtils.hasText(dictionaryEntity.header)
                            && StringUtils.hasText(dictionaryEntity.definition)) {
                        entities.add(dictionaryEntity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } while (cursor.moveToNext());

            // When every row was rejected, the caller gets onNotFound, just as with the notfound
            // sentinel.
            if (entities.isEmpty()) {
                if (callback != null) {
                    callback.onNotFound(this.query);
                }
            } else {
                if (callback != null) {
                    callback.onResults(this.query, entities);
                }
            }

        } else {
            if (callback != null) {
                callback.onCursorFailed();
            }
            LogHelper.debugFor(this, "cursor is null!");

        }
    }

    /**
     * The text and language extras are added only when text has content. launchDictionary passes
     * null, so it just opens the app's main screen.
     */
    public static void launchDictionaryWithText(Context context, String text, Language language) {
        LogHelper.verbose("DicDataReceiver", "run dic app : " + (text != null ? text : "main"));
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageNames.get(language.getCode()));
        if (intent != null) {
            // NEW_TASK lets the launch work from a Context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (StringUtils.hasText(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The value is the string form of the dictionary stored in settings for this
                // language.
                intent.putExtra("ir.sybevio.dolphinenglishdic.language", AppSettings.SettingsStore.getDictionary(language).toString());
            }
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, context.getString(R.string.dic_run_activity),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // The not-installed dialog is shown only when the context implements its listener.
            // Otherwise nothing is shown.
            if (context instanceof DictionaryNotInstalledDialog.DictionaryNotInstalledListener) {
                DictionaryNotInstalledDialog ntDialog = new DictionaryNotInstalledDialog(context);
                ntDialog.setListener((DictionaryNotInstalledDialog.DictionaryNotInstalledListener) context)
                  .showNotInstalled();
            }
        }
    }

    public static boolean isInstalled(PackageManager pm, Language language) {
        return AppContext.isPackageInstalled(packageNames.get(language.getCode()), pm);
    }

    public static void launchDictionary(Context context, Language language) {
        launchDictionaryWithText(context, null, language);
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Receives dictionary lookup results, errors, or missing-data notifications.
     */
    public interface DictionaryCallback {
        /**
         * Called only when at least one row had word, header and definition, with the original
         * query text.
         */
        void onResults(String query, List<DictionaryEntry> results);

        /**
         * Called when the cursor is null or has no rows.
         */
        void onCursorFailed();

        /**
         * Called for the notfound sentinel, or when every row lacked word, header or definition.
         */
        void onNotFound(String query);

        /**
         * Called when the first row's definition is the dicerror sentinel.
         */
        void onDicError();

        /**
         * Called from the constructor when the language's dictionary package is not installed.
         */
        void onAppNotFound();

        /**
         * Called when the app is installed but hasCompatibleVersion returns false, which happens
         * only for German.
         */
        void onLanguageUnsupported(Language language);
    }

    /**
     * Data holder for a single dictionary definition entry.
     */
    public static class DictionaryEntry {
        public String word;
        public String header;
        public String definition;
        public AppSettings.SettingsStore.DictionaryType language;

        /**
         * Returns the appropriate title string resource based on the dictionary direction.
         */
        public int getTitleResId() {
            // If language is null, switching on it throws NullPointerException. Any value not
            // listed falls through to the generic dictionary title.
            switch (language) {
                case ENGLISH_OXFORD:
                    return R.string.dialogs_dictionary_to_english;
                case PERSIAN_F:
                    return R.string.dialogs_dictionary_to_persian;
                case GERMAN_TO_FARSI:
                    return R.string.dialogs_dictionary_german_to_persian;
                case GERMAN_TO_GERMAN:
                    return R.string.dialogs_dictionary_german_to_german;
                case FARSI_TO_GERMAN:
                    return R.string.dialogs_dictionary_persian_to_german;
            }
            return R.string.dialogs_dictionary_title;
        }
    }
}
