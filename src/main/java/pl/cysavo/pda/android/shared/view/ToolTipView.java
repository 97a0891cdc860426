/*
 * Builds the hint layout entirely in code: a horizontal row holding the left image and a weighted
 * text column, with the bottom image under that row. The four child views are created once in the
 * constructor and kept in final fields. Each setter fills exactly one of them from a resource and
 * makes it visible, so the setters can be called in any order and any of them can be skipped.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Hint box: an image on the left, a title and details beside it, and an image under them. An
 * image or text that was never set stays hidden.
 */
public class ToolTipView extends LinearLayout {
    private final ImageView leftImage;
    private final ImageView bottomImage;
    private final TextView titleText;
    private final TextView detailsText;

    public ToolTipView(Context context) {
        this(context, null);
    }

    public ToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 8 dp to pixels for both gaps; at density 2.0 it is 16 px, and the int cast
        // drops any fraction.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        leftImage = new ImageView(context);
        leftImage.setVisibility(View.GONE);
        row.addView(leftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Padding goes only on the left of the text column, so the texts still start 8 dp in when
        // the left image is GONE.
        texts.setPadding(pad, 0, 0, 0);
        titleText = new TextView(context);
        // Passing the current typeface keeps its family and only adds bold.
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        titleText.setVisibility(View.GONE);
        detailsText = new TextView(context);
        detailsText.setVisibility(View.GONE);
        texts.addView(titleText);
        texts.addView(detailsText);
        // Width 0 with weight 1 gives the text column all the width the left image leaves, so long
        // details wrap instead of widening the row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomImage = new ImageView(context);
        bottomImage.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The same 8 dp gap separates the bottom image from the row above it.
        lp.topMargin = pad;
        addView(bottomImage, lp);
    }

    /**
     * Each setter takes a resource id; no method here sets a view back to GONE.
     */
    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
    }

    public void setBottomImage(int resId) {
        bottomImage.setImageResource(resId);
        bottomImage.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setDetails(int resId) {
        detailsText.setText(resId);
        detailsText.setVisibility(View.VISIBLE);
    }
}
