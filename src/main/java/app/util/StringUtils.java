/*
 * Static helpers used across the app. They parse strings into numbers, booleans and colors with
 * fallbacks, and convert digits between Latin and Persian forms. Others lighten or darken colors
 * through HSL, join and split paths, format sizes and prices, and check strings, lists, maps and
 * arrays for null or empty. dpToPx, hideKeyboard and isDebug read the context stored by
 * AppContext.init, so they depend on init having run.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * The opening and closing delimiters are matched independently from <, { and %, with optional
     * spaces and slash. <br>, { br /} and %br% all match, and so does <br}.
     */
    private static final Pattern brPattern = Pattern.compile("[<{%]\\s*br\\s*/?[>}%]");

    public static Integer parseIntOrDefault(String text, Integer defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so null text also yields
            // defaultValue, and the stack trace is printed each time.
            return Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return defaultValue;
        }
    }

    public static Long parseLong(String text, Long defaultValue) {
        // Like parseIntOrDefault, null or malformed text prints a trace and returns defaultValue,
        // which may itself be null.
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return defaultValue;
        }
    }

    public static class SplitHelper {
        public static Integer[] splitToIntegers(String text, String regex, Integer defaultValue) {
            if (isEmpty(text)) {
                return null;
            }
            // String.split drops trailing empty pieces, so text made only of separators, such as
            // "," split on ",", gives an empty array and null. Pieces that fail to parse take
            // defaultValue: "1,x,3" with default 0 gives [1, 0, 3].
            String[] parts = text.split(regex);
            if (isEmptyArray(parts)) {
                return null;
            }
            Integer[] res = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                res[i] = parseIntOrDefault(parts[i], defaultValue);
            }
            return res;
        }
    }

    public static class ColorAdjust {
        public static int darkenColor(int color, int percent) {
            float[] hsv = new float[3];
            // Android supplies HSV, so the color goes through HSL to change lightness alone.
            // Lightness 0.5 darkened by 20 becomes 0.3, clamped at 0. HSVToColor returns an opaque
            // color, so the input alpha is lost.
            Color.colorToHSV(color, hsv);
            float[] hsl = hsvToHsl(hsv);
            int darken = percent;
            hsl[2] = hsl[2] - ((float) darken) / 100;
            if (hsl[2] < 0) {
                hsl[2] = 0f;
            }
            float[] Hsv = hslToHsv(hsl);
            return Color.HSVToColor(Hsv);
        }

        // convert HSL to HSV
        private static float[] hslToHsv(float[] values) {
            // H is unchanged
            float h = values[0];

            float l = values[2];
            // s is S times the smaller of L and 1 - L. For L 0.5 and S 1: s is 0.5, v is 1, and
            // saturation is 2*0.5/1 = 1.
            float s = values[1] * ((l < 0.5) ? l : (1 - l));

            float v = l + s;
            // Black gives v = 0, so saturation is set to 0 to avoid dividing by zero.
            s = (v == 0) ? 0f : (2 * s) / v;

            return new float[]{h, s, v};
        }

        // convert HSV to HSL
        private static float[] hsvToHsl(float[] values) {
            // H is unchanged
            float h = values[0];

            // l holds twice the HSL lightness until it is halved below. Pure red, with S 1 and V
            // 1, gives l 1, d 1, s 1 and lightness 0.5.
            float l = (2 - values[1]) * values[2];

            float d = (l < 1) ? l : (2 - l);
            float s = (d == 0) ? 0f : values[1] * values[2] / d;
            l /= 2;

            return new float[]{h, (s > 1) ? 1 : s, l};
        }

        public static int lightenColor(int color, int percent) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float[] hsl = hsvToHsl(hsv);
            int lighten = percent;
            // Lightness grows by percent/100 and is capped at 1, so 100 turns any color white.
            // Alpha is dropped as in darkenColor.
            hsl[2] = hsl[2] + ((float) lighten) / 100;
            if (hsl[2] > 1) {
                hsl[2] = 1f;
            }
            float[] Hsv = hslToHsv(hsl);
            return Color.HSVToColor(Hsv);
        }
    }


    public static class Comparisons {
        public static <T> boolean sameContents(List<T> list1, List<T> list2) {
            // Comparing sets ignores order and repeat counts, so [a, a, b] and [b, a] count as the
            // same.
            Set<T> set1 = new HashSet<T>(list1);
            Set<T> set2 = new HashSet<T>(list2);
            return set1.equals(set2);
        }
    }

    public static class UrlUtils {

        public static String withTrailingSlash(String originalUrl) {
            // Null passes through unchanged.
            if (originalUrl != null && !originalUrl.endsWith("/")) {
                originalUrl = originalUrl + "/";
            }
            return originalUrl;
        }
    }


    /**
     * Indexed by digit value, so persianDigits[ch - '0'] maps a Latin digit to its Persian form.
     * latinDigits is the reverse mapping, used by normalize.
     */
    private static final char[] persianDigits = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char[] latinDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public static int dpToPxWithContext(float value, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics());
    }

    public static String formatNumber(int number) {
        // NumberFormat follows the default locale, so a grouping separator other than ',' is left
        // as it is.
        return toPersianDigitsAndCommas(NumberFormat.getInstance().format(number));
    }

    public static String toPersianDigitsAndCommas(String text) {
        if (text == null) {
            return null;
        }

        boolean modified = false;
        int length = text.length();
        char[] result = null;
        // The char array is copied only at the first change, so text with no digits or commas
        // comes back as the same String object. For example, 1,234 gets Persian digits and the
        // Arabic thousands separator.
        for (int i = 0; i < length; i++) {
            int ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (!modified) {
                    result = text.toCharArray();
                    modified = true;
                }
                result[i] = persianDigits[ch - '0'];
            } else if (ch == ',') {
                if (!modified) {
                    result = text.toCharArray();
                    modified = true;
                }
                result[i] = '٬';
            }
        }
        return modified ? new String(result) : text;
    }

    public static String toPersianDigits(String text) {
        if (text == null) {
            return null;
        }

        boolean modified = false;
        int length = text.length();
        char[] result = null;
        // Uses the same lazy copy as toPersianDigitsAndCommas but leaves commas alone.
        for (int i = 0; i < length; i++) {
            int ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (!modified) {
                    result = text.toCharArray();
                    modified = true;
                }
                result[i] = persianDigits[ch - '0'];
            }
        }
        return modified ? new String(result) : text;
    }

    public static String normalizeText(String text) {
        if (isNotEmpty(text)) {
            // Each br marker becomes a newline, so a<br/>b gives a, a line break, then b.
            return brPattern.matcher(text).replaceAll("\n");
        } else {
            return text;
        }
    }

    public static int percentage(long num, long total) {
        if (total > 0) {
            // The product is computed in double, so num * 100 cannot overflow a long. The result
            // is truncated: 1 of 3 gives 33. A zero or negative total gives 0.
            return (int) ((num * 100d) / total);
        } else {
            return 0;
        }
    }


    public static void hideKeyboard(IBinder windowToken) {
        try {
            // Needs the context from AppContext.init. Before init the call throws
            // NullPointerException, which is caught and printed.
            InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String normalize(String str) {
        if (str == null) {
            return null;
        }

        String persDigits = "۰۱۲۳۴۵۶۷۸۹";
        boolean modified = false;
        int length = str.length();
        char[] result = null;
        for (int i = 0; i < length; i++) {
            // Each char is looked up among the ten Persian digits, and its index is the matching
            // Latin digit.
            int index = persDigits.indexOf(str.charAt(i));
            if (index != -1) {
                if (!modified) {
                    result = str.toCharArray();
                    modified = true;
                }
                result[i] = latinDigits[index];
            }
        }
        return modified ? new String(result) : str;
    }

    public static String getFileName(@NonNull String path) {
        // a/b/c.txt gives c.txt, and a name with no separator comes back whole.
        int pos = path.lastIndexOf(File.separatorChar);
        if (pos >= 0) {
            path = path.substring(pos + 1);
        }
        return path;
    }

    public static String getParentPath(@NonNull String path) {
        int pos = path.lastIndexOf(File.separatorChar);
        if (pos < 0) {
            path = "";
        } else {
            // The parent keeps its trailing separator, so a/b/c.txt gives a/b/. With no separator
            // the result is empty.
            path = path.substring(0, pos + 1);
        }
        return path;
    }

    public static String formatSize(long length) {
        // The size in MiB is rounded up to two decimals and shown with fewer decimals as it grows.
        // 1572864 bytes gives 1.50; 5000000 gives 4.77, shown as 4.8; 20 MiB gives 20.
        // String.format uses the default locale.
        double val = Math.ceil(length / (1024.0 * 1024.0) * 100.0) / 100.0;
        String pattern;

        if (val < 3) {
            pattern = "%.2f";
        } else if (val < 10) {
            pattern = "%.1f";
        } else {
            pattern = "%.0f";
        }

        return String.format(pattern, val);
    }

    public static boolean parseBoolean(final String text, boolean defaultValue) {
        // Only the exact lower-case words match; TRUE, " true" or null give defaultValue.
        if ("true".equals(text)) {
            return true;
        }

        if ("false".equals(text)) {
            return false;
        }

        return defaultValue;
    }

    public static Integer parseColorOrDefault(final String color,
                                              Integer defaultValue) {
        if (isEmpty(color)) {
            return defaultValue;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for unknown names or bad hex, and
            // any exception maps to defaultValue.
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Integer parseIntegerOrDefault(final String value,
                                                Integer defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        } else {
            try {
                // Unlike parseIntOrDefault, empty text is handled before parsing and no trace is
                // printed.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static Short parseShortOrDefault(final String value,
                                            Short defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        } else {
            try {
                return Short.parseShort(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static boolean isPersian(String extracted) {
        if (extracted != null && extracted.length() != 0) {
            // Only the first char decides. Any right-to-left letter counts, Hebrew included, while
            // a leading digit, space or Latin letter gives false.
            byte directionality = Character.getDirectionality(extracted.charAt(0));
            boolean isRTL = directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                    directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
                    directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING ||
                    directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE;
            return isRTL;
        }
        return false;
    }

    public static String joinPath(String path, String fileName) {
        // One separator is inserted only when neither side has one at the join. a and b give a/b;
        // a/ with b, or a with /b, also give a/b. a/ with /b gives a//b, and an empty path gives
        // /b.
        boolean p1 = path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar;
        boolean p2 = p1 ? false : fileName.length() > 0 && fileName.charAt(0) == File.separatorChar;
        if (p1 || p2) {
            return path + fileName;
        }
        return path + File.separator + fileName;
    }

    public static boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean hasEntries(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static <T> boolean hasElements(T[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isNonEmptyStringArray(String[] array) {
        return array != null && array.length > 0;
    }

    public static boolean differs(Object a, Object b) {
        return !areEqual(a, b);
    }

    public static String formatPercent(int x) {
        // No percent sign is added; 42 becomes two Persian digits.
        String self = String.valueOf(x);
        return toPersianDigits(self);
    }

    public static String toUpperCaseSafe(String text) {
        if (isNotEmpty(text)) {
            // Uses the default locale's upper-casing rules.
            return text.toUpperCase();
        } else {
            return text;
        }
    }

    public static boolean isTrue(Boolean value) {
        return orDefault(value, false);
    }

    public static boolean orDefault(Boolean value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static Integer orDefault(Integer value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static String asString(Object x, String defaultValue) {
        try {
            // String.valueOf turns null into the text "null", so defaultValue is returned only
            // when toString throws.
            return String.valueOf(x);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int dpToPx(float dp) {
        // Needs AppContext.init's context. The float result is truncated: 16 dp at density 2 gives
        // 32, and 1.5 dp at density 1 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, AppContext.getContext().getResources().getDisplayMetrics());
    }

    public static <T> boolean hasIndex(final T[] array, int index) {
        return array != null && array.length > index;
    }

    public static boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isEmptyArray(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe: two nulls are equal, and a null never equals a non-null value.
        return ObjectsCompat.equals(first, second);
    }

    public static <T> T firstNonNull(T a, T b) {
        return (a != null ? a : b);
    }

    public static int roundPrice(int value) {
        // Adding 1 before rounding up to the next thousand moves exact multiples up a step: 999
        // gives 1000, 1000 gives 2000, and 1500 gives 2000.
        return (int) (Math.ceil((value + 1) / 1000d) * 1000L);
    }

    public static boolean classExists(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run when it is
            // found.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isNotEmpty(String text) {
        return (text != null && text.length() > 0);
    }

    public static boolean isNonEmptyHashMap(HashMap<?, ?> values) {
        return values != null && !values.isEmpty();
    }

    public static boolean isBlank(String text) {
        // trim strips chars up to and including space, so whitespace-only text counts as blank.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean hasText(String text) {
        return isNotBlank(text);
    }

    /**
     * Lower-case hex, two digits a byte; null gives null.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps only the low four bits after the sign-extending shift, so the byte
            // 0xAB gives ab.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * A stored activation code counts only when it holds text.
     */
    public static boolean isValid(String code) {
        return isNotBlank(code);
    }

    public static double toDouble(Number value) {
        return value == null ? 0d : value.doubleValue();
    }

    /**
     * A value may replace a template reference only when it does not bring the same reference back
     * (which would never resolve) and holds no '$' or '\\', which Matcher.appendReplacement reads as
     * group references and escapes.
     */
    public static boolean isSafeReplacement(String value, String reference) {
        // value and reference must not be null, since contains throws NullPointerException for
        // either.
        return !value.contains(reference) && value.indexOf('$') < 0 && value.indexOf('\\') < 0;
    }

    /**
     * True when the running app is a debuggable build; false before AppContext.init.
     */
    public static boolean isDebug() {
        Context context = AppContext.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
