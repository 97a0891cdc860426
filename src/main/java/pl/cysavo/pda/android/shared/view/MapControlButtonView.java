/*
 * Map toolbar button made of a rounded image and a text label, with a checked state. The checked
 * state is shown by painting the label and the image border in the active colour. A tap on the
 * image updates the state first and then fires this view's own click, so the owner's listener
 * already sees the new state. By default a tap only ever checks the button;
 * setAllowDeselection(true) makes taps toggle it. Unchecking from outside goes through
 * setChecked(false).
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.bitmap.ResourceCache;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class MapControlButtonView extends FrameLayout {

    private RoundedImageView image;
    private TextView label;
    private boolean checked = false;
    private boolean allowDeselection = false;

    public MapControlButtonView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    private void init() {
        View view = View.inflate(this.getContext(), LayoutIds.mapcontrolbuttonview, null);
        this.addView(view);

        // The click listener sits on the image only, so only taps on the image change the checked
        // state.
        this.image = (RoundedImageView) view.findViewById(ViewIds.roundedImage);
        this.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MapControlButtonView.this.allowDeselection) {
                    MapControlButtonView.this.setChecked(!MapControlButtonView.this.checked);
                } else MapControlButtonView.this.setChecked(true);

                MapControlButtonView.this.callOnClick();
            }
        });

        this.label = (TextView) view.findViewById(ViewIds.textView1);
    }

    /**
     * Changes the look only and fires no click. Unchecked uses a border colour of 0, which is
     * fully transparent, instead of changing the border width. The label then returns to its
     * normal label colour.
     */
    public void setChecked(boolean c) {
        this.checked = c;

        this.label.setTextColor(ResourceCache.getColor(this.getContext(), c ? ColorIds.MapControlButtonViewActiveColor : ColorIds.MapControlButtonViewLabelColor));
        this.image.setBorderColor(c ? ResourceCache.getColor(this.getContext(), ColorIds.MapControlButtonViewActiveColor) : 0);
    }

    public void setAllowDeselection(boolean allow) {
        this.allowDeselection = allow;
    }

    /**
     * Takes a drawable resource id, not a bitmap.
     */
    public void setImage(int image) {
        this.image.setImageResource(image);
    }

    /**
     * Takes a string resource id, not a literal text.
     */
    public void setText(int text) {
        this.label.setText(text);
    }
}
