package app.network;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class ByteUtils {

    private static final byte[] HEX_DIGITS = {
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
            0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66
    };

    // placeholder key material
    private static final byte[] KEY_DATA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] IV_DATA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    public static byte[] toUtf8Bytes(char[] chars) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(charBuffer.array(), '\u0000'); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return bytes;
    }

    public static byte[] sha512Hex(byte[] bytes, int limit) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
            md.update(bytes);
            byte[] hash = md.digest();
            byte[] hex = new byte[limit];
            for (int i = 0, k = 0; i < limit; i += 2, k++) {
                hex[i] = HEX_DIGITS[(hash[k] & 0xF0) >>> 4];
                hex[i + 1] = HEX_DIGITS[hash[k] & 0x0F];
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptWithKey(String ciphered, byte[] key) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, key, true);
        try {
            byte[] plainBytes = aesCipher.decrypt(ciphered);
            return new String(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptDefault(String ciphered) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, deriveKey(IV_DATA));
        try {
            String decoded = new String(aesCipher.decrypt(ciphered));
            return new String(aesCipher.decrypt(decoded));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptSimple(String ciphered) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, deriveKey(IV_DATA));
        try {
            return new String(aesCipher.decrypt(ciphered));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptWithKey(String plain, byte[] key) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, key, true);
        try {
            byte[] cipherBytes = aesCipher.encryptBytes(plain.getBytes());
            return AesCipher.toHex(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptDouble(String plain) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, deriveKey(IV_DATA));
        try {
            return AesCipher.toHex(aesCipher.encrypt(AesCipher.toHex(aesCipher.encrypt(plain))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptSimple(String plain) {
        byte[] iv = deriveKey(KEY_DATA);
        AesCipher aesCipher = new AesCipher(iv, deriveKey(IV_DATA));
        try {
            return AesCipher.toHex(aesCipher.encrypt(plain));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] deriveKey(byte[] data) {
        byte[] res = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                res[i] = (byte) (data[i] ^ 1);
                continue;
            }
            res[i] = (byte) (data[i] ^ data[i - 1] + 1);
        }
        return sha512Hex(res, 16);
    }

    public static byte[] shiftBytes(byte[] data, int shift) {
        byte[] res = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                res[i] = (byte) ((char) (data[i] ^ 1) + shift);
                continue;
            }
            res[i] = (byte) ((char) (data[i] ^ data[i - 1] + 1) + shift);
        }
        return res;
    }

    public static String buildDateToken(String extra) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return FileHasher.hash(String.valueOf(calendar.get(Calendar.YEAR)) + calendar.get(Calendar.DAY_OF_YEAR) + (extra == null ? "" : extra));
    }

    public static byte[] shiftBytesDefault(byte[] data) {
        return shiftBytes(data, 47);
    }

    public static String buildDefaultToken() {
        return buildDateToken("");
    }

}
