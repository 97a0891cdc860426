/*
 * Shows a summary of a pending reservation for one selected object at a base object over a
 * start–stop range, and submits it. start() packs the choices into Intent extras, setupContent()
 * unpacks them and binds the views, and onSelneRiaDataReady() loads payment options, additional
 * services, the group price list and the reservation cost. A payment passed by the caller is
 * fixed; otherwise the user picks one in paymentSelectionView, and each change reloads both costs.
 * The confirm button validates the payment, sends the reservation, finishes with RESULT_OK on
 * success, and offers suggested slots when the server rejects the requested range with error -110.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacon.scan.PdfOpener;
import app.beacons.SessionManager;
import app.errors.ErrorHelper;
import app.fragments.SlotSelectionFragment;
import app.rental.ui.ReservationTimeActivity;
import app.rental.ui2.BaseController;

import dialogs.DialogHelper;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.AdditionalServiceContainerView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingStyleDiscountView;
import pl.cysavo.pda.android.alttaxishared.views.OtherCompanyInfoView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;

import formatting.NumberFormats;

/**
 * Implements the payment listener so that every payment choice made in paymentSelectionView
 * triggers a fresh price list and cost load.
 */
public class BaseReservationConfirmationActivity extends ReservationTimeActivity implements PaymentSelectionView.PaymentDataChangedListener {

    /**
     * Intent extra keys; start() writes and setupContent() reads each value under the same key, so
     * a renamed key must change on both sides.
     */
    private static final String SELECTED_OBJ_KEY = "SELECTED_OBJ_KEY";
    private static final String BASE_OBJ_KEY = "BASE_OBJ_KEY";
    private static final String START_TIME_KEY = "START_TIME_KEY";
    private static final String STOP_TIME_KEY = "STOP_TIME_KEY";
    private static final String CLIENT_PAYMENT_DATA_KEY = "CLIENT_PAYMENT_DATA_KEY";
    private static final String CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY = "CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY";
    private static final String CODE_KEY = "CODE_KEY";
    private static final String NUMBER_OF_GUESTS_KEY = "NUMBER_OF_GUESTS_KEY";
    private static final String DESCRIPTION_KEY = "DESCRIPTION_KEY";

    private MaterialButton confirmButton;
    private ObjImageView objImageView;
    private ViewGroup imageContainer;
    private PaymentSelectionView paymentSelectionView;
    private TextView objNameText;
    private TextView baseObjNameText;
    private TextView baseObjAddressText;
    private TextView startTimeText;
    private TextView stopTimeText;
    private TextView paymentWarningText;
    private TextView checkInOutText;
    private TextView guestCountText;
    private TextView totalCostText;
    private LinearLayout startTimeLayout;
    private LinearLayout paymentContainer;
    private LinearLayout totalCostLayout;
    private LinearLayout costDetailsLayout;
    private LinearLayout checkInOutLayout;
    private LinearLayout guestsLayout;
    private TextView costPerKmText;
    private TextView fuelInfoText;
    private AdditionalServiceContainerView additionalServicesView;
    private OtherCompanyInfoView otherCompanyInfoView;
    private ProgressLayout progressLayout;
    private DrivingStyleDiscountView drivingStyleDiscountView;
    private TextView paymentTypeText;
    private TextView hintText;
    private ClientObjDataExtended selectedObj;
    private ClientObjDataExtended baseObj;
    /**
     * Payment fixed by the caller. When null, getPaymentData() falls back to the choice made in
     * paymentSelectionView.
     */
    private ClientPaymentData paymentData;
    /**
     * Affects whether the payment container is shown, the payment type label, whether the
     * reservation cost is loaded, and the flag sent with the reservation.
     */
    private boolean canSwitchPrivateCorporate;
    private String code;
    private DateTime startTime;
    private DateTime stopTime;
    private int guestCount;
    private String description;
    private ViewGroup groupCostWebContainer;
    private ViewGroup groupCostContainer;
    private ImageButton expandButton;

