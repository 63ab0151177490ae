/*
 * Applies named text transformations to a string, each filter working on the output of the one
 * before, in array order. Names that are not recognised are skipped, so they leave the text
 * unchanged. isKnownFilter tells ExpressionEvaluator whether a function name is a built-in filter,
 * and it must list the same fifteen names as the switch in applyFilters.
 */
package app.expression;

import app.util.StringUtils;

public class StringFilters {
    public static String applyFilters(String input, String[] filters) {
        // A null input, or a null or empty filter array, returns the input as it is.
        if (filters == null || filters.length == 0 || input == null) {
            return input;
        } else {
            for (String filter : filters) {
                // An earlier filter can produce null (convert_to_alphabet outside 1 to 26), which
                // ends the chain with null.
                if (input == null) {
                    return null;
                }

                switch (filter) {
                    // Remove french accents

                    case "french_clean":
                        // Only lowercase accented letters are replaced; their uppercase forms pass
                        // through unchanged.
                        input =
                                input
                                        .replace("ç", "c")
                                        .replace("ù", "u")
                                        .replace("û", "u")
                                        .replace("ü", "u")
                                        .replace("à", "a")
                                        .replace("â", "a")
                                        .replace("æ", "ae")
                                        .replace("œ", "oe")
                                        .replace("é", "e")
                                        .replace("è", "e")
                                        .replace("ê", "e")
                                        .replace("ë", "e")
                                        .replace("ï", "i")
                                        .replace("î", "i")
                                        .replace("ô", "o");
                        break;
                    case "german_clean":
                        // Umlauts map to two-letter spellings, so order matters: running
                        // french_clean first would already have turned ü into u.
                        input =
                                input
                                        .replace("ß", "ss")
                                        .replace("ö", "oe")
                                        .replace("ä", "ae")
                                        .replace("ü", "ue");
                        break;
                    case "no_space":
                    case "nospace":
                        // Only the plain space character is removed; tabs and other whitespace
                        // stay.
                        input = input.replace(" ", "");
                        break;
                    case "underlined":
                    case "space_to_underscore":
                        input = input.replace(" ", "_");
                        break;
                    case "upper":
                    case "uppercase":
                        // toUpperCase and toLowerCase without a Locale argument use the default
                        // locale.
                        input = input.toUpperCase();
                        break;
                    case "lower":
                    case "lowercase":
                        input = input.toLowerCase();
                        break;
                    case "sanitize_underscore":
                        // Apostrophes, forward slashes and backslashes each become an underscore.
                        input =
                                input
                                        .replace("'", "_")
                                        .replace("/", "_")
                                        .replace("\\", "_");
                        break;
                    case "plus":
                        // Text that is not an integer is left unchanged after the stack trace is
                        // printed. For example, 5 becomes 6 here and 4 under minus.
                        try {
                            int value = Integer.parseInt(input);
                            input = String.valueOf(value + 1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "minus":
                        try {
                            int value = Integer.parseInt(input);
                            input = String.valueOf(value - 1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "persian_num":
                        input = StringUtils.toPersianDigits(input);
                        break;
                    case "convert_to_alphabet":
                        try {
                            int value = Integer.parseInt(input);
                            input = toAlphabetLetter(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            return input;
        }
    }

    // Convert a number to alphabet letter order if possible
    private static String toAlphabetLetter(int letterNumber) {
        // Maps 1 to a and 26 to z; for example, 3 gives 'a' + 3 - 1 = c. Any other number gives
        // null.
        return (letterNumber > 0 && letterNumber < 27) ? String.valueOf((char) (('a' + letterNumber) - 1)) : null;
    }

    // Is the format a known built-in filter ?
    public static boolean isKnownFilter (String str) {
        // Switching on a null string throws, hence the early return.
        if (str == null) {
            return false;
        }
        switch (str) {
            case "persian_num":
            case "underlined":
            case "space_to_underscore":
            case "french_clean":
            case "sanitize_underscore":
            case "convert_to_alphabet":
            case "no_space":
            case "nospace":
            case "german_clean":
            case "lower":
            case "lowercase":
            case "upper":
            case "uppercase":
            case "plus":
            case "minus":
                return true;
            default:
                return false;
        }
    }
}
