/*
 * Ties the views of the trace filter layout to typed final fields. inflate builds the layout
 * unattached and hands its root to bind. bind looks up each child by id in a fixed order and
 * builds the binding only when every lookup succeeds. A missing view makes bind throw a
 * NullPointerException naming the first id not found. The fields are set once in the private
 * constructor, so a binding keeps the views of the one tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.easyshare.R;

/**
 * Binding for trace_filter_dialog: a ScrollView root holding the title, the start and stop time
 * fields each with its list of stop times, the extra section, the input section with its text and
 * the confirm button. Every view is required.
 */
public final class TraceFilterDialogBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextInputLayout startTimeLayout;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final ListView startTimeList;

  @NonNull
  public final TextInputLayout stopTimeLayout;

  @NonNull
  public final TextView stopTimeText;

  @NonNull
  public final ListView stopTimeList;

  @NonNull
  public final View extraSection;

  @NonNull
  public final View inputSection;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final View confirmButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private TraceFilterDialogBinding(@NonNull ScrollView rootView, @NonNull TextView titleText,
      @NonNull TextInputLayout startTimeLayout, @NonNull TextView startTimeText,
      @NonNull ListView startTimeList, @NonNull TextInputLayout stopTimeLayout,
      @NonNull TextView stopTimeText, @NonNull ListView stopTimeList, @NonNull View extraSection,
      @NonNull View inputSection, @NonNull EditText inputText, @NonNull View confirmButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.startTimeLayout = startTimeLayout;
    this.startTimeText = startTimeText;
    this.startTimeList = startTimeList;
    this.stopTimeLayout = stopTimeLayout;
    this.stopTimeText = stopTimeText;
    this.stopTimeList = stopTimeList;
    this.extraSection = extraSection;
    this.inputSection = inputSection;
    this.inputText = inputText;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TraceFilterDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Labeled block: any break skips the return and falls through to the error code below it, so
    // the constructor runs only when all lookups returned a view.
    missingId: {
      id = R.id.titleText;
      // findChildViewById returns null when no view under rootView has the id, which is the only
      // case that breaks out.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.startTimeLayout;
      TextInputLayout startTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLayout == null) {
        break missingId;
      }

      id = R.id.startTimeText;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.startTimeList;
      ListView startTimeList = ViewBindings.findChildViewById(rootView, id);
      if (startTimeList == null) {
        break missingId;
      }

      id = R.id.stopTimeLayout;
      TextInputLayout stopTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (stopTimeLayout == null) {
        break missingId;
      }

      id = R.id.stopTimeText;
      TextView stopTimeText = ViewBindings.findChildViewById(rootView, id);
      if (stopTimeText == null) {
        break missingId;
      }

      id = R.id.stopTimeList;
      ListView stopTimeList = ViewBindings.findChildViewById(rootView, id);
      if (stopTimeList == null) {
        break missingId;
      }

      id = R.id.extraSection;
      View extraSection = ViewBindings.findChildViewById(rootView, id);
      if (extraSection == null) {
        break missingId;
      }

      id = R.id.inputSection;
      View inputSection = ViewBindings.findChildViewById(rootView, id);
      if (inputSection == null) {
        break missingId;
      }

      id = R.id.inputText;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      View confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // Every child is checked before the root cast, which throws ClassCastException if the root
      // is not a ScrollView.
      return new TraceFilterDialogBinding((ScrollView) rootView, titleText, startTimeLayout,
          startTimeText, startTimeList, stopTimeLayout, stopTimeText, stopTimeList, extraSection,
          inputSection, inputText, confirmButton);
    }
    // Turns the numeric id into its resource name, so the message names the missing view instead
    // of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TraceFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller places getRoot into a window or dialog itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraceFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout root. parent is needed only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.trace_filter_dialog, parent, false);
    // Attaching with addView after an unattached inflate keeps root as the layout's own
    // ScrollView, which bind needs for its cast.
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout that lacks any of the required ids fails here, straight after inflating.
    return bind(root);
  }
}