    /**
     * Launches the screen for a result that is RESULT_OK only after a successful reservation.
     * selectedObj, baseObj and both times must be non-null, because setupContent() reads their
     * fields and formats the times without checks. The objects, times and payment are read back
     * with getSerializableExtra, so they travel as Serializable extras.
     */
    public static void start(Activity activity, final int requestCode, final ClientObjDataExtended selectedObj, final ClientObjDataExtended baseObj, final DateTime startTime, final DateTime stopTime, final int numberOfGuests, final String description, ClientPaymentData paymentData, boolean canSwitchBetweenPrivateAndCorporate, final String code) {
        Intent intent = new Intent(activity, BaseReservationConfirmationActivity.class);
        intent.putExtra(SELECTED_OBJ_KEY, selectedObj);
        intent.putExtra(BASE_OBJ_KEY, baseObj);
        intent.putExtra(START_TIME_KEY, startTime);
        intent.putExtra(STOP_TIME_KEY, stopTime);
        intent.putExtra(NUMBER_OF_GUESTS_KEY, numberOfGuests);
        intent.putExtra(DESCRIPTION_KEY, description);
        intent.putExtra(CLIENT_PAYMENT_DATA_KEY, paymentData);
        intent.putExtra(CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY, canSwitchBetweenPrivateAndCorporate);
        intent.putExtra(CODE_KEY, code);
        // The caller's onActivityResult receives this requestCode back.
        activity.startActivityForResult(intent, requestCode);
    }

