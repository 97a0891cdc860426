/*
 * Computes a short hash from the app's package name and signing signature. getSignatureHashes
 * reads the signatures from the PackageManager and passes each to hashPackageSignature, which
 * returns an 11-character Base64 string. getSignatureHash returns the first of these, or null.
 */
package app.beacon.scan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Retrieve the app's signature hash.
 */
public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();


    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signature hashes for this app
     */
    private ArrayList<String> getSignatureHashes() {
        ArrayList<String> appSignatures = new ArrayList<>();

        try {
            final String packageName = getPackageName();
            final PackageManager packageManager = getPackageManager();
            // GET_SIGNATURES fills the signatures array of the returned PackageInfo.
            final Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                final String hash = hashPackageSignature(packageName, signature.toCharsString());
                if (hash != null) {
                    // Formatting with "%s" leaves the hash text unchanged.
                    appSignatures.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The list is still returned, empty, so getSignatureHash then yields null.
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }

        return appSignatures;
    }

    /**
     * Hashes "<package> <signature>" as UTF-8 with SHA-256 and keeps a short Base64 prefix of the
     * digest.
     */
    private static String hashPackageSignature(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] rawHash = messageDigest.digest();

            // Keeps the first 9 of the 32 digest bytes; 9 bytes are 72 bits, which Base64 encodes
            // as exactly 12 characters with no padding.
            byte[] truncatedHash = Arrays.copyOfRange(rawHash, 0, 9);

            String base64Hash = Base64.encodeToString(truncatedHash, Base64.NO_PADDING | Base64.NO_WRAP);

            // Cuts the 12 characters down to 11.
            base64Hash = base64Hash.substring(0, 11);
            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash));

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        // Reached only when SHA-256 is unavailable; getSignatureHashes skips a null result.
        return null;
    }

    public String getSignatureHash() {
        ArrayList<String> signatures = getSignatureHashes();
        // Yields null when no signature produced a hash.
        return signatures != null && signatures.size() > 0 ? signatures.get(0) : null;
    }
}
