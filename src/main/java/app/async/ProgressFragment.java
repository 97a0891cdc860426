/*
 * Shows an indeterminate ProgressBar inside the FrameLayout returned by getProgressContainer while
 * at least one named progress action is recorded. addProgressAction and removeProgressAction keep
 * a duplicate-free list and treat a null name as the default name. The first added name calls
 * showProgressView and emptying the list calls hideProgressView. The bar is created once, when an
 * Activity is available, and moved into the current container if its parent differs. isFinishing
 * reports whether the fragment is no longer usable.
 */
package app.async;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

public abstract class ProgressFragment extends BaseFragment {

  private ArrayList<String> progressActions = new ArrayList<>();
  private ProgressBar progressBar;
  private ArrayList<String> pendingActions = new ArrayList<>();

  /**
   * Detaches the bar from whatever parent it has, without consulting the action list.
   */
  public void hideProgressView() {
    if (progressBar != null && progressBar.getParent() != null)
      ((ViewGroup) progressBar.getParent()).removeView(progressBar);
  }

  /**
   * When there is no bar yet and no Activity, this returns without showing anything. The 76dp size
   * is rounded to pixels, for example 114px at density 1.5.
   */
  public void showProgressView() {

    Context context = getActivity();

    if (progressBar == null) {

      if (context == null) {
        return;
      }

      progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
      progressBar.setIndeterminate(true);
      progressBar.setVisibility(View.VISIBLE);

      // 76dp converted to px
      int pxWidth = (int) (76 * getResources().getDisplayMetrics().density + 0.5f);
      int pxHeight = (int) (76 * getResources().getDisplayMetrics().density + 0.5f);

      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pxWidth, pxHeight, Gravity.CENTER);
      progressBar.setLayoutParams(lp);
      progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
    }

    // When the container differs from the bar's current parent, the bar is moved. A null container
    // leaves the bar detached.
    final FrameLayout progressContainer = this.getProgressContainer();

    if (progressBar.getParent() == null) {

      if (progressContainer != null)
        progressContainer.addView(progressBar);

      // Added loading view.
    } else if (progressBar.getParent() != progressContainer) {
      ((ViewGroup) progressBar.getParent()).removeView(progressBar);

      if (progressContainer != null)
        progressContainer.addView(progressBar);

      // Moved loading view because the parent changed.
    }
  }

  /**
   * Returns true as soon as any one of these checks holds.
   */
  protected boolean isFinishing() {
    if (!isAdded())
      return true;

    if (isRemoving())
      return true;

    if (isDetached())
      return true;

    if (getActivity() == null)
      return true;

    if (getActivity().isFinishing())
      return true;

    return false;
  }

  /**
   * A null name and showDefaultProgress share the same entry, so each of them counts once.
   */
  public void addProgressAction(String actionName) {

    if (actionName == null)
      actionName = "DEFAULT_PROGRESS_ACTION_NAME";

    if (!progressActions.contains(actionName)) {
      progressActions.add(actionName);
      if (progressActions.size() == 1)
        showProgressView();
    }
  }

  public void showDefaultProgress() {
    addProgressAction("DEFAULT_PROGRESS_ACTION_NAME");
  }

  public void removeProgressAction(String actionName) {

    if (actionName == null)
      actionName = "DEFAULT_PROGRESS_ACTION_NAME";

    progressActions.remove(actionName);

    if (progressActions.isEmpty())
      hideProgressView();
  }

  public void hideDefaultProgress() {
    removeProgressAction("DEFAULT_PROGRESS_ACTION_NAME");
  }

  /**
   * May return null; showProgressView then does not attach the bar.
   */
  protected abstract FrameLayout getProgressContainer();
}
