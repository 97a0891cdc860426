/*
 * Keeps an activity's screen on by setting FLAG_KEEP_SCREEN_ON on its window, and lets the screen
 * turn off again by clearing that flag. The flag is not counted, so one allowScreenOff undoes any
 * number of keepScreenOn calls.
 */
package app.beacon.scan;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenWakeLock {

    // =====================================================
    // Keep screen on
    // =====================================================

    public static void keepScreenOn(AppCompatActivity activity) {

        activity.getWindow()
                .addFlags(WindowManager.LayoutParams
                                  .FLAG_KEEP_SCREEN_ON);

    }

    // =====================================================
    // Release
    // =====================================================

    public static void allowScreenOff(AppCompatActivity activity) {

        activity.getWindow()
                .clearFlags(WindowManager.LayoutParams
                                    .FLAG_KEEP_SCREEN_ON);
    }
}
