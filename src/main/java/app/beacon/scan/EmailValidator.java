/*
 * Checks an address against the platform's EMAIL_ADDRESS pattern; matches() requires the whole
 * string to fit, not just a substring.
 */
package app.beacon.scan;

import android.util.Patterns;

import java.util.regex.Pattern;

public class EmailValidator {

    // ------------------------------------------------------------
    // Validation
    // ------------------------------------------------------------

    public static boolean isValidEmail(String email) {

        Pattern pattern = Patterns.EMAIL_ADDRESS;

        return pattern
                .matcher(email)
                .matches();
    }
}
