/*
 * Exposes the views of the payment layout as typed fields: text views, a check box, a confirm
 * button, a toolbar, and the app's own coffee image, coffee progress and payment selection views.
 * bind resolves each child by resource ID under a ProgressLayout root and throws when one is
 * absent. inflate creates the layout and hands its root to bind. loadingLayout is the root itself,
 * so it and getRoot() share one instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeImageView;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeProgressView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.tools.ui.ProgressLayout;

public final class PaymentBinding {
  @NonNull
  private final ProgressLayout rootView;

  @NonNull
  public final CoffeeImageView coffeeImageView;

  @NonNull
  public final CoffeeProgressView coffeeProgressView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final MaterialButton confirmButton;

  @NonNull
  public final PaymentSelectionView paymentSelectionView;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final ProgressLayout loadingLayout;

  @NonNull
  public final Toolbar toolbar;

  private PaymentBinding(@NonNull ProgressLayout rootView,
      @NonNull CoffeeImageView coffeeImageView, @NonNull CoffeeProgressView coffeeProgressView,
      @NonNull CheckBox checkBox, @NonNull TextView headerText, @NonNull TextView messageText,
      @NonNull MaterialButton confirmButton, @NonNull PaymentSelectionView paymentSelectionView,
      @NonNull TextView summaryText, @NonNull ProgressLayout loadingLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coffeeImageView = coffeeImageView;
    this.coffeeProgressView = coffeeProgressView;
    this.checkBox = checkBox;
    this.headerText = headerText;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
    this.paymentSelectionView = paymentSelectionView;
    this.summaryText = summaryText;
    this.loadingLayout = loadingLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public ProgressLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the exception below can name it.
    int id;
    // Eight child lookups come first, then a cast of the root, then the toolbar lookup. The first
    // null breaks out to the throw. A layout missing confirmButton is reported as
    // id/confirmButton, and paymentSelectionView, summaryText and toolbar are never searched for.
    missingId: {
      id = R.id.coffeeImageView;
      CoffeeImageView coffeeImageView = ViewBindings.findChildViewById(rootView, id);
      if (coffeeImageView == null) {
        break missingId;
      }

      id = R.id.coffeeProgressView;
      CoffeeProgressView coffeeProgressView = ViewBindings.findChildViewById(rootView, id);
      if (coffeeProgressView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.paymentSelectionView;
      PaymentSelectionView paymentSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (paymentSelectionView == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // Obtained by casting because findChildViewById looks only at descendants of the root.
      // Because this sits between the summaryText and toolbar lookups, a root that is not a
      // ProgressLayout throws ClassCastException before a missing toolbar can be reported.
      ProgressLayout loadingLayout = (ProgressLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The first argument and loadingLayout are the same ProgressLayout.
      return new PaymentBinding((ProgressLayout) rootView, coffeeImageView, coffeeProgressView,
          checkBox, headerText, messageText, confirmButton, paymentSelectionView, summaryText,
          loadingLayout, toolbar);
    }
    // getResourceName turns the numeric ID into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent affects only layout parameters. The add below needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
