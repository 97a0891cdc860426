/*
 * Shows one shared indeterminate spinner over the progress layout while any named progress action
 * is open. Requests add a name to an active list and hides remove it; the spinner goes away only
 * when that list is empty. A non-blocking request waits 500 ms and shows the spinner only if
 * exactly one action is then active. The spinner is built once, sized and tinted from the theme,
 * and is later detached and reattached rather than rebuilt.
 */
package app.base3;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.cysavo.tools.ui.ProgressLayout;
import app.bitmap.ThemeResources;
import app.res.ColorIds;
import app.async2.DelayedRunner;

public abstract class ProgressActivity extends BaseActivity {

    private HashMap<String,Long> actionTimes = new HashMap<>();
    /**
     * Names of open progress actions; requestProgress checks contains first, so no name appears
     * twice.
     */
    private ArrayList<String> activeActions = new ArrayList<>();
    private ArrayList<String> pendingActions = new ArrayList<>();

    protected ProgressBar progressBar;

    public void showProgress() {
        // Both no-argument methods use the same fixed name, so they pair with each other.
        showProgress("DEFAULT_PROGRESS_ACTION_NAME");
    }

    public void hideProgress() {
        hideProgress("DEFAULT_PROGRESS_ACTION_NAME");
    }

    public void showProgress(String progressActionName) {
        requestProgress(progressActionName, false);
    }

    /**
     * A name already active is ignored, so one hideProgress with that name releases any number of
     * requests for it.
     */
    public void requestProgress(String progressActionName, boolean dontBlock) {
        if (!activeActions.contains(progressActionName)) {
            activeActions.add(progressActionName);
            if (dontBlock) {
                // Show the progress only if this is still the sole action after a short delay
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        // Example: a non-blocking "A" followed by a blocking "B" within 500 ms
                        // shows the spinner at once for B, and the check finds two names and shows
                        // nothing more; if A is hidden before the delay ends the count is 0 and
                        // nothing shows.
                        if (activeActions.size() == 1) {
                            showProgressBar();
                        }
                    }
                }, 500L);
            } else if (!isProgressShowing()) {
                // A blocking request shows the spinner at once unless it is already visible;
                // later ones share the visible spinner.
                showProgressBar();
            }
        }
    }

    public void hideProgress(String progressActionName) {
        // Removing an unknown name changes nothing. Example: show "a", show "b", hide "a" keeps
        // the spinner; hide "b" then empties the list and hides it.
        activeActions.remove(progressActionName);
        if (activeActions.isEmpty()) {
            hideProgressBar();
        }
    }

    public abstract ProgressLayout getProgressLayout();

    /**
     * Unblocks the layout and detaches the spinner but keeps the instance for the next show, then
     * calls the hook.
     */
    private void hideProgressBar() {
        if (getProgressLayout() instanceof ProgressLayout) {
            getProgressLayout().unblock();
        }
        if (progressBar != null) {
            getProgressLayout().removeView(progressBar);
        }
        onProgressHidden();
    }


    /**
     * Showing means the spinner exists and is attached to a parent.
     */
    public boolean isProgressShowing() {
        return progressBar != null && progressBar.getParent() != null;
    }

    protected void onProgressHidden() {

    }

    private void showProgressBar() {
        if (getProgressLayout() instanceof ProgressLayout) {
            getProgressLayout().block();
        }
        // Built lazily on the first show and reused afterwards.
        if (progressBar == null) {
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 76 dp rounded to pixels; for example density 2.625 gives 199.5 + 0.5 = 200 px
            // square.
            int size = (int) (metrics.density * 76.0f + 0.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            progressBar.setLayoutParams(params);
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
            // A single empty state set matches every view state, so the theme tint applies at all
            // times.
            progressBar.setIndeterminateTintList(new ColorStateList(new int[][]{
                    new int[]{},
            }, new int[] {
                    ThemeResources.getThemeData(this, ColorIds.tint),
            }));
        }

        // Attaching only when detached avoids adding a view that already has a parent, which
        // Android rejects with an exception.
        if (progressBar.getParent() == null) {
            getProgressLayout().addView(progressBar);
        }
        onProgressShown();
    }

    protected void onProgressShown() {

    }

    @Override
    protected void changeTheme(int themeId, boolean recreate, boolean animate) {
        super.changeTheme(themeId, recreate, animate);
        // Recolours an existing spinner with the tint looked up after super.changeTheme returns; a
        // spinner not yet built gets its tint when first created.
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(new ColorStateList(new int[][]{
                    new int[]{},
            }, new int[] {
                    ThemeResources.getThemeData(this, ColorIds.tint),
            }));
        }
    }

    @Override
    protected List<Pair<View, String>> getSharedElementNames() {
        // Gives the progress layout a fixed transition name so onCreate names it for
        // shared-element transitions; without a layout nothing is named.
        if (getProgressLayout() == null) {
            return null;
        }
        ArrayList<Pair<View, String>> result = new ArrayList<>();
        result.add(new Pair<>(getProgressLayout(), "PROGRESS_CONTAINER_SHARED_ELEMENT_TRANSITION_NAME"));
        return result;
    }
}
