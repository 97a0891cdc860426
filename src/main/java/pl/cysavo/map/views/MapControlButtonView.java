/*
 * Shows a map control as a round image with a label underneath, and tracks whether it is checked.
 * A click on the image first updates the checked state and only then fires the view's own click
 * listener. Whether a click can uncheck the button depends on the allowDeselection flag.
 * setChecked is the only place that applies the checked colours.
 */
package pl.cysavo.map.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.bitmap.ResourceCache;

import app.map2.ColorResIds;
import app.map2.DrawableResIds;
import app.res.ViewIds;

public class MapControlButtonView extends FrameLayout {
    private RoundedImageView roundedImage;
    private TextView label;
    private boolean checked = false;
    private boolean allowDeselection = false;

    public MapControlButtonView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), DrawableResIds.secondId, null);
        addView(content);

        roundedImage = content.findViewById(ViewIds.buttonImage);
        // With deselection allowed, a click toggles the state; without it, a click always ends
        // checked, which gives radio-button behaviour.
        roundedImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowDeselection) {
                    setChecked(!checked);
                } else {
                    setChecked(true);
                }
                // Fires this FrameLayout's own listener, so outside code sees the state as it is
                // after the click.
                callOnClick();
            }
        });
        label = content.findViewById(ViewIds.buttonLabel);
    }

    /**
     * Checked uses colour firstId for both the label text and the image border. Unchecked uses
     * secondId for the text and border colour 0, so the border is not drawn. The initial false
     * field value leaves the layout's own colours until this is first called.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        label.setTextColor(ResourceCache.getColor(getContext(), checked ? ColorResIds.firstId : ColorResIds.secondId));
        roundedImage.setBorderColor(checked ? ResourceCache.getColor(getContext(), ColorResIds.firstId) : 0);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAllowDeselection(boolean allowDeselection) {
        this.allowDeselection = allowDeselection;
    }

    public void setImage(int resId) {
        roundedImage.setImageResource(resId);
    }

    public void setText(int id) {
        label.setText(id);
    }


}
