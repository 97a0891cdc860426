/*
 * Shows a shared loading overlay while at least one caller-supplied key is active, and hides it
 * once every key has been released. showNotice registers a key and, 500 ms later, attaches the
 * overlay if any key is still registered; showWarning releases a key and detaches the overlay when
 * none remain. Subclasses supply the FrameLayout that hosts the overlay.
 */
package app.login;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import app.async2.DelayedRunner;
import app.res.LayoutIds;
import display.DensityUtils;

import java.util.ArrayList;

import pl.cysavo.pda.android.shared.activities.BaseComboActivity;

public abstract class LoadingOverlayActivity extends BaseComboActivity {

    /**
     * Holds no duplicates because showNotice skips keys already present, so one showWarning per
     * key is enough to empty it.
     */
    private ArrayList<String> activeLoadingKeys = new ArrayList<>();
    protected View loadingView;

    public void showNotice(String key) {

        // A key that is already active is ignored, so repeated calls schedule no extra timer.
        if (!activeLoadingKeys.contains(key)) {

            activeLoadingKeys.add(key);

            // Only show when time elapsed
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {

                    // Check if still activeLoadingKeys not empty
                    if (activeLoadingKeys.size() > 0) {
                        // The check covers the whole list, not this key: showNotice("a") followed
                        // by showWarning("a") 200 ms later leaves it empty, so nothing appears.
                        addLoadingView();
                    }
                }
            }, 500);
        }
    }

    public void showWarning(String key) {
        if (activeLoadingKeys.remove(key)) {
            if (activeLoadingKeys.isEmpty()) {
                removeLoadingView();
            }
        }
    }

    protected abstract FrameLayout getLoadingParent();

    protected void removeLoadingView() {
        if (loadingView != null) {
            if (getLoadingParent() != null) {
                getLoadingParent().removeView(loadingView);
            }
        }
    }

    protected void addLoadingView() {


        // The overlay is inflated once and reused; removeLoadingView detaches it but keeps the
        // reference.
        if (loadingView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(LayoutIds.loadingOverlay, null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = DensityUtils.prefersBottomGravity(this) ? Gravity.BOTTOM : Gravity.TOP;

            loadingView.setLayoutParams(layoutParams);
        }

        // Skipping a view that already has a parent avoids attaching it twice when several timers
        // fire.
        if (loadingView.getParent() == null) {
            if (getLoadingParent() != null) {
                getLoadingParent().addView(loadingView);
            }
        }
    }
}
