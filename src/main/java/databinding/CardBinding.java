/*
 * Wraps the views of the card layout in typed final fields. bind looks up each required child of
 * an already inflated root by its resource ID and stops at the first one it cannot find. The
 * inflate overloads build R.layout.card and then pass its root to bind. Callers reach the views
 * through the fields and use getRoot for the top FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.cysavo.pda.android.easyshare.R;

public final class CardBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final TextView cardMessage;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialButton cardButton;

  @NonNull
  public final TextView cardTitle;

  private CardBinding(@NonNull FrameLayout rootView, @NonNull ImageView cardImage,
      @NonNull TextView cardMessage, @NonNull MaterialCardView cardView,
      @NonNull MaterialButton cardButton, @NonNull TextView cardTitle) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.cardMessage = cardMessage;
    this.cardView = cardView;
    this.cardButton = cardButton;
    this.cardTitle = cardTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup, so after a break it names the view that was not found.
    int id;
    // A break skips the return and lands on the throw below. Lookups run in a fixed order, so only
    // the first absent view is reported: a layout without cardMessage gives "Missing required view
    // with ID: <package>:id/cardMessage".
    missingId: {
      id = R.id.cardImage;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.cardMessage;
      TextView cardMessage = ViewBindings.findChildViewById(rootView, id);
      if (cardMessage == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cardButton;
      MaterialButton cardButton = ViewBindings.findChildViewById(rootView, id);
      if (cardButton == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other type throws ClassCastException
      // once all five children are found.
      return new CardBinding((FrameLayout) rootView, cardImage, cardMessage, cardView,
          cardButton, cardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets parent supply layout parameters without adding the view. The view is
    // added by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