    // Shows the group's price list as HTML; the section is hidden when there is none.
    private void loadGroupCost() {
        // Without a payment there is nothing to load: getReservationData() dereferences
        // getPaymentData(), so this early return also keeps that call from failing.
        if (getPaymentData() == null) {
            return;
        }
        // The tag pairs this showProgress with the hideProgress in onComplete; both must use the
        // same string.
        showProgress("check_group_cost_action");
        // The request is built from the current screen state (times, payment, money box, selected
        // services), so a later call reflects any changes made since.
        SelneRiaEngine.getPriceListForGroup(getReservationData(), selectedObj.GroupId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A null or empty HTML response hides the whole price list section.
                if (TextUtils.isEmpty(response)) {
                    groupCostContainer.setVisibility(View.GONE);
                } else {
                    groupCostContainer.setVisibility(View.VISIBLE);
                    // A fresh WebView is built on each load. removeAllViews() drops the previous
                    // one, so repeated payment changes never stack several price lists.
                    WebView pdfWebView = new WebView(BaseReservationConfirmationActivity.this);
                    pdfWebView.setWebViewClient(new PdfLinkWebViewClient());
                    pdfWebView.getSettings().setJavaScriptEnabled(true);
                    groupCostWebContainer.removeAllViews();
                    groupCostWebContainer.addView(pdfWebView);
                    // The cast only holds because addView gave the WebView layout params of its
                    // parent, which must therefore be a FrameLayout. WRAP_CONTENT lets the view's
                    // height follow the loaded page.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pdfWebView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    pdfWebView.setLayoutParams(layoutParams);
                    pdfWebView.setVerticalScrollBarEnabled(false);
                    String html = response;
                    // The response is loaded as an HTML string with no base URL. Links inside it
                    // go through PdfLinkWebViewClient.
                    pdfWebView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
                }
            }

            @Override
            public void onError(int errorCode) {
                // On a failed load the section is hidden and the error is reported, instead of
                // leaving a stale price list visible.
                groupCostContainer.setVisibility(View.GONE);
                showError(errorCode);
            }

            @Override
            public void onComplete() {
                hideProgress("check_group_cost_action");
            }
        });
    }

    /**
     * Loads the total time cost for the current reservation data into totalCostText. This is
     * silent: it shows no progress indicator, and onComplete does nothing.
     */
    private void loadReservationCost() {
        if (getPaymentData() == null) {
            return;
        }
        ReservationData reservationData = getReservationData();
        reservationData.PaymentId = getPaymentData().PaymentId;
        SelneRiaEngine.getReservationCost(reservationData, new ResultCallback<ReservationData>() {
            @Override
            public void onSuccess(ReservationData toPrintRespData) {
                // The row is hidden when the cost is zero or less, although the text below is
                // still filled in.
                totalCostLayout.setVisibility(toPrintRespData.ReservationTimeCost > 0 ? View.VISIBLE : View.GONE);
                // ReservationTimeCost is divided by 100 before formatting. For example, 12345
                // becomes 123.45, followed by the currency string. For a vehicle whose group has a
                // fuel cost unit above 0 and no distance included in the total, " + fuel" is
                // appended in lower case.
                totalCostText.setText(getString(StringIds.reservation_cost_format, NumberFormats.amountFormat.format(toPrintRespData.ReservationTimeCost / 100f) + " " + getString(StringIds.currency) + (selectedObj.isVehicle() && selectedObj.GroupFuelCostUnit > 0 && (selectedObj.ClientCostData == null || selectedObj.ClientCostData.DistanceIncludedInTotalCost <= 0) ? " + " + getString(StringIds.fuel).toLowerCase() : "")));
            }

            @Override
            public void onError(int errorCode) {
                showError(errorCode);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The order matters here: the extras are read before any view uses them, and startTimeText and
     * stopTimeText are looked up before setStartTime() and setStopTime() write to them.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        selectedObj = (ClientObjDataExtended) (getIntent().getSerializableExtra(SELECTED_OBJ_KEY));
        baseObj = (ClientObjDataExtended) (getIntent().getSerializableExtra(BASE_OBJ_KEY));
        startTime = (DateTime) (getIntent().getSerializableExtra(START_TIME_KEY));
        stopTime = (DateTime) (getIntent().getSerializableExtra(STOP_TIME_KEY));
        guestCount = getIntent().getIntExtra(NUMBER_OF_GUESTS_KEY, 0);
        description = getIntent().getStringExtra(DESCRIPTION_KEY);
        paymentData = (ClientPaymentData) (getIntent().getSerializableExtra(CLIENT_PAYMENT_DATA_KEY));
        canSwitchPrivateCorporate = getIntent().getBooleanExtra(CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY, false);
        code = getIntent().getStringExtra(CODE_KEY);
        setContentView(LayoutIds.activity_reservation_confirmation);
        // The toolbar's navigation click behaves like the back button.
        setupToolbarRes(
                ViewIds.toolbar,
                StringIds.reservation_confirmation_title,
                -1,
                null,
                getPrimaryIconRes(),
                false,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        progressLayout = findViewById(ViewIds.progress_layout);
        imageContainer = findViewById(ViewIds.obj_image_container);
        objImageView = findViewById(ViewIds.obj_image);
        objImageView.setData(selectedObj);
        objImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image opens the gallery only when the object supports several images
                        // and has a cover photo; otherwise the click does nothing.
                        if (selectedObj.supportsMultiImages() && selectedObj.hasAnyCoverPhoto()) {
                            StaggeredGridActivity.launch(
                                    BaseReservationConfirmationActivity.this,
                                    selectedObj.ObjName,
                                    selectedObj.ObjId,
                                    ObjMediaData.MediaTypes.CoverPhoto,
                                    2
                            );
                        }
                    }
                }
        );
        drivingStyleDiscountView = findViewById(ViewIds.driving_style_discount);
        drivingStyleDiscountView.setObjData(selectedObj);
        // The driving style discount view appears only when the group's deposit discount is above
        // 0.
        drivingStyleDiscountView.setVisibility(selectedObj.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
        objNameText = findViewById(ViewIds.obj_name);
        objNameText.setText(selectedObj.ObjName);
        baseObjNameText = findViewById(ViewIds.base_obj_name);
        baseObjNameText.setText(baseObj.ObjName);
        baseObjAddressText = findViewById(ViewIds.base_obj_address);
        // LastSampleRec must be non-null on baseObj, because its short address is shown here
        // without a check.
        baseObjAddressText.setText(baseObj.LastSampleRec.getShortAddress());
        paymentWarningText = findViewById(ViewIds.payment_warning);
        totalCostText = findViewById(ViewIds.total_cost);
        costDetailsLayout = findViewById(ViewIds.cost_details_layout);
        costPerKmText = findViewById(ViewIds.cost_per_km);
        fuelInfoText = findViewById(ViewIds.fuel_info);
        additionalServicesView = findViewById(ViewIds.additional_services);
        otherCompanyInfoView = findViewById(ViewIds.other_company_info);
        otherCompanyInfoView.setColor(getResources().getColor(ColorIds.other_company_accent));
        paymentSelectionView = findViewById(ViewIds.payment_selection);
        paymentSelectionView.setOnSelectedPaymentDataChangedListener(this);
        // The payment picker is shown only when the caller passed no fixed payment.
        paymentSelectionView.setVisibility(paymentData != null ? View.GONE : View.VISIBLE);
        startTimeLayout = findViewById(ViewIds.start_time_layout);
        startTimeText = findViewById(ViewIds.start_time);
        setStartTime(startTime, true);
        stopTimeText = findViewById(ViewIds.stop_time);
        setStopTime(stopTime, true);
        paymentContainer = findViewById(ViewIds.payment_container);
        // && binds tighter than ||. The container is hidden when a fixed virtual corporate payment
        // cannot be switched, or when the object is free of charge and has no price list. For
        // example, a free object that has a price list keeps the container visible.
        paymentContainer.setVisibility(paymentData != null && paymentData.isVirtualCorporate() && !canSwitchPrivateCorporate || selectedObj.isFreeOfCharge() && !selectedObj.isPriceListAvailable() ? View.GONE : View.VISIBLE);
        totalCostLayout = findViewById(ViewIds.total_cost_layout);
        checkInOutLayout = findViewById(ViewIds.check_in_out_layout);
        checkInOutText = findViewById(ViewIds.check_in_out);
        guestsLayout = findViewById(ViewIds.guests_layout);
        guestCountText = findViewById(ViewIds.guest_count);
        expandButton = findViewById(ViewIds.price_list_expand_button);
        // Toggles the price list body and swaps the expand/collapse icon. groupCostWebContainer is
        // assigned a few lines below, before any click can arrive.
        expandButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupCostWebContainer.getVisibility() == View.VISIBLE) {
                            expandButton.setImageResource(DrawableIds.ic_expand);
                            groupCostWebContainer.setVisibility(View.GONE);
                        } else {
                            expandButton.setImageResource(DrawableIds.ic_collapse);
                            groupCostWebContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        groupCostContainer = findViewById(ViewIds.price_list_container);
        groupCostWebContainer = findViewById(ViewIds.price_list_web_container);
        confirmButton = findViewById(ViewIds.confirm_button);
        // A reservation is sent only after validatePayment() succeeds; otherwise the payment
        // warning shows.
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validatePayment()) {
                            onReserveClicked();
                        }
                    }
                }
        );
        // A virtual corporate payment relabels the button as a reservation request.
        if (getPaymentData() != null) {
            if (getPaymentData().isVirtualCorporate()) {
                confirmButton.setText(StringIds.request_reservation);
            }
        }
        // Day-based sharing shows check-in and check-out times. A missing time defaults to
        // midnight today and is written back into selectedObj. Hours are not padded but minutes
        // are, so a check-in of 9:05 and a missing check-out show "9:05 - 0:00".
        if (selectedObj.supportsSharingForDays()) {
            checkInOutLayout.setVisibility(View.VISIBLE);
            DateTime defaultTime = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            if (selectedObj.GroupCheckIn == null) {
                selectedObj.GroupCheckIn = defaultTime; //use default
            }
            if (selectedObj.GroupCheckOut == null) {
                selectedObj.GroupCheckOut = defaultTime; //use default
            }
            checkInOutText.setText(selectedObj.GroupCheckIn.getHourOfDay() + ":" + String.format("%02d", selectedObj.GroupCheckIn.getMinuteOfHour()) + " - " + selectedObj.GroupCheckOut.getHourOfDay() + ":" + String.format("%02d", selectedObj.GroupCheckOut.getMinuteOfHour()));
        } else {
            checkInOutLayout.setVisibility(View.GONE);
        }
        guestCountText.setText(Integer.toString(guestCount));
        // The guest count defaults to 0 when the extra is missing, and 0 hides the row.
        guestsLayout.setVisibility(guestCount > 0 ? View.VISIBLE : View.GONE);
        paymentTypeText = findViewById(ViewIds.payment_type);
        hintText = findViewById(ViewIds.approval_hint);
        // The payment type label shows only when the app reports corporate rent for the base
        // object and a payment is known.
        paymentTypeText.setVisibility(BaseApplication.getInstance2().hasCorporateRentForObj(baseObj.ObjId) && getPaymentData() != null ? View.VISIBLE : View.GONE);
        if (getPaymentData() != null) {
            // Only personal and virtual corporate payments set a label. For any other type the
            // text stays as the layout defines it.
            if (getPaymentData().isPersonal()) {
                paymentTypeText.setText(StringIds.payment_type_private);
            } else if (getPaymentData().isVirtualCorporate()) {
                paymentTypeText.setText(canSwitchPrivateCorporate ? StringIds.payment_type_corporate_switchable : StringIds.payment_type_corporate);
            }
        }
        // The hint is shown when the selected payment kind needs reservation approval.
        hintText.setVisibility(getPaymentData() != null && ((BaseApplication.getInstance2().hasCorporateRentForObj(baseObj.ObjId) && BaseApplication.getInstance2().hasCorporateReservationApprovalForObj(baseObj.ObjId) && getPaymentData().isVirtualCorporate()) || (BaseApplication.getInstance2().hasPrivateRentForObj(baseObj.ObjId) && BaseApplication.getInstance2().hasPrivateReservationApprovalForObj(baseObj.ObjId) && getPaymentData().isPersonal())) ? View.VISIBLE : View.GONE);
        // The hint text is fixed; only its visibility depends on the payment and the approval
        // settings above.
        hintText.setText(StringIds.approval_required_hint);
    }

    /**
     * Builds a new Standard fare request on each call from the fields and the payment view.
     * getPaymentData() must be non-null here. The callers in this class ensure that: the cost
     * loaders return early on null, and a submit only follows validatePayment(). Additional
     * services are null when the view is absent.
     */
    @Override
    protected final ReservationData getReservationData() {
        ReservationData reservationData = new ReservationData(ReservationData.FareKinds.Standard);
        reservationData.ObjId = selectedObj.ObjId;
        reservationData.StartTime = startTime;
        reservationData.StopTime = stopTime;
        reservationData.PaymentId = getPaymentData().PaymentId;
        reservationData.PaymentType = getPaymentData().Type;
        reservationData.InvoicePayerDescriptorId = paymentSelectionView.getSelectedInvoicePayerDescriptorId();
        reservationData.CanSwitchBetweenPrivateAndCorporate = canSwitchPrivateCorporate;
        reservationData.PersonCount = guestCount;
        reservationData.Description = description;
        reservationData.MoneyBoxId = paymentSelectionView.getSelectedMoneyBoxId();
        reservationData.Code = code;
        reservationData.AdditionalServices = additionalServicesView != null ? additionalServicesView.getSelectedReservationServices() : null;
        return reservationData;
    }

    /**
     * The passed value is not read. getPaymentData() is used instead, which prefers the fixed
     * payment over the view's choice, and then both the price list and the cost are reloaded.
     */
    @Override
    public void onPaymentDataSelected(final ClientPaymentData paymentData) {
        loadGroupCost();
        loadReservationCost();
    }

    protected void submitReservation() {
        // The request is built once and reused by the reservability check below, so that check
        // asks about the same object and times that were rejected.
        final ReservationData reservation = getReservationData();
        getRentController().createReservation(
                reservation,
                true,
                new BaseController.ErrorAwareCallback<RentData>() {
                    @Override
                    public void onSuccess(RentData toPrintRespData) {
                        // Tells the caller of start() that the reservation was created, then
                        // closes the screen.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The slot could not be reserved: offer the suggested free slots instead
                        if (errorCode == -110) {
                            // The tag pairs with the hideProgress call in onComplete below.
                            showProgress("check_obj_reservability_action");
                            SelneRiaEngine.checkObjsReservability(
                                    reservation.ObjId,
                                    reservation.StartTime,
                                    reservation.StopTime,
                                    getPaymentData() != null ? Integer.valueOf(getPaymentData().PaymentId) : null,
                                    reservation.CanSwitchBetweenPrivateAndCorporate,
                                    new ResultCallback<ObjsReservabilityData>() {
                                        @Override
                                        public void onSuccess(ObjsReservabilityData response) {
                                            // The screen may have closed while the check ran.
                                            // Returning here avoids opening the slot dialog or a
                                            // toast on a finishing activity.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            // The dialog opens when the response lists at least
                                            // one suggested slot, and it is fed
                                            // getAvailableSlots(). A null or empty list only shows
                                            // a toast.
                                            if (response.SuggestedReservationSlots != null && response.SuggestedReservationSlots.size() > 0) {
                                                SlotSelectionFragment dialogFragment = new SlotSelectionFragment();
                                                dialogFragment.setSlotData(BaseReservationConfirmationActivity.this, selectedObj, response.getAvailableSlots());
                                                dialogFragment.showDialog(getSupportFragmentManager(), "AvailableSlotDialogFragment_addReservation");
                                            } else {
                                                Toast.makeText(
                                                        BaseReservationConfirmationActivity.this,
                                                        StringIds.no_available_slots,
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            ErrorHelper.showError(BaseReservationConfirmationActivity.this, errorCode);
                                        }

                                        @Override
                                        public void onComplete() {
                                            hideProgress("check_obj_reservability_action");
                                        }
                                    }
                            );
                        } else {
                            // Any error other than -110 is shown directly, with no retry.
                            ErrorHelper.showError(BaseReservationConfirmationActivity.this, errorCode);
                        }
                    }
                }
        );
    }

    /**
     * Returns true only when a payment is known, and shows or hides the warning to match. No
     * payment passed and none picked gives false with the warning visible.
     */
    protected boolean validatePayment() {
        ClientPaymentData paymentData = getPaymentData();
        if (paymentData == null) {
            paymentWarningText.setVisibility(View.VISIBLE);
            return false;
        } else {
            paymentWarningText.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onSlotSelectionDismissed(SlotSelectionFragment slotSelectionFragment) {

    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected DateTime getStartTime() {
        return startTime;
    }

    @Override
    protected DateTime getStopTime() {
        return stopTime;
    }

    @Override
    protected void setStartTime(DateTime dateTime, boolean reloadReservabilityData) {
        // Uses the date alone (day, full month name, year) when baseObj has a check-in time, and
        // the long date-time form otherwise. setupContent() fills in defaults on selectedObj, not
        // baseObj, so those defaults do not change this choice.
        startTimeText.setText(baseObj != null && baseObj.GroupCheckIn != null ? dateTime.toString("d MMMM yyyy") : DateHelper.getDateTimeStringLong(dateTime));
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected void setStopTime(DateTime dateTime, boolean reloadReservabilityData) {
        // Same rule as setStartTime(), keyed on baseObj's check-out time.
        stopTimeText.setText(baseObj != null && baseObj.GroupCheckOut != null ? dateTime.toString("d MMMM yyyy") : DateHelper.getDateTimeStringLong(dateTime));
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    /**
     * A payment fixed by the caller always wins. Otherwise this returns the view's current
     * selection, which is null until the user or a load picks one.
     */
    public ClientPaymentData getPaymentData() {
        return paymentData == null ? paymentSelectionView.getSelectedPaymentData() : paymentData;
    }

    /**
     * Hook between the confirm click and submitReservation(), which subclasses can override.
     */
    protected void onReserveClicked() {
        submitReservation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 201 refreshes the payment view from the returned extras. On any other
        // result the current payment is kept, but the money box is still read from the returned
        // data.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                paymentSelectionView.showPaymentData((ClientPaymentData) data.getSerializableExtra("PAYMENT_DATA_RESULT_KEY"), (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            } else {
                paymentSelectionView.showPaymentData(paymentSelectionView.getSelectedPaymentData(), (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            }
        } else if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 203 with RESULT_OK reloads the payment options. If the engine has
                // no user data yet, the reload waits until the data is ready.
                if (SelneRiaEngine.hasUserData()) {
                    checkPaymentAvailability();
                } else {
                    runWhenDataReady(new SelneRiaEngine.ReadyCallback() {
                        @Override
                        public void execute() {
                            checkPaymentAvailability();
                        }
                    });
                }
            }
        } else {
            // Any other request code is handled by the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean fromLogin) {
        // Payment options are loaded only when no payment was fixed by the caller.
        if (paymentData == null) {
            checkPaymentAvailability();
        }
        otherCompanyInfoView.setCompany(getCompany(selectedObj.CompanyId));
        // The other-company notice is shown when the object belongs to a company (id above 0) that
        // differs from the signed-in user's company.
        otherCompanyInfoView.setVisibility(selectedObj.CompanyId > 0 && SessionManager.getInstance().getUserData().CompanyId != selectedObj.CompanyId ? View.VISIBLE : View.GONE);
        // The tag pairs with the hideProgress call in onComplete. The services section stays
        // visible only if at least one service comes back.
        showProgress("check_additional_services_action");
        additionalServicesView.loadServices(
                selectedObj.ObjId,
                ReservationData.FareKinds.Standard.getValue(),
                new ResultCallback<GetClientShipmentAdditionalServicesResponse>() {

                    @Override
                    public void onError(int errorCode) {
                        showError(errorCode);
                    }

                    @Override
                    public void onComplete() {
                        hideProgress("check_additional_services_action");
                    }

                    @Override
                    public void onSuccess(GetClientShipmentAdditionalServicesResponse response) {
                        additionalServicesView.setVisibility(response.Services != null && response.Services.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
        );
        // With distance included in the price, the text names the included kilometres. For
        // example, 100 included and an extra cost above 0 gives "100 km" plus the formatted per-km
        // rate; a zero extra cost uses the shorter text. The help URL fills fuelInfoText and hides
        // it when empty.
        if (selectedObj.ClientCostData != null && selectedObj.ClientCostData.DistanceIncludedInTotalCost > 0) {
            ClientCostData clientCostData = selectedObj.ClientCostData;
            costPerKmText.setText(clientCostData.CostPerKilometerNotIncludedInTotalCost > 0 ? getString(StringIds.distance_included_with_extra_cost, selectedObj.ClientCostData.DistanceIncludedInTotalCost + " km", NumberFormats.formatAmountWithUnit(selectedObj.ClientCostData.CostPerKilometerNotIncludedInTotalCost, getString(StringIds.per_km_unit))) : getString(StringIds.distance_included, selectedObj.ClientCostData.DistanceIncludedInTotalCost + " km"));
            fuelInfoText.setText(BaseApplication.getInstance2().getHelpUrl());
            fuelInfoText.setVisibility(!TextUtils.isEmpty(BaseApplication.getInstance2().getHelpUrl()) ? View.VISIBLE : View.GONE);
        } else {
            costDetailsLayout.setVisibility(View.GONE);
        }
        // If no payment is known yet, both loads return early; they run again when
        // onPaymentDataSelected fires.
        loadGroupCost();
        // The cost is skipped only for a known virtual corporate payment that cannot be switched
        // to private.
        if (getPaymentData() == null || !getPaymentData().isVirtualCorporate() || canSwitchPrivateCorporate) {
            loadReservationCost();
        }
    }

    /**
     * Loads the payment options for the object's company and the object itself. On failure it
     * offers a dialog that combines the error text with a notice that payment methods are
     * unavailable: the positive button leaves the screen, and the negative one stays on it.
     */
    private void checkPaymentAvailability() {
        paymentSelectionView.loadPaymentData(
                selectedObj.CompanyId,
                selectedObj.ObjId,
                new ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        // As with the slot check, no dialog is opened on an activity that is
                        // already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        DialogHelper.showTwoButtonDialog(
                                BaseReservationConfirmationActivity.this,
                                getString(ErrorHelper.getErrorTextId(errorCode)) + "\n\n" + getString(StringIds.payment_methods_unavailable),
                                getString(StringIds.go_back),
                                getString(StringIds.dialog_cancel),
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onPositive() {
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                }
                        );
                    }
                }
        );
    }

    // Opens linked PDF files outside the web view.
    public class PdfLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in ".pdf", in any letter case, go to PdfOpener. Returning true stops
            // the web view from loading them itself; every other link keeps the default handling.
            if (url.toLowerCase().endsWith(".pdf")) {
                PdfOpener.open(BaseReservationConfirmationActivity.this, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
