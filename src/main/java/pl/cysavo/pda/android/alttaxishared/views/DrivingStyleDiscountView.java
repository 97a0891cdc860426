package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import formatting.NumberFormats;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Shows the driving-style deposit discount of a vehicle group: the discount percent, a line with
 * either the minimum style or a fixed extended info text, and a summary that appears only in
 * extended mode. setIsExtendedView only stores the flag, so it has to be called before setObjData
 * to change what is shown. Null data hides the whole discount layout.
 */
public class DrivingStyleDiscountView extends FrameLayout {
    private boolean extended;
    private TextView discountView;
    private TextView minStyleView;
    private TextView summaryView;

    public DrivingStyleDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Compact mode is the default: the minimum-style line is shown and the summary is hidden.
        extended = false;
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_driving_style_discount, null);
        discountView = (TextView) layout.findViewById(ViewIds.discount_value_text);
        minStyleView = (TextView) layout.findViewById(ViewIds.min_driving_style_text);
        summaryView = (TextView) layout.findViewById(ViewIds.discount_description_text);
        addView(layout);
    }

    public void setObjData(ClientObjDataExtended objDataExtended) {
        if(objDataExtended != null) {
            // The stored discount is divided by 100 before formatPercent, so 15 is passed as 0.15.
            discountView.setText(NumberFormats.formatPercent(objDataExtended.GroupDrivingStyleDepositDiscount / 100.0f));
            // The minimum style is divided by 20 before it is formatted, so a stored 90 is shown
            // as 4.5.
            minStyleView.setText(extended ? getContext().getString(StringIds.driving_style_discount_extended_info) : getContext().getString(StringIds.driving_style_discount_min_style, NumberFormats.decimalFormat.format(objDataExtended.GroupMinDrivingStyleForDiscount / 20.0f)));
            summaryView.setText(getContext().getString(StringIds.driving_style_discount_description, NumberFormats.formatPercent(objDataExtended.GroupDrivingStyleDepositDiscount / 100.0f), NumberFormats.decimalFormat.format(objDataExtended.GroupMinDrivingStyleForDiscount / 20.0f)));
            // The summary repeats both values, and only extended mode shows it.
            summaryView.setVisibility(extended ? View.VISIBLE : View.GONE);
        }
        else {
            // findViewById searches this view's own inflated children; nothing in this class makes
            // the layout visible again after it is hidden here.
            findViewById(ViewIds.driving_style_discount_layout).setVisibility(View.GONE);
        }
    }

    public void setIsExtendedView(boolean extended) {
        this.extended = extended;
    }
}
