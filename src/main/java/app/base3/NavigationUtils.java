/*
 * Static helpers that finish an activity after its exit transition, or move its whole task to the
 * background.
 */
package app.base3;

import androidx.appcompat.app.AppCompatActivity;

public class NavigationUtils {

    public static void finishWithTransition(BaseActivity activity) {
        activity.finishAfterTransition();
    }

    public static void sendToBackground(AppCompatActivity activity) {
        activity.moveTaskToBack(true);
    }

}
