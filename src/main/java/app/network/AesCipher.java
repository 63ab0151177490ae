/*
 * Wraps AES in CBC mode with a key and IV fixed at construction, plus hex conversion for carrying
 * ciphertext as text. Without provider padding, encrypt pads text with zero bytes to a 16-byte
 * boundary and decrypt strips all trailing zero bytes; with padding the provider aligns the
 * blocks. Each encrypt or decrypt call re-initialises the one Cipher with the stored key and IV,
 * so calls do not depend on each other.
 */
package app.network;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCipher {

    static {
        // Android ships the "BC" provider that the ciphers below name; a desktop JVM has to add it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private IvParameterSpec iv;
    private SecretKeySpec secretKey;
    private Cipher cipher;
    private boolean usePadding;

    static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public AesCipher(byte[] iv, byte[] key) {
        this(iv, key, false);
    }

    /**
     * usePadding selects PKCS5 padding or none; if the lookup fails, the exception is only printed
     * and cipher stays null, so later calls throw the wrapped exception.
     */
    public AesCipher(byte[] iv, byte[] key, boolean usePadding) {
        this.usePadding = usePadding;
        this.iv = new IvParameterSpec(iv);
        this.secretKey = new SecretKeySpec(key, "AES");
        try {
            if (usePadding)
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            else
                cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; the bytes 0x0A and 0xFF give
     * 0aff, so the output is twice the input length.
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Reverses toHex: null or under two characters gives null, an odd trailing character is
     * ignored, and a non-hex pair throws NumberFormatException; 0aff gives the bytes 0x0A and
     * 0xFF.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) return null;
        if (hex.length() < 2) return null;

        int len = hex.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            b[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return b;
    }

    private String padWithZeros(String plain) {
        if (usePadding) return plain;

        // Adds 1 to 16 NUL characters, a whole block when the length is already aligned; 20 bytes
        // gets 12 more, reaching 32.
        int p = 16 - (plain.getBytes().length % 16);
        for (int i = 0; i < p; i++) {
            plain += "\000";
        }
        return plain;
    }

    public byte[] decrypt(String encryptedTextHex) throws Exception {

        if (encryptedTextHex == null || encryptedTextHex.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decrypted = cipher
                    .doFinal(fromHex(encryptedTextHex));

            // Strips every trailing zero byte, undoing padWithZeros: abc padded to 16 bytes comes
            // back as its 3 bytes. Plaintext that itself ends in zero bytes loses them too.
            if (decrypted.length > 0) {
                int z = 0;
                for (int i = decrypted.length - 1; i >= 0; i--) {
                    if (decrypted[i] == 0)
                        z++;
                    else
                        break;
                }
                if (z > 0) {
                    byte[] nd = new byte[decrypted.length - z];
                    System.arraycopy(decrypted, 0, nd, 0, decrypted.length - z);
                    decrypted = nd;
                }
            }

            return decrypted;
        } catch (Exception e) {
            // The original exception is replaced by one carrying only its message with a prefix.
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public byte[] encrypt(String plainText) throws Exception {

        if (plainText == null || plainText.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encrypted = cipher.doFinal(padWithZeros(plainText)
                    .getBytes());

            return encrypted;
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    /**
     * Encrypts the bytes as given, without padWithZeros, so in no-padding mode the length must
     * already be a multiple of 16.
     */
    public byte[] encryptBytes(byte[] plainText) throws Exception {

        if (plainText == null || plainText.length == 0) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encrypted = cipher.doFinal(plainText);

            return encrypted;
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

}
