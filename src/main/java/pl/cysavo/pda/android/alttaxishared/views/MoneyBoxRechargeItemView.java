/*
 * One row of a money box recharge list, made of an icon, a title and a separator. Callers set the
 * icon and title from resource ids and switch the separator on or off for each row, for example
 * hiding it on the last one.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

public class MoneyBoxRechargeItemView extends FrameLayout {
    private ImageView iconView;
    private TextView titleView;
    private View separatorView;

    public MoneyBoxRechargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_money_box_recharge_item, null);
        addView(layout);

        iconView = (ImageView) layout.findViewById(ViewIds.recharge_icon);
        titleView = (TextView) layout.findViewById(ViewIds.recharge_title_text);
        separatorView = (View) layout.findViewById(ViewIds.separator);
    }

    /**
     * Both arguments are resource ids, not text or bitmaps.
     */
    public void setIconAndTitle(int iconId, int titleId) {
        iconView.setImageResource(iconId);
        titleView.setText(titleId);
    }

    public void setSeparatorVisible(boolean visible) {
        // GONE also removes the separator's space, so the row closes up.
        separatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
