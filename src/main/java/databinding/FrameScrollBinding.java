/*
 * Binds the frame_scroll layout, whose root is a ProgressLayout holding a FrameLayout, a
 * NestedScrollView and a Toolbar. bind finds the three children by ID and reuses the root as
 * progressLayout. inflate builds the layout and binds it, and the returned object keeps the
 * references for later use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.tools.ui.ProgressLayout;

public final class FrameScrollBinding {
  @NonNull
  private final ProgressLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ProgressLayout progressLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private FrameScrollBinding(@NonNull ProgressLayout rootView, @NonNull FrameLayout frame,
      @NonNull ProgressLayout progressLayout, @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.frame = frame;
    this.progressLayout = progressLayout;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ProgressLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameScrollBinding bind(@NonNull View rootView) {
    // Keeps the current ID so the throw can name whichever lookup came back null.
    int id;
    // Order is frame, scrollView, toolbar, and the first missing one ends the block. A missing
    // toolbar gives "Missing required view with ID: <package>:id/toolbar".
    missingId: {
      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // This is the root itself, since the child search does not include the root. The cast sits
      // before the scrollView lookup, so a wrong root type throws ClassCastException before a
      // missing scrollView or toolbar can be reported.
      ProgressLayout progressLayout = (ProgressLayout) rootView;

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FrameScrollBinding((ProgressLayout) rootView, frame, progressLayout, scrollView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FrameScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the attachToParent flag decides alone. When it is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.frame_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
