/*
 * Holds typed references to the views of the fab_list layout. bind fetches five children by
 * resource ID from a root that must be a ProgressLayout. The inflate overloads create the layout
 * and then bind its root. The progressLayout field and getRoot() return the same object, so
 * progress state set through one is seen through the other.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.tools.ui.ProgressLayout;

public final class FabListBinding {
  @NonNull
  private final ProgressLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final NestedScrollView listScrollView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ProgressLayout progressLayout;

  private FabListBinding(@NonNull ProgressLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull TextView infoText, @NonNull LinearLayout listLayout,
      @NonNull NestedScrollView listScrollView, @NonNull LinearLayout bottomLayout,
      @NonNull ProgressLayout progressLayout) {
    this.rootView = rootView;
    this.fab = fab;
    this.infoText = infoText;
    this.listLayout = listLayout;
    this.listScrollView = listScrollView;
    this.bottomLayout = bottomLayout;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public ProgressLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabListBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the throw below reports the ID that failed.
    int id;
    // Views are checked in order fab, infoText, listLayout, listScrollView, bottomLayout, and only
    // the first missing one is reported. If infoText is absent, the message ends in id/infoText
    // and the later lookups are skipped.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.listLayout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.listScrollView;
      NestedScrollView listScrollView = ViewBindings.findChildViewById(rootView, id);
      if (listScrollView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than a lookup, because findChildViewById searches
      // only the root's descendants. A root of another type throws ClassCastException here.
      ProgressLayout progressLayout = (ProgressLayout) rootView;

      // rootView and progressLayout are passed as the same instance.
      return new FabListBinding((ProgressLayout) rootView, fab, infoText, listLayout,
          listScrollView, bottomLayout, progressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FabListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters here. Adding to it happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fab_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
