/*
 * Lists the content languages the app knows, each with a numeric code, a display name, a lowercase
 * English name and a locale tag. Static lookups turn a stored code or an English name back into a
 * constant, falling back to UNKNOWN when nothing matches. Per-language switches choose the text
 * direction, the font role and a flag drawable, and toString gives the display name.
 */
package app.model2;

import app.settings.AppSettings;
import app.util.StringUtils;
import app.view.TextDirection;

import ir.sybevio.root.R;

public enum Language {

    /**
     * Only eight constants carry a non-empty locale tag; the numeric codes run from -1 to 31
     * without gaps.
     */
    ALL(-1, "\u0647\u0645\u0647", "all", ""),
    UNKNOWN(0, "", "", ""),
    ENGLISH(1, "\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc", "english", "en-US"),
    GERMAN(2, "\u0622\u0644\u0645\u0627\u0646\u06cc", "german", "de-DE"),
    FRENCH(3, "\u0641\u0631\u0627\u0646\u0633\u0648\u06cc", "french", "fr-FR"),
    SPANISH(4, "\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc", "spanish", "es-ES"),
    ARABIC(5, "\u0639\u0631\u0628\u06cc", "arabic", "ar-SA"),
    ARMENIAN(6, "\u0627\u0631\u0645\u0646\u06cc", "armenian", ""),
    CHINESE(7, "\u0686\u06cc\u0646\u06cc", "chinese", "zh-CN"),
    CROATIAN(8, "\u06a9\u0631\u0648\u0627\u062a", "croatian", ""),
    CZECH(9, "\u0686\u06a9", "czech", ""),
    DANISH(10, "\u062f\u0627\u0646\u0645\u0627\u0631\u06a9\u06cc", "danish", ""),
    DUTCH(11, "\u0647\u0644\u0646\u062f\u06cc", "dutch", ""),
    FILIPINO(12, "\u0641\u06cc\u0644\u06cc\u067e\u06cc\u0646\u06cc", "filipino", ""),
    FINNISH(13, "\u0641\u0646\u062f\u0644\u0627\u0646\u062f\u06cc", "finnish", ""),
    GREEK(14, "\u06cc\u0648\u0646\u0627\u0646\u06cc", "greek", ""),
    HINDI(15, "\u0647\u0646\u062f\u06cc", "hindi", ""),
    HUNGARIAN(16, "\u0645\u062c\u0627\u0631", "hungarian", ""),
    INDONESIAN(17, "\u0627\u0646\u062f\u0648\u0646\u0632\u06cc\u0627\u06cc\u06cc", "indonesian", ""),
    ITALIAN(18, "\u0627\u06cc\u062a\u0627\u0644\u06cc\u0627\u06cc\u06cc", "italian", "it-IT"),
    JAPANESE(19, "\u0698\u0627\u067e\u0646\u06cc", "japanese", ""),
    KOREAN(20, "\u06a9\u0631\u0647", "korean", ""),
    NORWEGIAN(21, "\u0646\u0631\u0648\u0698\u06cc", "norwegian", ""),
    PERSIAN(22, "\u067e\u0627\u0631\u0633\u06cc", "persian", "fa-IR"),
    POLISH(23, "\u0644\u0647\u0633\u062a\u0627\u0646\u06cc", "polish", ""),
    PORTUGUESE(24, "\u067e\u0631\u062a\u063a\u0627\u0644\u06cc", "portuguese", ""),
    ROMANIAN(25, "\u0631\u0648\u0645\u0627\u0646\u06cc", "romanian", ""),
    RUSSIAN(26, "\u0631\u0648\u0633\u06cc", "russian", ""),
    SLOVAK(27, "\u0627\u0633\u0644\u0648\u0627\u06a9", "slovak", ""),
    SWEDISH(28, "\u0633\u0648\u0626\u062f\u06cc", "swedish", ""),
    TURKISH(29, "\u062a\u0631\u06a9\u06cc", "turkish", ""),
    THAI(30, "\u062a\u0627\u06cc\u0644\u0646\u062f\u06cc", "thai", ""),
    UKRAINIAN(31, "\u0627\u06a9\u0631\u0627\u06cc\u0646\u06cc", "ukrainian", "");

