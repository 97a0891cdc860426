/*
 * Rates a password by its estimated entropy and publishes the result in public fields, color,
 * message and entropyBits, which the caller reads after each updateStrength call. Entropy is the
 * password length times log2 of a charset size built from the character classes that appear. The
 * result falls into one of four bands. The boolean return says whether the password passes,
 * meaning it scores above the weak band.
 */
package app.beacon.scan;

import android.content.Context;
import android.graphics.Color;

import java.util.regex.Pattern;

import app.res.StringIds;

public class PasswordStrength {

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private final int weakThreshold = 16;
    private final int mediumThreshold = 32;
    private final int strongThreshold = 64;
    public double entropyBits;

    public int color;

    public String message;

    private Context context;

    /**
     * Set only for an empty password; the other branches leave its previous value.
     */
    public int backgroundColor;

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------

    public PasswordStrength(Context context) {

        this.context = context;
    }

    // ------------------------------------------------------------
    // Regex helpers
    // ------------------------------------------------------------

    private boolean hasLowercase(String password) {

        // find() succeeds if any character of the class appears anywhere in the password.
        Pattern pattern =
                Pattern.compile("[a-z]");

        return pattern.matcher(password).find();
    }

    private boolean hasDigit(String password) {

        Pattern pattern =
                Pattern.compile("\\d");

        return pattern.matcher(password).find();
    }

    private boolean hasSymbol(String password) {

        // Matches any character other than ASCII letters and digits, plus underscore, so spaces,
        // punctuation and non-ASCII letters all count as symbols.
        Pattern pattern =
                Pattern.compile("[\\W|_]");

        return pattern.matcher(password).find();
    }

    private boolean hasUppercase(String password) {

        Pattern pattern =
                Pattern.compile("[A-Z]");

        return pattern.matcher(password).find();
    }

    // ------------------------------------------------------------
    // Charset size calculation
    // ------------------------------------------------------------

    private int charsetSize(String password) {

        // Adds a fixed weight for each class present: digits 10, lowercase 26, uppercase 26,
        // symbols 31. For example, "abc123" gives 36.
        int charsetSize = 0;

        if (hasDigit(password)) {

            charsetSize += 10;
        }

        if (hasLowercase(password)) {

            charsetSize += 26;
        }

        if (hasUppercase(password)) {

            charsetSize += 26;
        }

        if (hasSymbol(password)) {

            charsetSize += 31;
        }

        return charsetSize;
    }

    // ------------------------------------------------------------
    // Public evaluation
    // ------------------------------------------------------------

    public boolean updateStrength(String password, String passwordOld) {

        // ============================
        // Empty password
        // ============================

        if (password == null
            || password.length() == 0) {

            entropyBits = 0;

            color = Color.argb(255, 255, 0, 0);

            backgroundColor =
                    Color.argb(50, 255, 0, 0);

            message =
                    context.getString(StringIds.weakPassword);

            return false;
        }

        // ============================
        // Entropy calculation
        // ============================

        int charsetSize =
                charsetSize(password);

        // Example: 8 lowercase characters give 26^8, about 37.6 bits, which is
        // strong. Very long passwords overflow to Infinity, which still falls in the top band.
        double combinationsCount =
                Math.pow(charsetSize, password.length());

        // Dividing by log(2) gives log2 of the combination count. For "abc123" the charset is 36,
        // and 36^6 gives about 31.0 bits, which falls in the medium band.
        double entropy =
                Math.log(combinationsCount)
                / Math.log(2);

        // A password equal to passwordOld scores 0 bits, so reusing the old one always rates weak
        // and returns false.
        entropyBits =
                !password.equals(passwordOld)
                ? entropy
                : 0.0;

        // ============================
        // Classification
        // ============================

        if (entropyBits <= weakThreshold) {

            color = Color.argb(255, 255, 0, 0);

            message =
                    context.getString(StringIds.weakPassword);

            return false;
        }

        else if (entropyBits <= mediumThreshold) {

            color = Color.argb(255, 255, 200, 0);

            message =
                    context.getString(StringIds.mediumPassword);

            return true;
        }

        else if (entropyBits <= strongThreshold) {

            color = Color.argb(255, 0, 255, 0);

            message =
                    context.getString(StringIds.strongPassword);

            return true;
        }

        else {

            color = Color.argb(255, 0, 180, 0);

            message =
                    context.getString(StringIds.veryStrongPassword);

            return true;
        }
    }
}
