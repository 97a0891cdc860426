/*
 * Shows one deposit amount as a tappable item. It inflates its layout and labels it with the
 * view's tag followed by the currency string. A tap on the inner button is turned into a click on
 * this view, so a click listener set on the item receives it.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class DepositAmountItemView extends FrameLayout {
    private TextView tagView;

    public DepositAmountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_deposit_amount_item, null);
        tagView = (TextView) layout.findViewById(ViewIds.deposit_amount_text);
        layout.findViewById(ViewIds.deposit_amount_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs whatever OnClickListener is set on this item, so callers attach
                // their listener to the item and not to the inner button.
                DepositAmountItemView.this.callOnClick();
            }
        });
        addView(layout);
        // The tag is read here, inside the constructor, so it has to come from the layout
        // attributes (for example android:tag="50" gives "50 " plus the currency string); a tag
        // set later in code is never shown.
        tagView.setText(getTag().toString() + " " + getContext().getString(StringIds.currency));
    }
}
