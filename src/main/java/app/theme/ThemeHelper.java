/*
 * Keeps one process-wide theme resource id that BaseActivity applies in onCreate when positive; -1
 * means none, and storing it can also recreate an activity.
 */
package app.theme;

import androidx.appcompat.app.AppCompatActivity;

public class ThemeHelper {

    private static int themeResId = -1;

    public static void applyThemeAndRecreate(AppCompatActivity activity, int themeResId) {
        // Stored before recreate so the recreated activity's onCreate reads the new id.
        ThemeHelper.themeResId = themeResId;
        activity.recreate();
    }

    public static int getThemeResId() {
        return themeResId;
    }

    public static void setThemeResId(int themeResId) {
        ThemeHelper.themeResId = themeResId;
    }

}
