/*
 * Converts between byte arrays and uppercase hex text, and wraps AES in CBC mode with no padding,
 * keyed by the caller and using the UTF-8 bytes of a fixed IV string. encrypt runs encryptBytes
 * and hex-encodes the ciphertext with a trailing newline. decrypt hex-decodes its input, runs
 * decryptBytes and returns the plaintext as UTF-8 text. Both public wrappers catch exceptions from
 * the cipher step, log them and return null, so callers get null instead of an exception.
 */
package app.codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

import base.BaseApplication;

public class AesCrypto
{
    /**
     * Resolved once, when the class loads, from the application instance.
     */
    private static Logger LOG = BaseApplication.getInstance().getLogger();

    /**
     * Its 16 ASCII characters give the 16 UTF-8 bytes used as the IV in both directions, so a
     * round trip only works when both sides use this same string.
     */
    private static String IV = "AAAABBBBCCCCDDDD";

    /**
     * Each byte becomes two characters, high nibble first. The 0xFF mask turns a signed byte into
     * 0..255; for example byte -89 gives 167, so 167 >>> 4 = 10 gives 'A' and 167 & 15 = 7 gives
     * '7'. Null input returns null and an empty array returns "".
     */
    public static String toHex (byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        int len = bytes.length;
        char[] out = new char[len * 2];
        for (int i = 0; i < len; i++)
        {
            int i2 = bytes[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[i2 >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[i2 & 15];
        }
        return new String(out);
    }

    /**
     * The hex must decode to a whole number of 16-byte blocks because the cipher adds no padding.
     * Otherwise doFinal throws, the error is logged and null is returned.
     */
    public static String decrypt (String data, byte[] key)
    {
        String result = null;

        try
        {
            byte[] out = hexToBytes(data);
            result = decryptBytes(out, key);
        }
        catch (Exception e)
        {
            LOG.error(e.toString());
        }

        return result;
    }

    private static String decryptBytes (byte[] data, byte[] key)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException
    {
        // With NoPadding the input length must be a multiple of 16 bytes. The key must be a valid
        // AES length (16, 24 or 32 bytes), or init throws InvalidKeyException.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        cipher.init(
            Cipher.DECRYPT_MODE, 
            new SecretKeySpec(
                key, 
                "AES"), 
            new IvParameterSpec(
                IV.getBytes("UTF-8")));
        // Any filler bytes the sender added to reach a block boundary remain in the returned
        // string.
        return new String(cipher.doFinal(data), "UTF-8");
    }

    public static String encrypt (byte[] data, byte[] key)
    {
        byte[] encrypted;

        try
        {
            encrypted = encryptBytes(data, key);
        }
        catch (Exception e)
        {
            LOG.error(e.toString());
            return null;
        }

        // The newline is appended after the hex text, so the ciphertext itself stays pure hex.
        return toHex(encrypted) + "\n";
    }

    private static byte[] encryptBytes (byte[] data, byte[] key)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException, 
        NoSuchPaddingException
    {
        // Callers must pass plaintext already sized to a multiple of 16 bytes, since no padding is
        // added here.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(
            Cipher.ENCRYPT_MODE, 
            new SecretKeySpec(
                key, 
                "AES"), 
            new IvParameterSpec(
                IV.getBytes("UTF-8")));

        return cipher.doFinal(data);
    }

    /**
     * Reads two characters per byte, and Character.digit accepts either case; for example "1f"
     * gives (1 << 4) + 15 = 31. The input must have even length, because the last pair reads
     * charAt(i + 1).
     */
    public static byte[] hexToBytes(String hexString)
    {
        if (hexString == null)
        {
            return null;
        }
        int len = hexString.length();
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            out[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }
        return out;
    }

    // protected data members
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
