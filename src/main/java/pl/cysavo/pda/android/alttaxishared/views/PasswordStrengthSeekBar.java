/*
 * Colors and fills a progress bar according to how strong a password looks. setPassword scores the
 * string by adding fixed weights for each character class found and for length. It then maps the
 * score to one of four colors and progress steps and records whether the password counts as valid.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.regex.Pattern;

import app.res.ColorIds;

public final class PasswordStrengthSeekBar extends ProgressBar {

    private static final Pattern DIGIT_PATTERN = Pattern.compile(".*(\\d).*");

    private static final Pattern LOWERCASE_PATTERN = Pattern.compile(".*[a-z].*");

    private static final Pattern SPECIAL_PATTERN = Pattern.compile(".*[.,@`#$%^&*(){}|/<>!?\\-+;:].*");

    private static final Pattern UPPERCASE_PATTERN = Pattern.compile(".*[A-Z].*");


    private boolean isValid;
    private String password;


    /**
     * Each test adds a distinct weight (lowercase 16, uppercase 32, digit 64, special 128, at
     * least 12 characters 256), so the score runs from 0 to 496. For example, "abcDEF12" scores 16
     * + 32 + 64 = 112.
     */
    private final int computeStrength(String str) {
        int strength = hasLowercase(str) ? 16 : 0;
        if (hasUppercase(str)) {
            strength += 32;
        }
        if (hasDigit(str)) {
            strength += 64;
        }
        if (hasSpecial(str)) {
            strength += 128;
        }
        return isLongEnough(str) ? strength + 256 : strength;
    }

    /**
     * A score below 48 means at most lowercase letters alone or uppercase letters alone, and 496
     * is reached only when all five tests pass; "abcDEF12" at 112 gets the medium color.
     */
    private final int colorForStrength(int strength) {
        if (strength < 48) {
            return getResources().getColor(ColorIds.password_weak);
        }
        if (strength < 240) {
            return getResources().getColor(ColorIds.password_medium);
        }
        if (strength < 496) {
            return getResources().getColor(ColorIds.password_strong);
        }
        return getResources().getColor(ColorIds.password_very_strong);
    }

    private final boolean hasDigit(String str) {
        return DIGIT_PATTERN.matcher(str).matches();
    }

    private final boolean hasLowercase(String str) {
        return LOWERCASE_PATTERN.matcher(str).matches();
    }

    private final boolean hasSpecial(String str) {
        return SPECIAL_PATTERN.matcher(str).matches();
    }

    private final boolean hasUppercase(String str) {
        return UPPERCASE_PATTERN.matcher(str).matches();
    }

    private final boolean isLongEnough(String str) {
        return str.length() >= 12;
    }

    /**
     * Zero, such as for a string of spaces shorter than 12, gives an empty bar. The other bands
     * match colorForStrength, so 112 gives 50.
     */
    private final int progressForStrength(int strength) {
        if (strength == 0) {
            return 0;
        }
        if (strength < 48) {
            return 25;
        }
        if (strength < 240) {
            return 50;
        }
        if (strength < 496) {
            return 75;
        }
        return 100;
    }

    private final boolean updateStrength(String str) {
        int strength = computeStrength(str);
        setProgressTintList(ColorStateList.valueOf(colorForStrength(strength)));
        setProgress(progressForStrength(strength));
        // The limit of 17 rejects a score of 16, which means lowercase letters alone. Every other
        // non-zero score passes, including uppercase alone at 32.
        return strength >= 17;
    }

    public final void setPassword(String str) {
        this.password = str;
        // A null or empty string is marked invalid without rescoring, so the bar keeps its
        // previous color and progress.
        if (TextUtils.isEmpty(str)) {
            this.isValid = false;
        } else {
            this.isValid = updateStrength(str);
        }
    }

    public PasswordStrengthSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
