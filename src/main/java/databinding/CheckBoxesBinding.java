/*
 * Wraps the check_boxes layout in typed fields. bind finds four CheckBox children and a ScrollView
 * by resource ID, and inflate creates the layout and hands its root to bind. One quirk: frame is
 * not a separate child but the root view itself, so getRoot() and frame return the same
 * FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import pl.cysavo.pda.android.easyshare.R;

public final class CheckBoxesBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox firstCheckBox;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final CheckBox secondCheckBox;

  @NonNull
  public final CheckBox thirdCheckBox;

  @NonNull
  public final CheckBox fourthCheckBox;

  @NonNull
  public final ScrollView checkBoxScrollView;

  private CheckBoxesBinding(@NonNull FrameLayout rootView, @NonNull CheckBox firstCheckBox,
      @NonNull FrameLayout frame, @NonNull CheckBox secondCheckBox,
      @NonNull CheckBox thirdCheckBox, @NonNull CheckBox fourthCheckBox,
      @NonNull ScrollView checkBoxScrollView) {
    this.rootView = rootView;
    this.firstCheckBox = firstCheckBox;
    this.frame = frame;
    this.secondCheckBox = secondCheckBox;
    this.thirdCheckBox = thirdCheckBox;
    this.fourthCheckBox = fourthCheckBox;
    this.checkBoxScrollView = checkBoxScrollView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxesBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the message after a break names the missing view.
    int id;
    // Lookups run in field order and the first null jumps out to the throw. If only thirdCheckBox
    // is absent, the exception names id/thirdCheckBox, and the checks for the fourth box and the
    // scroll view never run.
    missingId: {
      id = R.id.firstCheckBox;
      CheckBox firstCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (firstCheckBox == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own view is taken by
      // casting. A root that is not a FrameLayout throws ClassCastException here, once
      // firstCheckBox has been found.
      FrameLayout frame = (FrameLayout) rootView;

      id = R.id.secondCheckBox;
      CheckBox secondCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (secondCheckBox == null) {
        break missingId;
      }

      id = R.id.thirdCheckBox;
      CheckBox thirdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (thirdCheckBox == null) {
        break missingId;
      }

      id = R.id.fourthCheckBox;
      CheckBox fourthCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (fourthCheckBox == null) {
        break missingId;
      }

      id = R.id.checkBoxScrollView;
      ScrollView checkBoxScrollView = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxScrollView == null) {
        break missingId;
      }

      // The first and third arguments are the same object.
      return new CheckBoxesBinding((FrameLayout) rootView, firstCheckBox, frame, secondCheckBox,
          thirdCheckBox, fourthCheckBox, checkBoxScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CheckBoxesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckBoxesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added by hand. Because of this, attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.check_boxes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
