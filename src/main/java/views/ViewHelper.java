package views;

import android.app.Activity;

/**
 * View helper bound to an activity (StaggeredGridActivity keeps one); it holds no other state.
 */
public class ViewHelper {
    private final Activity activity;

    public ViewHelper(Activity activity) {
        this.activity = activity;
    }
}