    private final int code;
    private final String displayName;
    private final String englishName;
    private final String localeTag;

    Language(int code, String displayName, String englishName, String localeTag) {
        this.code = code;
        this.displayName = displayName;
        this.englishName = englishName;
        this.localeTag = localeTag;
    }

    public static Language fromCode(int code) {
        // Codes of zero or below all map to UNKNOWN, so fromCode never returns ALL even for -1,
        // while fromEnglishName("all") does return it.
        if (code <= 0)
            return UNKNOWN;
        // Linear scan over values(); a code with no constant, such as 99, also falls through to
        // UNKNOWN.
        for (Language language : Language.values()) {
            if (language.code == code) {
                return language;
            }
        }
        return UNKNOWN;
    }

    public static Language fromEnglishName(String englishName) {
        if (!StringUtils.isNotEmpty(englishName))
            return UNKNOWN;
        // Lowercasing lets "English" match the stored "english"; toLowerCase() without arguments
        // uses the default locale.
        englishName = englishName.toLowerCase();
        for (Language language : Language.values()) {
            if (language.englishName.equals(englishName)) {
                return language;
            }
        }
        return UNKNOWN;
    }

    public TextDirection getTextDirection() {
        // ALL, UNKNOWN, FILIPINO, GREEK, HINDI, INDONESIAN, JAPANESE, KOREAN and THAI reach the
        // default and return null, so callers must handle a missing direction.
        switch (this) {
            case ENGLISH:
            case GERMAN:
            case FRENCH:
            case SPANISH:
            case SWEDISH:
            case ITALIAN:
            case DANISH:
            case ARMENIAN:
            case CHINESE:
            case CROATIAN:
            case CZECH:
            case DUTCH:
            case FINNISH:
            case HUNGARIAN:
            case NORWEGIAN:
            case POLISH:
            case PORTUGUESE:
            case ROMANIAN:
            case RUSSIAN:
            case SLOVAK:
            case TURKISH:
            case UKRAINIAN:
                return TextDirection.LTR;

            case ARABIC:
            case PERSIAN:
                return TextDirection.RTL;

            default:
                return null;
        }
    }

    public AppSettings.FontRole getSpellCheckLanguage() {
        // Arabic and Persian share the PERSIAN font role and seven languages get ENGLISH; UNKNOWN
        // and every other constant fall back to DEFAULT_ROLE, so the explicit UNKNOWN case changes
        // nothing.
        switch (this) {
            case ARABIC:
            case PERSIAN:
                return AppSettings.FontRole.PERSIAN;

            case UNKNOWN:
                return AppSettings.FontSizes.DEFAULT_ROLE;

            case ENGLISH:
            case GERMAN:
            case FRENCH:
            case SPANISH:
            case DANISH:
            case ITALIAN:
            case SWEDISH:
                return AppSettings.FontRole.ENGLISH;

            default:
                return AppSettings.FontSizes.DEFAULT_ROLE;
        }
    }

    public int getCode() {
        return code;
    }

    public String getLocaleTag() {
        return localeTag;
    }

    public int getFlagResource() {
        // Switches on the numeric code rather than the constant; only ALL, ENGLISH, GERMAN and
        // FRENCH have flag drawables, and any other language gets 0, which is not a valid resource
        // id.
        switch (code) {
            case -1:
                return R.drawable.flag_w;
            case 1:
                return R.drawable.flag_1;
            case 2:
                return R.drawable.flag_2;
            case 3:
                return R.drawable.flag_3;
            default:
                return 0;
        }
    }

    public String getEnglishName() {
        return englishName;
    }

    @Override
    public String toString() {
        // Returns the display name rather than the constant name, so name() is the way to get the
        // identifier.
        return this.displayName;
    }
}
