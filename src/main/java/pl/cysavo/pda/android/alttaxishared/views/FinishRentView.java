/*
 * Panel for ending a rent. It shows a reservation-until line and three buttons (finish, estimated
 * cost and service order) and forwards their taps to a Listener, together with the rent and
 * service order it holds. bindRent stores the rent and sets the finish button's state and text,
 * the status line and the service order button's visibility. setClientServiceOrder and
 * setEstimatedCostButtonVisible change the other buttons. updateButtonLayout rearranges the finish
 * button whenever the set of visible buttons changes.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class FinishRentView extends FrameLayout {
    private TextView statusView;
    private LinearLayout buttonsLayout;

    private MaterialButton finishButton;
    private MaterialButton serviceOrderButton;
    private MaterialButton estimatedCostButton;

    /**
     * These fields are read when a button is tapped, so the listener always gets the values bound
     * most recently.
     */
    private RentData rentData;
    private ClientServiceOrder serviceOrder;
    private Listener listener;

    public FinishRentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_finish_rent, null);
        statusView = layout.findViewById(ViewIds.reservation_stop_text);
        buttonsLayout = layout.findViewById(ViewIds.buttons_layout);
        finishButton = layout.findViewById(ViewIds.finish_rent_button);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are ignored.
                if(listener != null) {
                    listener.onFinishClick(rentData, serviceOrder);
                }
            }
        });
        // The finish button stays disabled until bindRent supplies a rent.
        finishButton.setEnabled(false);

        estimatedCostButton = layout.findViewById(ViewIds.estimated_cost_button);
        estimatedCostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onEstimatedCostClick();
                }
            }
        });

        serviceOrderButton = layout.findViewById(ViewIds.service_order_button);
        serviceOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onServiceOrderClick(serviceOrder);
                }
            }
        });
        // serviceOrder is still null during construction, so the service order button starts
        // disabled until setClientServiceOrder passes an order.
        serviceOrderButton.setEnabled(serviceOrder != null);
        addView(layout);
    }

    private void updateButtonLayout() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) finishButton.getLayoutParams();

        // If either secondary button is visible, the buttons sit in one row, with the finish
        // button sharing the width and spaced on its left. Otherwise they are stacked, and the
        // finish button wraps its text and is centred.
        if(estimatedCostButton.getVisibility() == View.VISIBLE || serviceOrderButton.getVisibility() == View.VISIBLE) {
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(DimenIds.button_spacing);
            // A width of 0 combined with a weight lets the horizontal LinearLayout hand out the
            // row's free space by weight.
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams.leftMargin = 0;
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.weight = 0.0f;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        // The parameters are set again so that the layout change takes effect.
        finishButton.setLayoutParams(layoutParams);
    }

    public void bindRent(ClientObjDataExtended data, RentData rent) {
        this.rentData = rent;
        // The button is enabled only when there is a rent and this view itself is enabled;
        // isEnabled is checked only at bind time.
        finishButton.setEnabled(rentData != null && isEnabled());

        // The status text is the reservation string, the lowercased valid-until string and the
        // long date-time. It is null when there is no rent or no stop time.
        statusView.setText(rent != null && rent.ReservationStopDateTime != null ? getContext().getString(StringIds.reservation) + " " + getContext().getString(StringIds.valid_until).toLowerCase() + " " + DateHelper.getDateTimeStringLong(rent.ReservationStopDateTime) : null);
        // Visibility depends on data.isBaseItem and not on the rent, so the line can be visible
        // while its text is null.
        statusView.setVisibility(data != null && data.isBaseItem() ? View.VISIBLE : View.GONE);

        // A rent that mixes private and corporate use gets a combined label, the finish text and
        // the alternative text joined by "/".
        if(rent != null && rent.isPrivateCorporateMixed()) {
            finishButton.setText(getContext().getString(StringIds.finish_rent) + "/" + getContext().getString(StringIds.finish_rent_alternative));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finishButton.getLayoutParams();
            params.weight = 2;
            finishButton.setLayoutParams(params);
        } else {
            finishButton.setText(getContext().getString(StringIds.finish_rent));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finishButton.getLayoutParams();
            params.weight = 1;
            finishButton.setLayoutParams(params);
        }

        // The service order button appears only for service-order rents, and its enabled state
        // still depends on setClientServiceOrder.
        serviceOrderButton.setVisibility(rent != null && rent.isServiceOrder() ? View.VISIBLE : View.GONE);

        // The orientation is recomputed after the service order button's visibility may have
        // changed.
        updateButtonLayout();
    }

    public void setClientServiceOrder(ClientServiceOrder serviceOrder) {
        this.serviceOrder = serviceOrder;
        serviceOrderButton.setEnabled(serviceOrder != null);
    }

    /**
     * Gives every listed state the same colour, so the buttons keep that colour whether they are
     * enabled, disabled or pressed. The secondary buttons are drawn outlined on white, and the
     * finish button is filled.
     */
    public void setColor(int color) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled }, // enabled
                new int[] {-android.R.attr.state_enabled }, // disabled
                new int[] {-android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_pressed }  // pressed
        };
        int[] colors = new int[] {
                color,
                color,
                color,
                color
        };
        // ColorStateList uses the first spec that matches; because every state is either enabled
        // or not, the first two specs already cover all cases.
        ColorStateList colorStateList = new ColorStateList(states, colors);

        statusView.setTextColor(color);

        estimatedCostButton.setStrokeColor(colorStateList);
        estimatedCostButton.setTextColor(color);
        estimatedCostButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

        serviceOrderButton.setStrokeColor(colorStateList);
        serviceOrderButton.setTextColor(color);
        serviceOrderButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

        finishButton.setBackgroundTintList(colorStateList);
    }

    public void setEstimatedCostButtonVisible(boolean visible) {
        // GONE takes the button out of the layout, so updateButtonLayout can switch to the stacked
        // arrangement.
        estimatedCostButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        updateButtonLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns this panel; each method runs on a tap only once a
     * listener is set.
     */
    public interface Listener {
        void onFinishClick(RentData rentData, ClientServiceOrder serviceOrder);
        void onEstimatedCostClick();
        void onServiceOrderClick(ClientServiceOrder serviceOrder);
    }
}
