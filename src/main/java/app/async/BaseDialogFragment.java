/*
 * Builds dialogs from one shared base layout that holds a title, up to three buttons and a
 * container into which each subclass inflates its own content. A button click runs through
 * onXButtonClick, then notifyX, which calls the Listener and then dismisses unless
 * shouldDismissOnButton returns false. The Listener comes from setListener, or else from the host
 * passed to onAttach when that host implements Listener. A progress overlay is driven by named
 * actions: the first recorded name blocks progressLayout and attaches a ProgressBar that is
 * created once and reused, and the overlay is removed when the last name is gone. The progress
 * methods use progressLayout, so they need onCreateView to have run first.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import pl.cysavo.tools.ui.ProgressLayout;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * Subclasses supply the content layout, the positive button text resource, the title and
 * onContentViewCreated; the other hooks have defaults.
 */
public abstract class BaseDialogFragment extends DialogFragment {

  /**
   * Each callback receives the dialog that raised it, so one host can serve several dialogs.
   */
  public interface Listener {
    void onPositive(BaseDialogFragment dialog);

    void onNegative(BaseDialogFragment dialog);

    void onNeutral(BaseDialogFragment dialog);
  }

  /**
   * Passed to shouldDismissOnButton so a subclass can keep the dialog open for particular buttons.
   */
  public enum ButtonType {
    Positive,
    Neutral,
    Negative
  }

  protected TextView titleView;
  protected MaterialButton positiveButton, negativeButton, neutralButton;
  protected ProgressLayout progressLayout;
  protected ProgressBar progressBar;
  private Listener listener;
  /**
   * Names of outstanding progress requests, without duplicates; the overlay is shown while this
   * list is non-empty.
   */
  private ArrayList<String> progressActions = new ArrayList<>();
  private ArrayList<View> pendingViews = new ArrayList<>();

  protected abstract int getContentLayoutId();

  protected abstract int getPositiveButtonText();

  /**
   * Any value of 0 or below, such as this default of -1, makes onCreateView hide the button and
   * attach no click handler.
   */
  protected int getNeutralButtonText() {
    return -1;
  }

  protected int getNegativeButtonText() {
    return -1;
  }

  protected abstract String getTitle();

  /**
   * A listener set here wins over the host, because onAttach only fills the field while it is
   * still null. Returns this for chaining.
   */
  public BaseDialogFragment setListener(Listener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * The listener runs before dismiss, so it can still read the dialog's views.
   */
  protected void notifyPositive() {
    if (listener != null)
      listener.onPositive(this);
    if (shouldDismissOnButton(ButtonType.Positive))
      dismiss();
  }

  protected void notifyNeutral() {
    if (listener != null)
      listener.onNeutral(this);
    if (shouldDismissOnButton(ButtonType.Neutral))
      dismiss();
  }

  protected void notifyNegative() {
    if (listener != null)
      listener.onNegative(this);
    if (shouldDismissOnButton(ButtonType.Negative))
      dismiss();
  }

  /**
   * Returns false when the bar was never created or is detached, even if the name is still
   * recorded.
   */
  public boolean isProgressActive(String ACTION_NAME) {
    if (progressBar == null || progressBar.getParent() == null)
      return false;

    return progressActions.contains(ACTION_NAME);
  }

  /**
   * Each name is recorded once, and only the first recorded name shows the progress. The overlay
   * stays until every name has been removed through hideProgress.
   */
  public void showProgress(String ACTION_NAME) {
    if (!progressActions.contains(ACTION_NAME)) {
      progressActions.add(ACTION_NAME);
      if (progressActions.size() == 1)
        showProgress();
    }
  }

  public void showDefaultProgress() {
    showProgress("DEFAULT_PROGRESS_ACTION_NAME");
  }

  /**
   * Example: showProgress("a") and then showProgress("b") leaves ["a","b"], and only the first
   * call shows the bar. hideProgress("a") leaves ["b"], so the overlay stays. hideProgress("b")
   * empties the list and hides it. Removing an unknown name from an empty list still runs
   * hideProgressBar.
   */
  public void hideProgress(String ACTION_NAME) {
    progressActions.remove(ACTION_NAME);
    if (progressActions.isEmpty()) {
      hideProgressBar();
    }
  }

  public void hideProgress() {
    hideProgress("DEFAULT_PROGRESS_ACTION_NAME");
  }

  /**
   * The bar is built on the first call only. Its size is 76dp rounded to pixels by adding 0.5
   * before truncating: at density 2.625, 199.5 + 0.5 gives 200px.
   */
  private void showProgress() {

    progressLayout.block();

    if (progressBar == null) {

      progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
      progressBar.setIndeterminate(true);
      progressBar.setVisibility(View.VISIBLE);

      // 76dp converted to px
      int pxWidth = (int) (76 * getResources().getDisplayMetrics().density + 0.5f);
      int pxHeight = (int) (76 * getResources().getDisplayMetrics().density + 0.5f);

      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pxWidth, pxHeight, Gravity.CENTER);
      progressBar.setLayoutParams(lp);
      progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
    }

    // Android rejects adding a view that already has a parent, so the bar is attached only when
    // detached.
    if (progressBar.getParent() == null)
      progressLayout.addView(progressBar);

    onProgressShown();
  }

