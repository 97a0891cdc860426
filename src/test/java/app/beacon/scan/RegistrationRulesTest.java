/*
 * Checks the registration rules through their static validators and a PasswordStrength built on
 * the Robolectric application's context, whose string resources supply the expected messages.
 */
package app.beacon.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.StringIds;

/** The checks of the registration form: e-mail, postal code, password strength. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationRulesTest {

    @Test
    public void emailMustMatchAsAWhole() {
        assertTrue(EmailValidator.isValidEmail("jan.kowalski@example.com"));
        assertFalse(EmailValidator.isValidEmail("jan.kowalski@"));
        // A valid address inside other text is rejected, so the pattern must cover the whole
        // input.
        assertFalse(EmailValidator.isValidEmail("mail: jan.kowalski@example.com"));
    }

    @Test
    public void postalCodeIsTwoDigitsDashThreeDigits() {
        assertTrue(PlateValidator.matchesPlateFormat("12-345"));
        assertFalse(PlateValidator.matchesPlateFormat("12345"));
        // One digit too many after the dash fails as well, so the length is exact.
        assertFalse(PlateValidator.matchesPlateFormat("12-3456"));
    }

    @Test
    public void passwordStrengthFollowsEntropyBands() {
        Context context = RuntimeEnvironment.getApplication();
        PasswordStrength strength = new PasswordStrength(context);

        // 8 lowercase letters: 8 * log2(26) = 37.6 bits, strong
        assertTrue(strength.updateStrength("qwertzui", null));
        assertEquals(context.getString(StringIds.strongPassword), strength.message);
        // The computed entropy is compared within 0.1 bits of the figure above.
        assertEquals(37.6, strength.entropyBits, 0.1);

        // 3 lowercase letters and a digit: 4 * log2(36) = 20.7 bits, medium
        assertTrue(strength.updateStrength("abc1", null));
        assertEquals(context.getString(StringIds.mediumPassword), strength.message);

        // Two letters fall below the medium band, so updateStrength returns false and sets the
        // weak message.
        assertFalse(strength.updateStrength("ab", null));
        assertEquals(context.getString(StringIds.weakPassword), strength.message);

        // the old password again counts as no entropy
        assertFalse(strength.updateStrength("Qwertzui1!", "Qwertzui1!"));
        // Empty input is not accepted either.
        assertFalse(strength.updateStrength("", null));
    }
}
