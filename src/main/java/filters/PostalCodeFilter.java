package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only input that keeps the field a beginning of a postal code "NN-NNN": two digits,
 * a dash, three digits. Any other edit is refused.
 */
public class PostalCodeFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.matches("\\d{0,2}|\\d{2}-\\d{0,3}"))
            return null;
        return dest.subSequence(dstart, dend);
    }
}
