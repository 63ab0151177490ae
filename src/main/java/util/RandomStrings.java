/*
 * Builds each id by drawing every character independently from the 62 letters and digits with a
 * SecureRandom; length 0 gives an empty string.
 */
package util;

import java.security.SecureRandom;

/**
 * Random ids made of letters and digits.
 */
public class RandomStrings {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String random(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
