package app.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import core.CoreApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;

import app.res.StringIds;

/**
 * AES-GCM helpers on AndroidKeyStore keys named by a caller-given alias. Ciphertext is the 12-byte
 * IV followed by the GCM output; string forms use Base64 without line breaks.
 */
public  class KeystoreCrypto {



private static final Charset charset = StandardCharsets.UTF_8;

/**
 * Returns null when encryption fails; a null plainText throws instead.
 */
public static String encryptString(String plainText,String KeyAlias){
    byte[] dataToEncrypt = plainText.getBytes(charset);
    byte[] encrypted = encryptWithKey(dataToEncrypt,KeyAlias);
    if( encrypted !=null) {
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }else return null;
}


public static byte[] encryptToBytes(String plainText,String KeyAlias){
    byte[] dataToEncrypt = plainText.getBytes(charset);
    return encryptWithKey(dataToEncrypt,KeyAlias);

}

public static String encryptToBase64(byte[] dataIn,String KeyAlias){
    byte[] encrypted = encryptWithKey(dataIn,KeyAlias);
    if( encrypted !=null) {
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }else return null;
}



/**
 * Any failure, including malformed Base64 or a wrong key, yields null rather than an exception.
 */
public static String decryptString(String encryptedBase64,String KeyAlias){
    try {
        byte[] encrypted = Base64.decode(encryptedBase64, Base64.NO_WRAP);

        return new String(decryptWithKey(encrypted,KeyAlias),charset);
    } catch (Exception e) {
        logger.error(e.toString());
        return null ;
    }

}

/**
 * Nothing is caught here, so a failed decrypt comes out as an exception, not null.
 */
public static String decryptToString(byte[] dataIn,String KeyAlias){
    return new String(decryptWithKey(dataIn,KeyAlias),charset);
}

public static byte[] decryptBase64ToBytes(String encryptedBase64,String KeyAlias){
    byte[] encrypted = Base64.decode(encryptedBase64, Base64.NO_WRAP);
    return decryptWithKey(encrypted,KeyAlias);
}



/**
 * Encrypt provided byte array and return byte array
 * consisting of encryption IV (initialization vector)
 * concatenated with encrypted input byte array.
 * If no key exists under KeyAlias, a new one is generated in the Android KeyStore.
 * @param dataIn - input which should be encrypted
 * @return array consisting of encryption IV byte array
 * concatenated with encrypted input byte array.
 * If any exception occur null is returned.
 */
private static byte[] encryptWithKey(byte[] dataIn, String KeyAlias) {
    if (KeyAlias == null) {
        throw new RuntimeException("KeyAlias MUST NOT be null");
    }
    try {
        SecretKey secretKey;

        // The first call for an alias creates the key; later calls reuse it.
        secretKey =   getSecretKey(KeyAlias) ;
        if (secretKey == null) {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(
                            KeyAlias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());

            secretKey = keyGenerator.generateKey();

        }
        // No IV is passed, so the keystore picks one on each call and repeated calls on the same
        // input give different output.
        final Cipher cipher2 = Cipher.getInstance("AES/GCM/NoPadding");
        cipher2.init(Cipher.ENCRYPT_MODE, secretKey);

        final byte[] iv = cipher2.getIV();

        final byte[] encryptedData = runCipherInChunks(cipher2, dataIn);

        // Example: 100 plaintext bytes give 12 IV bytes, 100 ciphertext bytes and a 16-byte tag,
        // 128 in all.
        final byte[] result = new byte[iv.length + encryptedData.length];

        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encryptedData, 0, result, iv.length, encryptedData.length);

        return result;
    } catch (Exception e) {
        logger.error(e.toString());
        return null;
    }
}


/**
 * Decrypt provided byte array. Assumption is,
 * that initial bytes of dataInput contain encryption IV.
 * @param dataInput - input which should be decrypted
 * @return decrypted input data
 * If any exception occur null is returned.
 */
private static byte[] decryptWithKey(final byte[] dataInput,String KeyAlias) {
    if (KeyAlias == null) {
        throw new RuntimeException("KeyAlias MUST NOT be null");
    }


    try {

        // Must match the IV length encryptWithKey writes. Input shorter than 12 bytes fails the
        // copy and returns null.
        final byte[] iv = new byte[12];

        System.arraycopy(dataInput, 0, iv, 0, iv.length);

        final byte[] encrypted = new byte[dataInput.length - iv.length];

        System.arraycopy(dataInput, iv.length, encrypted, 0, encrypted.length);

        // Decryption never creates a key; a missing alias gives a null key, init fails and null is
        // returned.
        final SecretKey key = getSecretKey(KeyAlias) ;

        // A 128-bit tag is assumed; input altered after encryption fails the tag check and yields
        // null.
        final GCMParameterSpec spec = new GCMParameterSpec(128, iv);

        final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");

        c.init(Cipher.DECRYPT_MODE, key, spec);

        return runCipherInChunks(c,encrypted);
    } catch (Exception e) {
        logger.error(e.toString());
        return null;
    }
}