  private void hideProgressBar() {

    progressLayout.unblock();

    if (progressBar != null)
      progressLayout.removeView(progressBar);

    onProgressHidden();
  }

  /**
   * Empty hooks that subclasses can override, called after the bar is attached or removed.
   */
  protected void onProgressShown() {

  }

  protected void onProgressHidden() {

  }

  /**
   * When true, onViewCreated asks the window to show the soft keyboard.
   */
  protected boolean shouldAdjustSoftInput() {
    return false;
  }

  /**
   * By default every button dismisses the dialog after notifying the listener.
   */
  protected boolean shouldDismissOnButton(ButtonType type) {
    return true;
  }

  /**
   * commit only schedules the transaction, so the dialog appears once the FragmentManager executes
   * it.
   */
  public void showDialog(FragmentManager fm, String tag) {
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(this, tag);
    ft.commit();
  }

  /**
   * Both onAttach overloads apply the same rule for a host that implements Listener.
   */
  @Override
  public void onAttach(Activity ctx) {
    super.onAttach(ctx);

    if (this.listener == null && ctx instanceof Listener) {
      this.listener = (Listener) ctx;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.dialog_base, null);

    progressLayout = v.findViewById(ViewIds.progress_layout);
    titleView = v.findViewById(ViewIds.title);

    // A null or empty title hides the title view.
    titleView.setText(this.getTitle());
    titleView.setVisibility(TextUtils.isEmpty(this.getTitle())
        ? View.GONE
        : View.VISIBLE);

    positiveButton = v.findViewById(ViewIds.positive_button);
    // Only a positive resource id shows the button and wires its click to onPositiveButtonClick.
    if (this.getPositiveButtonText() > 0) {
      positiveButton.setText(this.getPositiveButtonText());
      positiveButton.setVisibility(View.VISIBLE);
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onPositiveButtonClick();
        }
      });
    } else {
      positiveButton.setVisibility(View.GONE);
    }

    neutralButton = v.findViewById(ViewIds.neutral_button);
    if (this.getNeutralButtonText() > 0) {
      neutralButton.setText(this.getNeutralButtonText());
      neutralButton.setVisibility(View.VISIBLE);
      neutralButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onNeutralButtonClick();
        }
      });
    } else {
      neutralButton.setVisibility(View.GONE);
    }

    negativeButton = v.findViewById(ViewIds.negative_button);
    if (this.getNegativeButtonText() > 0) {
      negativeButton.setText(this.getNegativeButtonText());
      negativeButton.setVisibility(View.VISIBLE);
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onNegativeButtonClick();
        }
      });
    } else {
      negativeButton.setVisibility(View.GONE);
    }

    ViewGroup contentContainer = v.findViewById(ViewIds.content);

    // Because a root is passed, the content layout is attached as a child of the content
    // container.
    inflateContent(inflater, contentContainer);

    // getDialog can be null, for example when the fragment is shown embedded rather than as a
    // dialog.
    if (this.getDialog() != null && this.getDialog().getWindow() != null) {
      this.getDialog().getWindow().setBackgroundDrawableResource(DrawableIds.dialog_background);
    }

    return v;
  }

  protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
    inflater.inflate(this.getContentLayoutId(), contentContainer);
  }

  protected void onPositiveButtonClick() {
    notifyPositive();
  }

  protected void onNeutralButtonClick() {
    notifyNeutral();
  }

  protected void onNegativeButtonClick() {
    notifyNegative();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume and widens the window to full width with height fitted to its content.
    WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();

    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getDialog().getWindow().setAttributes(params);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Also sets the window title, separately from the titleView in the layout.
    if (this.getTitle() != null) {
      this.getDialog().setTitle(this.getTitle());
    }

    // Subclasses receive the whole base view, not only the content container.
    onContentViewCreated(view);

    if (this.shouldAdjustSoftInput()) {
      this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
  }

  /**
   * Called from onViewCreated, after onCreateView has filled in the title, the buttons and the
   * content.
   */
  protected abstract void onContentViewCreated(View contentView);

  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);

    if (this.listener == null && ctx instanceof Listener) {
      this.listener = (Listener) ctx;
    }
  }
}
