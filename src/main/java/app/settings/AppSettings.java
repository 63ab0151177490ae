/*
 * Holds app-wide settings state in static nested holders: stored preferences exposed as observable
 * values, theme colors read from resources, font-size lookup and sound assets. applyColors is the
 * entry point. It fills ThemeColors, calls SettingsStore.init to create the preference-backed
 * fields, seeds the play speed from storage and creates the FontManager. Until it runs, those
 * observable fields and the font manager are null. Stored settings are read and written in one
 * private preferences file named "settings" through SettingsStore.getPreferences. The font-size
 * and sound helpers read the shared fields, so they depend on that initialization order.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.model2.Language;
import app.util.StringUtils;
import action.SoundAsset;
import velvolia.DiffRenderer;
import ui.typeface.ArabicFont;
import ui.typeface.FontManager;
import ui.typeface.LatinFont;
import ui.typeface.PersianFont;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;

import java.util.ArrayList;

public class AppSettings {

    private static final int HIGHLIGHT_YELLOW = Color.parseColor("#ffe400");
    private static final int HIGHLIGHT_BLUE = Color.parseColor("#36b1fd");

    /**
     * Filled once in the static block below, English first and then German; the list is public and
     * mutable, so every caller shares and can change the same instance.
     */
    public static final ArrayList<Language> languages;

    static {
        languages = new ArrayList<>();
        languages.add(Language.ENGLISH);
        languages.add(Language.GERMAN);
    }
    /**
     * Resolves a color resource through the application context. From API 23 the two-argument
     * overload is called with a null theme, so no theme attributes are applied. Older releases use
     * the single-argument form, the only one they offer.
     */
    public static int getColor2(int colorId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return MyApp.appContext.getResources().getColor(colorId, null);
        } else {
            return MyApp.appContext.getResources().getColor(colorId);
        }
    }

    public static class Identity {
        public static String identity(String s) {
            return s;
        }
    }

    /**
     * Must run before any code reads SettingsStore's observable fields or
     * FontSizes.getFontManager, because those stay null until this method sets them.
     */
    public static void applyColors() {
        ThemeColors.snackbarBackground = AppSettings.getColor2(R.color.snackbar_word_info_background);
        ThemeColors.snackbarForeground = AppSettings.getColor2(R.color.snackbar_word_info_foreground);
        ThemeColors.correctText = AppSettings.getColor2(R.color.correct_text);
        ThemeColors.wrongText = AppSettings.getColor2(R.color.wrong_text);
        ThemeColors.looseText = AppSettings.getColor2(R.color.loose_text);
        // The diff scheme takes the wrong color first and the correct color second, as hex
        // strings; Integer.toHexString of an opaque ARGB int gives eight digits with alpha first,
        // e.g. 0xFF112233 becomes "#ff112233".
        ThemeColors.wordColors = new DiffRenderer.ColorScheme("#" + Integer.toHexString(ThemeColors.wrongText), "#" + Integer.toHexString(ThemeColors.correctText));
        SettingsStore.init();
        // postValue delivers on the main thread later, so right after this line getPlaySpeed still
        // returns its fallback 1 until the stored speed is applied.
        SettingsStore.playSpeed.postValue(SettingsStore.getInt("settings_play_speed", 1));
        FontSizes.fontManager = new FontManager(MyApp.appContext);
    }

    /**
     * Static access to the "settings" preferences file; the private typed getters return the given
     * default, and the putters do nothing, when getPreferences yields null.
     */
    public static class SettingsStore {
        public enum DictionaryType {
            /**
             * Each constant's stored string equals its name, so toString(), which setDictionary
             * writes, reads back through fromValue to the same constant.
             */
            ENGLISH_OXFORD("ENGLISH_OXFORD"), PERSIAN_F("PERSIAN_F"), GERMAN_TO_FARSI("GERMAN_TO_FARSI"), GERMAN_TO_GERMAN("GERMAN_TO_GERMAN"), FARSI_TO_GERMAN("FARSI_TO_GERMAN");

            String value;

            DictionaryType(String value) {
                this.value = value;
            }

            /**
             * Matches the stored string ignoring case, e.g. "persian_f" gives PERSIAN_F; null
             * input or a string matching no constant, such as "OXFORD", gives null.
             */
            public static DictionaryType fromValue(String value) {
                if(value == null)
                    return null;
                for(DictionaryType dt: values()) {
                    if(value.equalsIgnoreCase(dt.value))
                        return dt;
                }
                return null;
            }
        }

        static final DictionaryType DEFAULT_DICTIONARY = DictionaryType.PERSIAN_F;

        /**
         * These observable fields are null until init creates them; reading them earlier throws a
         * NullPointerException.
         */
        public static TypefaceSizePreference typefaceSize = null;
        public static SharedPreferenceLiveData<Boolean> snapOn = null;
        public static SharedPreferenceLiveData<Boolean> autoReplay = null;
        public static SharedPreferenceLiveData<Boolean> screenOn = null;
        public static SharedPreferenceLiveData<String> latinTypeface = null;
        public static SharedPreferenceLiveData<String> persianTypeface = null;
        public static SharedPreferenceLiveData<String> arabicTypeface = null;

        /**
         * Starts with no value, and getPlaySpeed substitutes 1 until applyColors posts the stored
         * speed; it is private so writes go through setPlaySpeed, which also persists them.
         */
        private static final MutableLiveData<Integer> playSpeed = new MutableLiveData<>(null);

        private static boolean getBoolean(String key, boolean defaultValue) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                return prefs.getBoolean(key, defaultValue);
            }
            return defaultValue;
        }

        /**
         * Uses one key per language, "settings_dic_lang_" plus its English name. A stored string
         * that matches no constant yields null rather than the default. When the key is absent,
         * the default is written so later reads find it, and then returned.
         */
        public static DictionaryType getDictionary(Language language) {
            SharedPreferences prefs = getPreferences();
            String key = "settings_dic_lang_" + language.getEnglishName();
            if(prefs != null && prefs.contains(key)) {
                return DictionaryType.fromValue(prefs.getString(key, DEFAULT_DICTIONARY.toString()));
            }
            setDictionary(language,  DEFAULT_DICTIONARY);
            return DEFAULT_DICTIONARY;
        }

        private static int getInt(String key, int defaultValue) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                return prefs.getInt(key, defaultValue);
            }
            return defaultValue;
        }

        /**
         * Each call builds new instances and replaces the previous ones, so observers attached to
         * the old objects see no later changes. Defaults: snap and screen-on true, auto replay
         * false, and each font role's default file name.
         */
        public static void init() {
            SharedPreferences prefs = getPreferences();
            typefaceSize = new TypefaceSizePreference(prefs);
            snapOn = new SharedPreferenceLiveData<>("settings_snap_on", Boolean.class, true, prefs);
            autoReplay = new SharedPreferenceLiveData<>("settings_auto_replay", Boolean.class, false, prefs);
            screenOn = new SharedPreferenceLiveData<>("settings_screen_on", Boolean.class, true, prefs);
            latinTypeface = new SharedPreferenceLiveData<>("pref_typeface_latin", String.class, LatinFont.defaultFont.getFileName(), prefs);
            persianTypeface = new SharedPreferenceLiveData<>("pref_typeface_persian", String.class, PersianFont.defaultFont.getFileName(), prefs);
            arabicTypeface = new SharedPreferenceLiveData<>("pref_typeface_arabic", String.class, ArabicFont.defaultFont.getFileName(), prefs);
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background.
         */
        private static void putBoolean(String key, boolean value) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.apply();
            }
        }

        private static void putInt(String key, int value) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.apply();
            }
        }

        public static void setDictionary(Language language, DictionaryType dictType) {
            SharedPreferences prefs = getPreferences();
            if(prefs != null) {
                String key = "settings_dic_lang_" + language.getEnglishName();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, dictType.toString());
                editor.apply();
            }
        }

        public static void resetRefresh() {
            SettingsStore.putBoolean("settings_refresh_update", true);
            SettingsStore.putBoolean("settings_refresh_new", true);
            SettingsStore.putBoolean("settings_refresh_current", true);
        }

        /**
         * Compares against the live value, which is 1 while unset. Calling setPlaySpeed(1) before
         * the stored speed has been posted is therefore skipped and nothing is written. Other
         * values are persisted first and then posted to observers.
         */
        public static void setPlaySpeed(int speed) {
            if(speed != getPlaySpeed()) {
                putInt("settings_play_speed", speed);
                playSpeed.postValue(speed);
            }
        }

        public static int getPlaySpeed() {
            // A null live value, before any post, reads as speed 1.
            return StringUtils.orDefault(playSpeed.getValue(), 1);
        }

        public static LiveData<Integer> getPlaySpeedLive() {
            return playSpeed;
        }

        public static SharedPreferences getPreferences() {
            // Called on every read and write; Android hands back the same cached instance for the
            // same name within a process.
            return MyApp.appContext.getSharedPreferences ("settings", Context.MODE_PRIVATE);
        }

        public static boolean isFirstCardView() {
            // Reads true until markCardViewed stores false.
            return getBoolean("view_card_first_time", true);
        }

        public static void markCardViewed() {
            putBoolean("view_card_first_time", false);
        }

        public static boolean isFeatureEnabled() {
            return false;
        }
    }

    /**
     * The first five int fields stay 0 until applyColors fills them, and wordColors stays null.
     * The resource-backed getters below resolve their color again on every call.
     */
    public static class ThemeColors {
        public static int snackbarBackground;
        public static int snackbarForeground;
        public static int correctText;
        public static int wrongText;
        public static int looseText;
        public static DiffRenderer.ColorScheme wordColors;

        public static int getCorrectText() {
            return correctText;
        }
        public static int getWrongText() {
            return wrongText;
        }
        public static int getLooseText() {
            return looseText;
        }
        public static int getDroppableHighlight() {
            return AppSettings.getColor2(R.color.droppable_background_highlight);
        }
        public static int getMainDownloadTint() {
            return AppSettings.getColor2(R.color.main_download_mode_tint_color);
        }
        public static int getHighlightYellow() {
            return AppSettings.HIGHLIGHT_YELLOW;
        }
        public static int getTextBlack() {
            return AppSettings.getColor2(R.color.text_black);
        }
    }

    public enum FontRole {
        ENGLISH,
        PERSIAN,
        ARABIC,
        APP_PERSIAN,
        MENU_PERSIAN_VAZIR,
        ICON,
        TITLE,
        TITLE_BOLD,
        TITLE_BLACK
    }
    public static class FontSizes {
        public static final FontRole DEFAULT_ROLE = FontRole.PERSIAN;

        /**
         * Set only by applyColors, so getFontManager returns null before that runs.
         */
        private static FontManager fontManager;
        // Level 0 stands for the size chosen in the settings.
        public static float getFontSizeForLevel(int fontSize) {
            // Level 0 reads the stored level, so SettingsStore.init must already have run.
            if(fontSize == 0)
                fontSize = SettingsStore.typefaceSize.getFontSize();
            Resources resources = MyApp.appContext.getResources();
            // Levels 1, 3, 4 and 5 map to their own dimensions, returned in pixels by
            // getDimension. Level 2 and any other value fall to font_size_2, e.g. a stored level 7
            // or -1 gives font_size_2.
            switch (fontSize) {
                case 1:
                    return resources.getDimension(R.dimen.font_size_1);
                case 3:
                    return resources.getDimension(R.dimen.font_size_3);
                case 4:
                    return resources.getDimension(R.dimen.font_size_4);
                case 5:
                    return resources.getDimension(R.dimen.font_size_5);
                default:
                    return resources.getDimension(R.dimen.font_size_2);
            }
        }
        public static float getDefaultFontSize() {
            return getFontSizeForLevel(0);
        }
        public static FontManager getFontManager() {
            return fontManager;
        }
    }

    public static class SoundEffects {
        public static SoundAsset CORRECT_SOUND = new SoundAsset("sfx/correct.mp3").withId("correct");
        public static SoundAsset WRONG_SOUND = new SoundAsset("sfx/error.mp3").withId("wrong");

        public static boolean isAutoReplayEnabled() {
            // getCurrentValue rereads storage when nothing observes the field; the false fallback
            // covers a null value and matches the default set in init.
            return StringUtils.orDefault(SettingsStore.autoReplay.getCurrentValue(), false);
        }
        public static boolean isSnapEnabled() {
            // The true fallback matches the default that init gives the snap preference.
            return StringUtils.orDefault(SettingsStore.snapOn.getCurrentValue(), true);
        }
    }
}