/**
 * Public method that encrypts file inplace i.e current files contents will be "replaced"
 * with it's encrypted version.
 * @param context  - Android context
 * @param absPath  - Absolute path to file that should be encrypted
 * @param alias - Alias that allows to extract one of sign keys. If null then proper default alias
 *              should be retrieved using context.
 */
public static void encryptFileInPlace(Context context,String absPath, String alias ){

    processFile(context,absPath,alias,true,true);
}

/**
 * Public method that decrypts encrypted file provided by given absolute file path.
 * and returns raw contents of file.
 * @param context - Android context
 * @param absPath - absolute path to file that should be decrypted
 * @param alias - Alias that allows to extract one of sign keys. If null then proper default alias
 *              should be retrieved using context.
 * @return decrypted raw contents of encrypted file
 */
public static byte[] readFileDecrypted(Context context,String absPath, String alias ){
    return processFile(context,absPath,alias,false,false);

}

/**
 * This private method encrypts/decrypts file specified by encrypt flag and provided by pointing
 * it's absolute path.
 * @param context - Android Context
 * @param absPath - Absolute path to file that should be encrypted/decrypted.
 * @param keyAlias - Alias that allows to extract one of sign keys. If null default alias
 *                 built from the context is used.
 * @param encrypt If true operation is set is ENCRYPT, DECRYPT otherwise
 * @param saveFile If true store processed data into file overwrite existing data,
 *                 just read file otherwise
 * @return processed file contents, or null if any exception occurs
 */
private static byte[] processFile(Context context,String absPath, String keyAlias,
                                  boolean encrypt, boolean saveFile ){
    final File file = new File(absPath);
    final int size = (int) file.length();
    final byte[] data = new byte[size];
    final byte[] output;
    try {
        final BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        buf.read(data, 0, data.length);
        buf.close();

        if( keyAlias  == null ){
            // Example: resource text abc gives K40abc100. Encrypting and decrypting must resolve
            // to the same alias or no key is found.
            keyAlias ="K40"+context.getString(StringIds.encryptionKeyName)+"100";
        }
        if(encrypt) {
            output = encryptWithKey(data, keyAlias);
        } else {
            output = decryptWithKey(data, keyAlias);
        }
        if(saveFile && output != null) {
            final BufferedOutputStream outputStream = new BufferedOutputStream(new
                    FileOutputStream(file));
            try {
                outputStream.write(output);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        }
    } catch (Exception e) {
        logger.error(e.toString());
        return null;
    }
    return output;

}


/**
 * Method get SecretKey by provided
 * @param KeyAlias
 * @return SecretKey or null if exception occurs (also when no key is stored under the alias)
 */
private static SecretKey getSecretKey(String KeyAlias) {
    try {
        final KeyStore keyStore;

        keyStore = KeyStore.getInstance("AndroidKeyStore");

        keyStore.load(null);

        final KeyStore.SecretKeyEntry secretKeyEntry;


            // A missing alias gives null here, so getSecretKey() throws and the method returns
            // null with a warning.
            secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KeyAlias, null);

        // a missing entry ends up in the catch below
        return secretKeyEntry.getSecretKey();
    } catch (Exception e) {
        logger.warn(e.toString());
        return null;
    }
}


private static byte[] runCipherInChunks(Cipher cipher, byte[] data) throws BadPaddingException, IllegalBlockSizeException {
    int ns = 32000;
    int offset;

    ArrayList<byte[]> buff = new ArrayList<>();
    // Loops while more than ns bytes remain, so doFinal gets 1 to 32000 bytes, or 0 for empty
    // input. Example: 70000 bytes give updates at 0 and 32000, then doFinal on 6000.
    for(offset=0;offset<data.length-ns;offset+=ns) {
        byte[] part = Arrays.copyOfRange(data,offset,offset+ns);
        buff.add(cipher.update(part));
    }

    byte[] part = Arrays.copyOfRange(data,offset,data.length);
    buff.add(cipher.doFinal(part));

    if (buff.size()==1) return buff.get(0);

    byte[] last = buff.get(buff.size()-1);
    // A final output longer than ns is taken as the whole result, earlier updates having returned
    // nothing.
    if (last.length > ns) return last;

    // Concatenates the pieces in order. Example: pieces of 32000, 32000 and 6016
    // give 70016 bytes.
    int total = 0;
    for(byte[] part1:buff) {
        if (part1 != null) total += part1.length;
    }
    byte[] result = new byte[total];
    offset = 0;
    for(byte[] part1:buff) {
        if (part1 == null) continue;
        System.arraycopy(part1,0,result,offset,part1.length);
        offset+=part1.length;
    }

    return result;

}

/**
 * Set when the class loads, so the application must exist before this class is first used.
 */
private static Logger logger = CoreApplication.getApplication().getLogger();



}
