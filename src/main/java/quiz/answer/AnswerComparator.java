package quiz.answer;

import app.util.StringUtils;

import java.util.EnumSet;

/**
 * Compares answers under a set of match options. TEXT_ONLY overrides the others. Without it,
 * comparison is always case-sensitive and trims surrounding whitespace unless SPACE_SENSITIVE is
 * set.
 */
public class AnswerComparator implements ValueComparator {
    public enum MatchOption {NORMAL, CASE_SENSITIVE, SPACE_SENSITIVE, TEXT_ONLY}

    private EnumSet<MatchOption> options;

    public AnswerComparator(EnumSet<MatchOption> options) {
        this.options = options;
    }

    /***
     * Normalize text in a way to remove all characters other than letters, digits and spaces (dots and commas become spaces) and replace multiple space characters with single space character
     * @param text    source text to be normalized
     * @return        normalized text
     */
    private static String normalizeText(String text) {
        // Null or empty input yields null, which never matches in equalsText.
        if (StringUtils.isEmpty(text)) {
            return null;
        }

        int len = text.length();
        char[] charBuffer = new char[len];
        int index = 0;

        boolean prevCharWasSpace = false;

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            // convert punctiation to space
            if (ch == '.' || ch == ',') {
                // A dot or comma right after a space stays as it is and is then dropped by the
                // filter below, so "a, b" and "a ,b" both become "a b".
                if (!prevCharWasSpace) {
                    ch = ' ';
                }
            }

            // && binds tighter than ||, so only the space is gated by the flag. Tabs and other
            // symbols are dropped entirely, e.g. "a\tb" becomes "ab".
            if (Character.isLetter(ch) || Character.isDigit(ch) || ch == ' ' && !prevCharWasSpace) {
                // always make character lower-case, though results should not depend from case, especially in this case
                charBuffer[index] = Character.toLowerCase(ch);
                index++;

                if (ch == ' ') {
                    // raise flag that whitespace is found and replace sequence of spaces to the single whitespace
                    prevCharWasSpace = true;
                } else {
                    prevCharWasSpace = false;
                }
            }
        }

        // Trim removes the single leading or trailing space that may remain. Text made only of
        // symbols gives an empty string here, not null.
        return (new String(charBuffer, 0, index)).trim();
    }

    /***
     * Compares two values
     * 1. If left or right value has alternatives, each alternative tested with each other
     * 2. Otherwise original values are compared one to each other
     * 3. True is returned as soon as any tested comparison is true, otherwise false
     * @param left   left value
     * @param right  right value
     * @return true if the values or any pair of their alternatives are equal, otherwise false
     */
    @Override
    public boolean compare(AlternativeValue left, AlternativeValue right) {
        // compare original values if any alternative value is not assigned
        if (!left.hasAlternatives() && !right.hasAlternatives()) {
            // Neither side has alternatives, so the raw values are compared directly.
            return equalsText(left.getRaw(), right.getRaw());
        }

        for (String leftVar : left.getValues()) {
            for (String rightVar : right.getValues()) {
                if (equalsText(leftVar, rightVar)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean equalsText(String left, String right) {
        if (options.contains(MatchOption.TEXT_ONLY)) {
            // removes non-alphanumeric characters and compares with case ignorance
            left = normalizeText(left);
            right = normalizeText(right);

            return (left != null) && left.equalsIgnoreCase(right);
        } else {
            if (!options.contains(MatchOption.SPACE_SENSITIVE)) {
                // remove surrounding whitespace
                left = left.trim();
                right = right.trim();
            }
            // compares with regard to case
            return left.equals(right);
        }
    }
}
