/*
 * Shows or clears an EditText error, drawing the message text in the platform's primary_text_dark
 * color.
 */
package app.beacon.scan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import app.bitmap.ResourceCache;

public class EditTextErrors {

    public static void showError(Context context, EditText editText, int stringResId) {

        // A zero or negative id clears the error, so callers can pass 0 to mean no error.
        if (stringResId <= 0) {
            editText.setError(null);
            return;
        }

        int color = ResourceCache.getColor(context, android.R.color.primary_text_dark);

        ForegroundColorSpan fgColorSpan =
                new ForegroundColorSpan(color);

        SpannableStringBuilder builder =
                new SpannableStringBuilder(context.getText(stringResId));

        // The span covers the whole text, from index 0 to its length, with no flags.
        builder.setSpan(fgColorSpan,
                        0,
                        builder.length(),
                        0);

        editText.setError(builder);
    }
}
