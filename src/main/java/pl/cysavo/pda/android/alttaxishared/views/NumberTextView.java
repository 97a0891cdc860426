/*
 * Small view that inflates a layout with one text field and shows an integer count in it.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

public class NumberTextView extends FrameLayout
{
    private TextView countText;
    public NumberTextView(Context context )
    {
        super(context);
        initView();
    }
    private void initView()
    {
        View v = inflate(getContext(), LayoutIds.view_number, null);
        addView(v);

        countText = v.findViewById(ViewIds.countText);
    }

    public void setCount(int count)
    {
        // Concatenating with an empty string turns the int into its decimal text, e.g. 5 becomes
        // "5".
        countText.setText("" + count);
    }


}
