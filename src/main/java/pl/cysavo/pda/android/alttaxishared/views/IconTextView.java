/*
 * A horizontal row built in code that centres an icon and a text vertically; setIconAndText sets
 * both at once from resource ids.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with an icon and a text beside it (the problem rows of StopUsageActivity).
 */
public class IconTextView extends LinearLayout
{
    private final ImageView iconImage;
    private final TextView textView;

    public IconTextView(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconImage = new ImageView(context);
        textView = new TextView(context);
        // 8 dp in pixels, applied as a start margin so that the gap falls on the correct side in
        // right-to-left layouts.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(margin);
        addView(iconImage);
        addView(textView, textParams);
    }

    public void setIconAndText(int iconResId, int textResId)
    {
        // Both arguments must be valid resource ids, because setText(int) looks the string up in
        // the resources.
        iconImage.setImageResource(iconResId);
        textView.setText(textResId);
    }
}
