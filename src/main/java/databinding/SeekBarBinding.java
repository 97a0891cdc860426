/*
 * Binds the seek_bar layout: a LinearLayout root holding a label TextView and a SeekBar. bind
 * finds both by ID and throws on the first absent one, and inflate creates the layout and binds
 * it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import pl.cysavo.pda.android.easyshare.R;

public final class SeekBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView seekBarText;

  @NonNull
  public final SeekBar seekBar;

  private SeekBarBinding(@NonNull LinearLayout rootView, @NonNull TextView seekBarText,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.seekBarText = seekBarText;
    this.seekBar = seekBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarBinding bind(@NonNull View rootView) {
    int id;
    // seekBarText is checked first, so if both views are missing the message names id/seekBarText.
    missingId: {
      id = R.id.seekBarText;
      TextView seekBarText = ViewBindings.findChildViewById(rootView, id);
      if (seekBarText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new SeekBarBinding((LinearLayout) rootView, seekBarText, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
