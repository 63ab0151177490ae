package app.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: of a text (as lower-case hex, for the session token) and of a file's bytes (for the
 * size-and-hash check of downloaded files).
 */
public class FileHasher {

    public static String hash(String text) {
        return AesCipher.toHex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A file that can't be read throws UncheckedIOException.
     */
    public static byte[] hash(File file) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return digest.digest();
    }

    public static String computeHash(File file) {
        return AesCipher.toHex(hash(file));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
