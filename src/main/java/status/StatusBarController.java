package status;

import android.app.Activity;
import android.view.Window;

/**
 * Shows the connection state in the status bar colour of an activity: idle (connected) keeps the
 * colour the window had, otherwise the error colour is shown. Active while its activity lives.
 */
public class StatusBarController {
    private static final int ERROR_COLOR = 0xFFB00020;

    private final Activity activity;
    private final int idleColor;

    public StatusBarController(Activity activity) {
        this.activity = activity;
        this.idleColor = activity.getWindow().getStatusBarColor();
    }

    public boolean isActive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public void setIdle(boolean idle) {
        Window window = activity.getWindow();
        window.setStatusBarColor(idle ? idleColor : ERROR_COLOR);
    }
}
