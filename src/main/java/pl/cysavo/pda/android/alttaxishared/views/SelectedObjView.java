/*
 * Shows the selected map object with its rental costs, a service panel and a row of up to five
 * action buttons. Button clicks, swipes and image taps are forwarded to an
 * OnSelectedObjActionListener, and they are dropped while no listener is set. initViews inflates
 * the layout once and keeps the widgets. bind then fills them from an object, its rent data and
 * input state, combining the stored visibility flags with the session user and application
 * settings. The five button flags are shared by bind and the setters, and every change goes
 * through updateButtonsVisibility, which lays out the visible buttons.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.adapter.ClientObjAdapter;
import app.async.ItemAdapter;
import app.async2.DelayedRunner;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.api.SelneRiaEngine;
import app.errors.ClientObjTextHelper;
import formatting.NumberFormats;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

import org.joda.time.Period;
import org.joda.time.PeriodType;

import pl.cysavo.pda.android.alttaxishared.activities.ObjToBuyActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.icons.ObjMediaData;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import res.StyleIds;
import app.res.ViewIds;

public class SelectedObjView extends FrameLayout {

    /**
     * Stored visibility flags for the five buttons; bind and the setters pass all five to
     * updateButtonsVisibility, so each change redraws the whole row.
     */
    private boolean reserveButtonVisible = true;
    private boolean estimatedCostButtonVisible = true;
    private boolean cancelButtonVisible = false;
    private boolean customButtonVisible = false;
    private boolean primaryButtonVisible = false;
    
    private boolean shortCostVisible = false;
    /**
     * When set, bind replaces the object's name with a rent or reservation line; it takes effect
     * only on the next bind.
     */
    private boolean useReservationStateInsteadOfObjName = false;

    private ClientObjAdapter.ClientObjViewHolder objListView;

    private MaterialButton primaryButton, estimatedCostButton, reserveButton, cancelButton, customButton;
    private ObjImageView objImage;
    private LinearLayout buttonsPanel, shortCostPanel, servicePanel;
    private TextView usageCostPerKmText, usageCostPerHourText, parkingCostText, minCostText, inactivityNoteText;
    private OnSelectedObjActionListener actionListener;
    private View slidingView;

    public interface OnSelectedObjActionListener {
        void onReserveClicked();
        void onPrimaryActionClicked();
        void onCancelClicked();
        void onCustomButtonClicked();
        void onEstimatedCostClick();
        void onSwipeActionConfirmed();
    }

    public SelectedObjView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Empty when the minutes of the remaining reservation period are not positive. Otherwise they
     * are the minutes plus one, then the minute unit and a trailing space; 4 gives "5 " followed by
     * the unit.
     */
    private String buildRentDurationText(RentData rentData) {
        Period period = new Period(rentData.CurrentDateTime, rentData.ReservationStopDateTime, PeriodType.minutes());
        return period.getMinutes() > 0 ? "" + (period.getMinutes() + 1) + " " + getContext().getString(StringIds.minute_unit) + " " : "";
    }

    private void initViews() {
        View view = View.inflate(getContext(), LayoutIds.selected_obj_view, null);
        addView(view);
        // A swipe in direction 1 confirms the listener's swipe action and other directions are
        // ignored; selecting the item fires this view's own click listener through callOnClick.
        objListView = new ClientObjAdapter.ClientObjViewHolder(getContext(), view, 100, true, new ItemAdapter.ItemCallback<ClientObjDataExtended>() {
            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder holder, ClientObjDataExtended data, int direction) {
                if(actionListener != null && direction == 1) {
                    actionListener.onSwipeActionConfirmed();
                }
            }
            @Override
            public void onItemSelected(ItemAdapter.ItemViewHolder holder, ClientObjDataExtended data) {
                callOnClick();
            }
        });

        objImage = (ObjImageView) view.findViewById(ViewIds.obj_image);
        // For-sale objects open the buy screen. Otherwise a cover-photo grid opens only when the
        // object supports several images and has a cover photo, and any other tap does nothing.
        // The context is cast to Activity, so this view must be inflated with an Activity context,
        // and the holder must already have an item from bind.
        objImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(objListView.getItem().isForSale()) {
                    ObjToBuyActivity.start((Activity) getContext(), objListView.getItem());
                } else if(objListView.getItem().supportsMultiImages() && objListView.getItem().hasAnyCoverPhoto()) {
                    StaggeredGridActivity.launch((Activity) getContext(), objListView.getItem().ObjName, objListView.getItem().ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
                }
            }
        });

        shortCostPanel = (LinearLayout) view.findViewById(ViewIds.short_cost_panel);
        // Field initializers run before the constructor body, so this reads the default false and
        // the panel starts hidden until setShortCostVisible or bind shows it.
        shortCostPanel.setVisibility(shortCostVisible ? VISIBLE : GONE);
        servicePanel = (LinearLayout) view.findViewById(ViewIds.service_panel);
        usageCostPerKmText = (TextView) view.findViewById(ViewIds.usage_cost_per_km);
        usageCostPerHourText = (TextView) view.findViewById(ViewIds.usage_cost_per_hour);
        parkingCostText = (TextView) view.findViewById(ViewIds.parking_cost);
        minCostText = (TextView) view.findViewById(ViewIds.min_cost);
        inactivityNoteText = (TextView) view.findViewById(ViewIds.inactivity_note);

        buttonsPanel = (LinearLayout) view.findViewById(ViewIds.buttons_panel);
        primaryButton = (MaterialButton) view.findViewById(ViewIds.primary_button);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onPrimaryActionClicked();
                }
            }
        });
        estimatedCostButton = (MaterialButton) view.findViewById(ViewIds.estimated_cost_button);
        estimatedCostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onEstimatedCostClick();
                }
            }
        });
        reserveButton = (MaterialButton) view.findViewById(ViewIds.reserve_button);
        reserveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onReserveClicked();
                }
            }
        });
        cancelButton = (MaterialButton) view.findViewById(ViewIds.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onCancelClicked();
                }
            }
        });
        customButton = (MaterialButton) view.findViewById(ViewIds.custom_button);
        customButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onCustomButtonClicked();
                }
            }
        });
        slidingView = view.findViewById(ViewIds.sliding_view);
    }

    private void updateButtonsVisibility(boolean reserveButtonVisible, boolean estimatedCostButtonVisible,
                                         boolean cancelButtonVisible, boolean customButtonVisible,
                                         boolean primaryButtonVisible) {

        // Visible buttons are gathered in a fixed order: primary, estimated cost, reserve, cancel,
        // custom. That is their order in the margin pass below; the list only drives layout, while
        // the setVisibility calls do the hiding.
        ArrayList<Button> visibleButtons = new ArrayList<>();

        if(primaryButtonVisible) {
            visibleButtons.add(primaryButton);
        }
        if(estimatedCostButtonVisible) {
            visibleButtons.add(estimatedCostButton);
        }
        if(reserveButtonVisible) {
            visibleButtons.add(reserveButton);
        }
        if(cancelButtonVisible) {
            visibleButtons.add(cancelButton);
        }
        if(customButtonVisible) {
            visibleButtons.add(customButton);
        }

        reserveButton.setVisibility(reserveButtonVisible ? VISIBLE : GONE);
        estimatedCostButton.setVisibility(estimatedCostButtonVisible ? VISIBLE : GONE);
        cancelButton.setVisibility(cancelButtonVisible ? VISIBLE : GONE);
        customButton.setVisibility(customButtonVisible ? VISIBLE : GONE);
        primaryButton.setVisibility(primaryButtonVisible ? VISIBLE : GONE);

        // Two or more buttons share the row evenly with zero width and weight 1. The first has no
        // left margin and the last no right margin. With three buttons, the first gets only the
        // end spacing on its right, the middle gets both spacings, and the last gets only the
        // start spacing on its left.
        if(visibleButtons.size() > 1) {
            buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < visibleButtons.size(); i++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) visibleButtons.get(i).getLayoutParams();
                lp.leftMargin = i == 0 ? 0 : getContext().getResources().getDimensionPixelSize(DimenIds.button_spacing_start);
                lp.rightMargin = i == visibleButtons.size() - 1 ? 0 : getContext().getResources().getDimensionPixelSize(DimenIds.button_spacing_end);
                lp.width = 0;
                lp.weight = 1.f;
                lp.gravity = Gravity.CENTER_VERTICAL;

                visibleButtons.get(i).setLayoutParams(lp);
            }
        } else if(visibleButtons.size() > 0) {
            buttonsPanel.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) visibleButtons.get(0).getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0.f;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            visibleButtons.get(0).setLayoutParams(lp);
        }
    }

    public void applyColors(int primaryColor, int circleColor) {
        // Every state maps to the same primary color, so tinted buttons keep that color whether
        // enabled, disabled or pressed; the estimated-cost text takes the plain color rather than
        // the list.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        int colors[] = new int[]{
                primaryColor,
                primaryColor,
                primaryColor,
                primaryColor,
        };

        objListView.setTint(primaryColor, circleColor);
        ColorStateList stateList =  new ColorStateList(states, colors);
        estimatedCostButton.setStrokeColor(stateList);
        estimatedCostButton.setTextColor(primaryColor);
        reserveButton.setBackgroundTintList(stateList);
        cancelButton.setTextColor(stateList);
        cancelButton.setStrokeColor(stateList);
        customButton.setBackgroundTintList(stateList);
    }

    public void bind(ClientObjDataExtended obj, RentData rentData, ObjInputStateData objInputState) {

        // A custom name is set only when the flag is on and rent data exists; every other case
        // passes null, which clears a name left by an earlier bind. An active or consumed
        // reservation uses the formatted object text. Otherwise the line is the label, the rented
        // object's name, a colon and the remaining minutes; with 4 minutes left it reads the
        // label, the name, ": 5 " and the minute unit.
        if (useReservationStateInsteadOfObjName) {
            if (rentData != null) {
                boolean isRentProgress = rentData.isActiveUsage() || rentData.isReservationConsumed();
                String objName = isRentProgress ?
                        ClientObjTextHelper.getFormattedClientObjText(getContext(), StringIds.active_rent_format, obj) :
                        getContext().getString(StringIds.reserved_label) + " " +
                                rentData.ObjName + ": " + buildRentDurationText(rentData);
                objListView.setCustomName(objName);
            } else {
                objListView.setCustomName(null);
            }
        } else {
            objListView.setCustomName(null);
        }
        // bindState runs even when obj is null, but the button, cost and panel updates below are
        // then skipped and keep what the previous bind set.
        objListView.bindState(obj, rentData, objInputState);
        
        if (obj != null) {
            // The row action shows only for kick scooters rented by mask; without rent data it is
            // hidden.
            objListView.setActionVisible(obj.isKickScooter() && rentData != null && rentData.isRentByMask());

            // Locals shadow the fields; the estimated-cost and primary flags are written back, so
            // later setter calls reuse the values worked out here.
            boolean reserveButtonVisible = this.reserveButtonVisible;
            // Estimated cost needs all of these: the test server, a vehicle or base, the stored
            // flag, and user data that is either null or not a serviceman. Because the result is
            // written back to the field, one false result keeps later binds false until
            // setEstimatedCostButtonVisible(true) is called.
            boolean estimatedCostButtonVisible = BaseApplication.getInstance2().usesTestServer() && (obj.isVehicle() || obj.isBase()) && this.estimatedCostButtonVisible &&
                    (SessionManager.getInstance().getUserData() == null || !SessionManager.getInstance().getUserData().IsSelneRiaServiceman);
            boolean cancelButtonVisible = this.cancelButtonVisible;
            boolean customButtonVisible = this.customButtonVisible;
            // The primary button needs user data marked as serviceman, no rent data, and an object
            // that is not a base, hotel or office; with null user data it is hidden.
            boolean primaryButtonVisible = !obj.isBase() && !obj.isHotel() && !obj.isOffice() &&
                    SessionManager.getInstance().getUserData() != null && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && rentData == null;
            this.estimatedCostButtonVisible = estimatedCostButtonVisible;
            this.primaryButtonVisible = primaryButtonVisible;

            updateButtonsVisibility(reserveButtonVisible, estimatedCostButtonVisible, cancelButtonVisible, customButtonVisible, primaryButtonVisible);
            reserveButton.setText(obj.isCarSharing() ? StringIds.rent_car_sharing : StringIds.reserve);
            primaryButton.setText(obj.isInactiveForService() ? StringIds.primary_action_inactive : StringIds.primary_action_active);
            // Each cost line hides its parent row when the rate is not positive, though its text
            // is still set. Hourly rates are divided by 60 and shown per minute, so 60 per hour
            // reads as 1 per minute.
            usageCostPerKmText.setText(NumberFormats.formatCostPerUnit(getContext(), obj.GroupUsageCostPerKilometer, StringIds.distance_unit));
            ((ViewGroup)usageCostPerKmText.getParent()).setVisibility(obj.GroupUsageCostPerKilometer > 0 ? VISIBLE : GONE);
            usageCostPerHourText.setText(NumberFormats.formatCostPerUnit(getContext(), obj.GroupUsageCostPerHour / 60, StringIds.minute_unit));
            ((ViewGroup)usageCostPerHourText.getParent()).setVisibility(obj.GroupUsageCostPerHour > 0 ? VISIBLE : GONE);
            parkingCostText.setText(NumberFormats.formatCostPerUnit(getContext(), obj.GroupParkingCostPerHour / 60, StringIds.minute_unit));
            ((ViewGroup) parkingCostText.getParent()).setVisibility(obj.GroupParkingCostPerHour > 0 ? VISIBLE : GONE);
            // The minimum cost hides only its own text, not a parent row, when it is not positive.
            minCostText.setText(NumberFormats.formatCost(obj.GroupMinCostOfUsage) + " " + getContext().getString(StringIds.min_cost_label).toLowerCase());
            minCostText.setVisibility(obj.GroupMinCostOfUsage > 0 ? VISIBLE : GONE);
            // The service panel needs all of these: an app that requires Wi-Fi, serviceman user
            // data, an object inactive for service, and no rent data.
            servicePanel.setVisibility(BaseApplication.getInstance2().requiresWifi() && SessionManager.getInstance().getUserData() != null && SessionManager.getInstance().getUserData().IsSelneRiaServiceman && obj.isInactiveForService() && rentData == null ? VISIBLE : GONE);
            // The last sample's note is read only for an object inactive for service; any other
            // object formats an empty note.
            inactivityNoteText.setText(getContext().getString(StringIds.inactivity_note_format, obj.isInactiveForService() ? obj.LastSampleRec.ATRec.ObjInactivityNote : ""));
            // The short cost panel is shown only while the service panel is hidden, so after bind
            // the two never appear together. This check depends on servicePanel having been
            // updated just above.
            shortCostPanel.setVisibility(shortCostVisible && servicePanel.getVisibility() != VISIBLE ? VISIBLE : GONE);
        }
    }

    /**
     * Each button setter stores its flag and redraws the row with the stored values of the other
     * four.
     */
    public void setCancelButtonVisible(boolean cancelButtonVisible) {
        this.cancelButtonVisible = cancelButtonVisible;
        updateButtonsVisibility(reserveButtonVisible, estimatedCostButtonVisible, cancelButtonVisible, customButtonVisible, primaryButtonVisible);
    }

    public void setCustomButtonVisible(boolean customButtonVisible) {
        this.customButtonVisible = customButtonVisible;
        updateButtonsVisibility(reserveButtonVisible, estimatedCostButtonVisible, cancelButtonVisible, customButtonVisible, primaryButtonVisible);
    }

    public void setEstimatedCostButtonVisible(boolean estimatedCostButtonVisible) {
        this.estimatedCostButtonVisible = estimatedCostButtonVisible;
        updateButtonsVisibility(reserveButtonVisible, estimatedCostButtonVisible, cancelButtonVisible, customButtonVisible, primaryButtonVisible);
    }

    public void setReserveButtonVisible(boolean reserveButtonVisible) {
        this.reserveButtonVisible = reserveButtonVisible;
        updateButtonsVisibility(reserveButtonVisible, estimatedCostButtonVisible, cancelButtonVisible, customButtonVisible, primaryButtonVisible);
    }

    /**
     * Applies the flag directly, without the service panel check done in bind; the next bind
     * reapplies that check.
     */
    public void setShortCostVisible(boolean shortCostVisible) {
        this.shortCostVisible = shortCostVisible;
        if(shortCostPanel != null) {
            shortCostPanel.setVisibility(shortCostVisible ? VISIBLE : GONE);
        }
    }

    public void setCustomDistance(String circleText, int circleText2) {
        objListView.setCustomDistance(circleText, circleText2);
    }

    public String getCustomDistanceString() {
        return objListView.getCustomDistance();
    }

    /**
     * The tooltip is built after a 300 ms delay and anchored below the object image. It closes on
     * a touch inside or outside, or after 7000 ms. Only a close made by the user on the tooltip's
     * action opens the vehicle sale page, which needs an Activity context.
     */
    public void showTooltip(String tooltip) {
        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
            @Override
            public void delayedMethodToCall() {
                Tooltip.make(getContext(), new Tooltip.Builder(103)
                        .anchor(objImage, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 7000)
                        .text(tooltip)
                        .withCallback(new Tooltip.Callback() {
                            @Override
                            public void onTooltipFailedToShow(Tooltip.TooltipView tooltip) {

                            }

                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tooltip, boolean fromUser, boolean containsAction) {
                                if (fromUser && containsAction) {
                                    WebViewActivity.startSimple((Activity) getContext(), SelneRiaEngine.getUserData().VehiclesSaleURL, getResources().getString(StringIds.vehicles_sale_title));
                                }
                            }

                            @Override
                            public void onTooltipShown(Tooltip.TooltipView tooltip) {

                            }

                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView tooltip) {

                            }
                        })
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(StyleIds.tooltip_style)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()).show();

            }
        }, 300);
    }

    public void setActionTextVisible(boolean visible) {
        objListView.setInfoVisible(visible);
    }

    public void setButtonsPanelVisible(boolean visible) {
        buttonsPanel.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The button is enabled only when asked and this view is itself enabled; a later setEnabled on
     * the view does not change the button.
     */
    public void setCancelButtonEnable(boolean enabled) {
        cancelButton.setEnabled(enabled && isEnabled());
    }

    public void setCustomButtonText(String text) {
        customButton.setText(text);
    }

    public void setOnSelectedObjActionListener(OnSelectedObjActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Same rule as setCancelButtonEnable: the view's own enabled state is read only at the time of
     * the call.
     */
    public void setReserveButtonEnabled(boolean enabled) {
        reserveButton.setEnabled(enabled && isEnabled());
    }

    public void setSlidingViewVisible(boolean visible) {
        slidingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Read only in bind, so the change shows after the next bind.
     */
    public void setUseReservationStateInsteadOfObjName(boolean useReservationStateInsteadOfObjName) {
        this.useReservationStateInsteadOfObjName = useReservationStateInsteadOfObjName;
    }
}
