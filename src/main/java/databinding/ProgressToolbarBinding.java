/*
 * Binds the progress_toolbar layout, whose root is a ProgressLayout holding a content
 * LinearLayout, its NestedScrollView, an action button and a Toolbar. bind gets the four children
 * by ID and uses the root itself as progressLayout. inflate builds the layout and then binds it. A
 * caller therefore controls progress through either progressLayout or getRoot(), which are one
 * object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.tools.ui.ProgressLayout;

public final class ProgressToolbarBinding {
  @NonNull
  private final ProgressLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final ProgressLayout progressLayout;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final Toolbar toolbar;

  private ProgressToolbarBinding(@NonNull ProgressLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull NestedScrollView contentScrollView,
      @NonNull ProgressLayout progressLayout, @NonNull MaterialButton actionButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentScrollView = contentScrollView;
    this.progressLayout = progressLayout;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public ProgressLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressToolbarBinding bind(@NonNull View rootView) {
    // Updated before each lookup so a failed one can be named in the exception.
    int id;
    // Order is contentLayout, contentScrollView, actionButton, toolbar. The first null exits the
    // block, so if both actionButton and toolbar are missing only id/actionButton appears in the
    // message.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.contentScrollView;
      NestedScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      // The root is cast rather than searched, since findChildViewById covers only descendants. A
      // root of another type throws ClassCastException here, before actionButton or toolbar is
      // checked.
      ProgressLayout progressLayout = (ProgressLayout) rootView;

      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as progressLayout.
      return new ProgressToolbarBinding((ProgressLayout) rootView, contentLayout,
          contentScrollView, progressLayout, actionButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProgressToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds by hand below, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.progress_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
