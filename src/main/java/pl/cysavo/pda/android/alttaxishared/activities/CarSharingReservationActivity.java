/*
 * Shows a car-sharing object's prices, lets the user pick a fare kind, a payment method and
 * additional services, and then either creates a reservation or hands the chosen payment back to
 * the caller. launch packs the options into the intent. setupContent reads them back and wires the
 * static views. onSelneRiaDataReady binds selectedObj, builds one cost card per fare kind, selects
 * a default, and loads services and payment data. The confirm button and unlock requests go
 * through reserve. reserve either calls the rent controller with a RentCallback or finishes at
 * once. The errorCode field is shared by closeWithError and RentCallback and decides what the
 * caller reads back.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import dialogs.DialogHelper;
import app.res.DimenIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import display.DensityUtils;
import callbacks.ErrorCallback;
import callbacks.ResultCallback;
import app.beacons.SessionManager;
import app.base2.BaseApplication;
import app.rental.ui2.BaseController;
import app.rental.ui2.RentFlowController;
import app.api.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.AdditionalServiceContainerView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingStyleDiscountView;
import pl.cysavo.pda.android.alttaxishared.views.ObjCostView;
import pl.cysavo.pda.android.alttaxishared.views.OtherCompanyInfoView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ReservationCostView;
import pl.cysavo.pda.android.alttaxishared.views.ReservationObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;

import app.errors.ErrorHelper;
import app.errors.TooltipHelper;
import formatting.NumberFormats;
import app.booking.BookingState;

/**
 * Acts as click listener for the confirm and tariff buttons only, and as the payment view's
 * listener so that the virtual service container follows the selected payment.
 */
public class CarSharingReservationActivity extends ControllerActivity implements View.OnClickListener, RentFlowController.RentFlowPresenter, PaymentSelectionView.PaymentDataChangedListener {

    private ViewGroup multiPriceListContainer;
    private ViewGroup multiPriceContainer;
    private ViewGroup fareKindContainer;
    private ViewGroup standardCostContainer;
    private ViewGroup serviceManContainer;
    private ViewGroup parkingFeeContainer;
    private ViewGroup parkingStartFeeContainer;
    private ViewGroup virtualServiceContainer;
    private ReservationObjView multiPriceListView;
    private SelectedObjView selectedObjView;
    private OtherCompanyInfoView otherCompanyInfoView;
    private ObjCostView objCostView;
    private DrivingStyleDiscountView drivingStyleDiscountView;
    private PaymentSelectionView paymentSelectionView;
    private Switch serviceSwitch;
    private AdditionalServiceContainerView additionalServiceView;
    private ImageButton fareKindInfoButton;
    private HorizontalScrollView fareKindScroll;
    private ImageButton priceListButton;
    private ImageButton serviceInfoButton;
    private ImageButton parkingInfoButton;
    private TextView parkingFeeText;

    private MaterialButton confirmButton;
    private MaterialButton tariffButton;

    /**
     * When true, reserve creates a reservation through the rent controller; when false, reserve
     * only returns the selected payment data to the caller with RESULT_OK.
     */
    private boolean addReservationMode = false;
    private boolean isServiceRent = false;
    /**
     * Sent to the caller as the ERROR_CODE extra; RentCallback sets it true after a failed
     * reservation and false on success, so a back press after a failure reports true.
     */
    private boolean errorCode = false;
    /**
     * Read from the intent in setupContent; a value above zero shows the start-fee row and, for
     * non-servicemen, the parking fee container.
     */
    private double parkingStartFee = 0d;
    /**
     * Starts equal to parkingStartFee and only picks the confirm button label: 0 gives the plain
     * confirm text, any positive value gives the fee-formatted text.
     */
    private double parkingFee = 0d;

    /**
     * Starts the screen for a result under reqCode; putRentExtras receives nulls for everything
     * but objData, and the options bundle is empty, so no transition options are passed.
     */
    public static void launch(Activity activity, Class<? extends CarSharingReservationActivity> clazz, int reqCode, String title, boolean addReservationMode,
                              ClientObjDataExtended objData, boolean isServiceRent, double parkingStartFee) {
        Bundle options = new Bundle();
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("SUBTITLE_REQUEST_KEY", title);
        intent.putExtra("ADD_RESERVATION_ID_REQUEST_KEY", addReservationMode);
        intent.putExtra("IS_SERVICE_RENT_REQUEST_KEY", isServiceRent);
        intent.putExtra("PARKING_START_FEE_KEY", parkingStartFee);
        
        putRentExtras(intent, null, objData, null);
        
        activity.startActivityForResult(intent, reqCode, options);
    }

    /**
     * Finishes with RESULT_CANCELED and the current errorCode; reached from back presses, the
     * toolbar navigation button and the feedback path for error -31.
     */
    private void closeWithError() {
        final Intent intent = new Intent();
        intent.putExtra("ERROR_CODE", errorCode);
        this.setResult(RESULT_CANCELED, intent);

        supportFinishAfterTransition();
    }

    /**
     * Returns RESULT_OK with the selected payment data, which can be null when the object only
     * allows money-box rents, because reserve lets that case through.
     */
    private void finishWithPayment() {
        final Intent intent = new Intent();
        intent.putExtra("PAYMENT_DATA_RESULT_KEY", paymentSelectionView.getSelectedPaymentData());
        this.setResult(RESULT_OK, intent);

        supportFinishAfterTransition();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        addReservationMode = getIntent().getBooleanExtra("ADD_RESERVATION_ID_REQUEST_KEY", false);
        isServiceRent = getIntent().getBooleanExtra("IS_SERVICE_RENT_REQUEST_KEY", false);
        parkingStartFee = getIntent().getDoubleExtra("PARKING_START_FEE_KEY", 0d);
        // Example: a start fee of 5.0 makes the confirm button show the fee-formatted text and
        // makes parkingStartFeeContainer visible; 0 or a negative value hides the row.
        parkingFee = parkingStartFee;

        setContentView(LayoutIds.activity_car_sharing_reservation);

        multiPriceListContainer = findViewById(ViewIds.multi_price_list_container);
        multiPriceContainer = findViewById(ViewIds.multi_price_container);
        fareKindContainer = findViewById(ViewIds.fare_kind_container);
        selectedObjView = findViewById(ViewIds.selected_obj_view);
        selectedObjView.setButtonsPanelVisible(false);
        selectedObjView.setSlidingViewVisible(false);
        otherCompanyInfoView = findViewById(ViewIds.other_company_info);
        otherCompanyInfoView.setColor(getResources().getColor(ColorIds.other_company_color));
        standardCostContainer = findViewById(ViewIds.standard_cost_container);
        parkingFeeContainer = findViewById(ViewIds.parking_fee_container);
        serviceManContainer = findViewById(ViewIds.serviceman_container);
        parkingStartFeeContainer = findViewById(ViewIds.parking_start_fee_container);
        parkingStartFeeContainer.setVisibility(parkingStartFee > 0 ? View.VISIBLE : View.GONE);
        additionalServiceView = findViewById(ViewIds.additional_services);
        objCostView = findViewById(ViewIds.obj_cost);
        // Tapping the simple cost view opens the price list fixed to the Standard fare, the same
        // target as priceListButton.
        objCostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriceListActivity.startPriceList(CarSharingReservationActivity.this, selectedObj, ReservationData.FareKinds.Standard);
            }
        });
        fareKindScroll = findViewById(ViewIds.fare_kind_scroll);
        drivingStyleDiscountView = findViewById(ViewIds.driving_style_discount);
        paymentSelectionView = findViewById(ViewIds.payment_selection);
        paymentSelectionView.setOnSelectedPaymentDataChangedListener(this);

        parkingFeeText = findViewById(ViewIds.parking_start_fee_text);
        parkingFeeText.setText(getString(StringIds.parking_start_fee_format, NumberFormats.format(parkingStartFee)));

        serviceSwitch = findViewById(ViewIds.service_switch);
        fareKindInfoButton = findViewById(ViewIds.fare_kind_info_button);
        fareKindInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, fareKindContainer, getString(StringIds.fare_kind_tooltip));
            }
        });
        priceListButton = findViewById(ViewIds.price_list_button);
        priceListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriceListActivity.startPriceList(CarSharingReservationActivity.this, selectedObj, ReservationData.FareKinds.Standard);
            }
        });
        parkingInfoButton = findViewById(ViewIds.parking_info_button);
        parkingInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, parkingFeeText, getString(StringIds.parking_start_fee_tooltip));
            }
        });
        serviceInfoButton = findViewById(ViewIds.service_info_button);
        serviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, serviceSwitch, getString(StringIds.service_tooltip));
            }
        });
        confirmButton = findViewById(ViewIds.confirm_button);
        confirmButton.setOnClickListener(this);
        // Both buttons send clicks to onClick, which tells them apart by identity.
        confirmButton.setText(parkingFee > 0 ? getString(StringIds.confirm_with_fee_format, NumberFormats.format(parkingFee)) : getString(StringIds.confirm));

        tariffButton = findViewById(ViewIds.tariff_button);
        tariffButton.setOnClickListener(this);
        // The sort order value is passed straight to getDrawable, so it is applied as an icon only
        // when above zero.
        tariffButton.setText(BaseApplication.getInstance2().getObjSubtitle(selectedObj));
        if (BaseApplication.getInstance2().getObjSortOrder(selectedObj) > 0)
            tariffButton.setIcon(getDrawable(BaseApplication.getInstance2().getObjSortOrder(selectedObj)));

        // The tariff button shows when either a subtitle or a positive sort order exists; the
        // three spacers switch between a centred single-button layout and a two-button layout to
        // match.
        if (BaseApplication.getInstance2().getObjSubtitle(selectedObj) != null || BaseApplication.getInstance2().getObjSortOrder(selectedObj) > 0) {
            tariffButton.setVisibility(View.VISIBLE);
            findViewById(ViewIds.single_button_spacer_start).setVisibility(View.GONE);
            findViewById(ViewIds.double_button_spacer).setVisibility(View.VISIBLE);
            findViewById(ViewIds.single_button_spacer_end).setVisibility(View.GONE);
        } else {
            tariffButton.setVisibility(View.GONE);
            findViewById(ViewIds.single_button_spacer_start).setVisibility(View.VISIBLE);
            findViewById(ViewIds.double_button_spacer).setVisibility(View.GONE);
            findViewById(ViewIds.single_button_spacer_end).setVisibility(View.VISIBLE);
        }

        // Toggled only by onPaymentDataSelected, depending on isServiceRent and the chosen
        // payment.
        virtualServiceContainer = findViewById(ViewIds.virtual_service_container);
    }

    /**
     * Resolves the fare kind in a fixed priority: the visible simple cost view means Standard,
     * then a visible header view's own fare kind, then the selected card in fareKindContainer.
     * Returns null when none applies, for example while the cards are still being built and none
     * is selected yet.
     */
    private ReservationData.FareKinds getSelectedFareKind() {
        if (objCostView.getVisibility() == View.VISIBLE) {
            //Cennik prosty
            return ReservationData.FareKinds.Standard;
        } else if (multiPriceListView != null && multiPriceListView.getVisibility() == View.VISIBLE) {
            //Cennik wielofunkcyjny, nie multicennik
            return multiPriceListView.getFareKind();
        } else {
            //Multicennik
            for (int i = 0; i < fareKindContainer.getChildCount(); i++) {
                // The cast holds because fareKindContainer is filled only with ReservationCostView
                // cards in onSelneRiaDataReady.
                ReservationCostView view = (ReservationCostView) fareKindContainer.getChildAt(i);
                if (view.isSelected()) {
                    return view.getFareKind();
                }
            }
        }

        return null;
    }

    /**
     * Callers must make sure a fare kind resolves first, since its value is read straight from
     * getSelectedFareKind. The progress indicator is keyed by the operation name so that onFinish
     * hides only this operation's spinner.
     */
    private void loadAdditionalServices() {
        showProgress("additional_services_operation_name");
        additionalServiceView.loadServices(selectedObj.ObjId, getSelectedFareKind().getValue(), new ResultCallback<GetClientShipmentAdditionalServicesResponse>() {
            @Override
            public void onError(int code) {
                // Error dialogs and progress updates are skipped once the activity is finishing,
                // so a late response does not touch a closing screen.
                if (!isFinishing())
                    showError(code);
            }

            @Override
            public void onFinish() {
                if (!isFinishing())
                    hideProgress("additional_services_operation_name");
            }

            @Override
            public void onSuccess(GetClientShipmentAdditionalServicesResponse result) {
                // The services view shows only for a non-null, non-empty list; an empty result
                // hides it again after a fare change.
                additionalServiceView.setVisibility(result.Services != null && result.Services.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * withPayment is the service switch state on confirm and true on unlock; navigateBackOnDone
     * becomes RentCallback's startAfterRent, which ends usage right after a successful
     * reservation.
     */
    private void reserve(boolean withPayment, boolean navigateBackOnDone) {
        // A missing payment blocks the reservation unless the object is money-box-only; in that
        // case the payment id below falls back to 0.
        if (paymentSelectionView.getSelectedPaymentData() == null && !BaseApplication.getInstance2().hasMoneyBoxOnlyRentsForObj(selectedObj.ObjId)) {
            DialogHelper.showDialog(this, StringIds.missing_payment_title, StringIds.missing_payment_message, StringIds.dialog_positive_button, null);
            return;
        }

        if (addReservationMode) {
            // The selected object id is saved to BookingState before the controller call, so it is
            // stored even if the reservation then fails.
            BookingState.getInstance().setSelectedObjId(selectedObj.ObjId);
            BookingState.getInstance().save();
            getRentController().createReservationWithOptions(getSelectedFareKind(), selectedObj, 0,
                    paymentSelectionView.getSelectedPaymentData() != null ? paymentSelectionView.getSelectedPaymentData().PaymentId : 0,
                    paymentSelectionView.getSelectedMoneyBoxId(),
                    paymentSelectionView.getSelectedInvoicePayerDescriptorId(),
                    withPayment,
                    additionalServiceView.getSelectedReservationServices(), null, true,
                    new RentCallback(navigateBackOnDone));
        } else {
            // Without add-reservation mode nothing is booked here; the caller receives the payment
            // choice and acts on it.
            finishWithPayment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 207 is the price list started from a selected fare card; 201, 203 and 209
        // carry payment and money box data, a login or user-data refresh, and an invoice payer
        // back to this screen.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                ClientPaymentData paymentData = (ClientPaymentData) data.getSerializableExtra("PAYMENT_DATA_RESULT_KEY");
                paymentSelectionView.showPaymentData(paymentData, (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            } else {
                // On a non-OK result the current payment is kept, but the money box is still
                // refreshed from the returned data, so data is read on this path too.
                paymentSelectionView.showPaymentData(paymentSelectionView.getSelectedPaymentData(), (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                // Payment data is reloaded at once when user data already exists; otherwise
                // runWhenDataReady defers the reload until it arrives.
                if (SelneRiaEngine.hasUserData()) {
                    loadPaymentData();
                } else {
                    runWhenDataReady(new SelneRiaEngine.ReadyCallback() {
                        @Override
                        public void execute() {
                            loadPaymentData();
                        }
                    });
                }
            }
        } else if (requestCode == 207) {
            if (resultCode == RESULT_OK) {
                ReservationData.FareKinds fareKind = (ReservationData.FareKinds) data.getSerializableExtra("FARE_KIND_SELECTED_RESULT_KEY");
                View selectedView = null;

                // Marks exactly the card whose fare kind matches the returned one and clears the
                // rest; when nothing matches, all cards end up unselected and no scroll happens.
                for (int i = 0; i < fareKindContainer.getChildCount(); i++) {
                    ReservationCostView view = (ReservationCostView) fareKindContainer.getChildAt(i);
                    if (fareKind == view.getFareKind()) {
                        view.setSelected(true);
                        selectedView = view;
                    } else {
                        view.setSelected(false);
                    }
                }

                if (selectedView != null)
                    fareKindScroll.smoothScrollTo(selectedView.getLeft(), 0);
            }
        } else if (requestCode == 209 && resultCode == RESULT_OK) {
            paymentSelectionView.setSelectedPayer((ClientInvoicePayer) data.getSerializableExtra("SELECTED_PAYER_RESULT_KEY"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The confirm button never ends usage after booking; only onUnlockRequested asks for
            // that.
            reserve(serviceSwitch.isChecked(), false);
        } else if (v == tariffButton) {
            BaseApplication.getInstance2().onBeforeLogin(this);
        }
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isNewData) {
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.reservation_title),
                getIntent().getStringExtra("SUBTITLE_REQUEST_KEY"), getPrimaryIconRes(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeWithError();
                    }
                });

        // The serviceman row visibility is decided by isMainActivityShown, given the user's
        // serviceman flag.
        serviceManContainer.setVisibility(BaseApplication.getInstance2().isMainActivityShown(SessionManager.getInstance().getUserData().IsSelneRiaServiceman) ? View.VISIBLE : View.GONE);
        
        if (selectedObj != null) {
            selectedObjView.bind(selectedObj, null, null);
            if (selectedObj.isForSale()) {
                selectedObjView.showTooltip(getString(StringIds.for_sale_info));
            }

            objCostView.setObjData(selectedObj);
            drivingStyleDiscountView.setObjData(selectedObj);
            // This is the initial discount visibility; card taps later narrow it to the Standard
            // fare only.
            drivingStyleDiscountView.setVisibility(selectedObj.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
            otherCompanyInfoView.setCompany(getCompany(selectedObj.CompanyId));
            // The other-company banner shows only for a positive company id that differs from the
            // user's own company.
            otherCompanyInfoView.setVisibility(selectedObj.CompanyId > 0 && SessionManager.getInstance().getUserData().CompanyId != selectedObj.CompanyId ? View.VISIBLE : View.GONE);

            // The header view may be null; when present it is visible only for objects without
            // multi price list support, and it then supplies the fare kind in getSelectedFareKind.
            multiPriceListView = BaseApplication.getInstance2().createHeaderView(this);
            if (multiPriceListView != null) {
                multiPriceListView.set(selectedObj);
                multiPriceListView.setVisibility(selectedObj.supportsMultiPriceList() ? View.GONE : View.VISIBLE);
            }

            // Example: a multi-price object for a non-serviceman shows multiPriceContainer and
            // hides objCostView and standardCostContainer. A plain object with no header view
            // shows both cost views, but standardCostContainer stays hidden when the object is
            // free of charge.
            multiPriceContainer.setVisibility(selectedObj.supportsMultiPriceList() && !SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
            objCostView.setVisibility(!selectedObj.supportsMultiPriceList() && multiPriceListView == null && !SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
            standardCostContainer.setVisibility(!selectedObj.supportsMultiPriceList() && multiPriceListView == null && !selectedObj.isFreeOfCharge() && !SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);

            // One card is created for every FareKinds value; the switch below hides each card
            // whose group cost fields are all zero or negative.
            for (final ReservationData.FareKinds fareKind : ReservationData.FareKinds.values()) {
                final ReservationCostView costView = new ReservationCostView(CarSharingReservationActivity.this);
                costView.setEnlargeSelected(true);
                costView.bindData(selectedObj, fareKind);
                costView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // start records whether the card was already selected before this tap, so
                        // the first tap only selects it and a second tap on the same card opens
                        // its price list for result 207.
                        final boolean start = view.isSelected();
                        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
                            ((ViewGroup) view.getParent()).getChildAt(i).setSelected(false);
                        }
                        view.setSelected(true);
                        fareKindScroll.smoothScrollTo(view.getLeft(), 0);
                        // The driving style discount applies only to the Standard fare, so picking
                        // any other card hides it.
                        drivingStyleDiscountView.setVisibility(fareKind == ReservationData.FareKinds.Standard && selectedObj.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
                        // Servicemen get no additional services, so nothing is loaded for them on
                        // a card change.
                        if (!SessionManager.getInstance().getUserData().IsSelneRiaServiceman)
                            loadAdditionalServices();
                        if (start) {
                            PriceListActivity.startPriceListForResult(CarSharingReservationActivity.this, 207, selectedObj, fareKind);
                        }
                    }
                });

                switch (fareKind) {
                    case Hourly:
                        costView.setVisibility(selectedObj.GroupHourlyTimeCost > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case DailyWithFuelFee:
                        costView.setVisibility(selectedObj.GroupDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case Standard:
                        costView.setVisibility(selectedObj.GroupUsageCostPerKilometer > 0 || selectedObj.GroupUsageCostPerHour > 0 || selectedObj.GroupParkingCostPerHour > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case TimeAndFuel:
                        costView.setVisibility(selectedObj.GroupMaxDailyTimeCostWithFuel > 0 || selectedObj.GroupUsageCostPerHourWithFuel > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case WeeklyWithFuelFee:
                        costView.setVisibility(selectedObj.GroupWeeklyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case MonthlyWithFuelFee:
                        costView.setVisibility(selectedObj.GroupMonthlyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case WeekDailyWithFuelFee:
                        costView.setVisibility(selectedObj.GroupWeekDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case MonthDailyWithFuelFee:
                        costView.setVisibility(selectedObj.GroupMonthDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case MonthlyNoFuelFee:
                        costView.setVisibility(selectedObj.GroupMonthlyNoFuelFeeTimeCost > 0 ? View.VISIBLE : View.GONE);
                        break;
                }

                fareKindContainer.addView(costView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) costView.getLayoutParams();
                // Cards are 260 dp wide, converted to pixels, with half the item spacing as right
                // margin so that neighbouring cards sit one half-spacing apart.
                params.rightMargin = getResources().getDimensionPixelSize(DimenIds.item_spacing) / 2;
                params.width = (int) DensityUtils.dpToPx(260f, this);
                costView.setLayoutParams(params);
                // Only the first visible card in values() order is selected, and only when neither
                // the simple cost view nor a header view already resolves a fare kind. Example: if
                // the first card is hidden and the second is visible, the second is selected, and
                // every later card sees a non-null fare kind and stays unselected.
                costView.setSelected(costView.getVisibility() == View.VISIBLE && getSelectedFareKind() == null);
                if (costView.isSelected())
                    loadAdditionalServices();
            }
            // The simple cost view's or the header view's one fare has no card to select: its services load here.
            if (objCostView.getVisibility() == View.VISIBLE || multiPriceListView != null && multiPriceListView.getVisibility() == View.VISIBLE)
                loadAdditionalServices();

            // A visible header view replaces the selected object view and drops the company
            // banner's bottom margin; otherwise the banner is pulled up by a 12 dp negative top
            // margin under the object view.
            if (multiPriceListView != null && multiPriceListView.getVisibility() == View.VISIBLE) {
                multiPriceListContainer.setVisibility(View.VISIBLE);
                multiPriceListContainer.addView(multiPriceListView);
                selectedObjView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherCompanyInfoView.getLayoutParams();
                params.bottomMargin = 0;
                otherCompanyInfoView.setLayoutParams(params);
            } else {
                multiPriceListContainer.setVisibility(View.GONE);
                selectedObjView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherCompanyInfoView.getLayoutParams();
                params.topMargin = (int) DensityUtils.dpToPx(-12f, this);
                otherCompanyInfoView.setLayoutParams(params);
            }

            // Payment data loads only once an object is bound, because loadPaymentData reads its
            // company and object ids.
            loadPaymentData();
        } else {
            // With no object, no fare cards, services or payment data are loaded; only the cost
            // sections and the discount are hidden.
            standardCostContainer.setVisibility(View.GONE);
            objCostView.setVisibility(View.GONE);
            multiPriceContainer.setVisibility(View.GONE);
            drivingStyleDiscountView.setVisibility(View.GONE);
        }

        // Shown only for a positive start fee and a non-serviceman user, even when no object is
        // bound.
        parkingFeeContainer.setVisibility(parkingStartFee > 0 && !SessionManager.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires a non-null selectedObj; it is also called from the 203 result path. On failure it
     * shows the mapped error text plus a hint, and the positive button backs out through
     * onBackPressed, which cancels with the current errorCode.
     */
    private void loadPaymentData() {
        paymentSelectionView.loadPaymentData(selectedObj.CompanyId, selectedObj.ObjId, new ErrorCallback() {
            @Override
            public void onError(int code) {
                if (isFinishing())
                    return;

                DialogHelper.showTextDialog(CarSharingReservationActivity.this,
                        getString(ErrorHelper.getErrorTextId(code)) + "\n\n" +
                                getString(StringIds.payment_data_error_hint),
                        getString(StringIds.error_title),
                        getString(StringIds.dialog_positive_button),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                onBackPressed();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
        });
    }

    @Override
    public void onPaymentDataSelected(ClientPaymentData paymentData) {
        // The container shows only for a service rent paired with a non-null virtual-service
        // payment; any other selection, including none, hides it.
        virtualServiceContainer.setVisibility(isServiceRent && paymentData != null && paymentData.isVirtualService() ? View.VISIBLE : View.GONE);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progress_layout);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        // Returning null gives the base class no frame for its loading overlay; progress is shown
        // through getProgressLayout.
        return null;
    }

    @Override
    protected boolean shouldHandleDeepLink() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always cancels instead of finishing normally, so the caller can tell a close from a
        // completed reservation by the result code and ERROR_CODE.
        closeWithError();
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected void onUnlockRequested(ClientObjDataExtended obj) {
        if (selectedObj.ObjId == obj.ObjId) {
            reserve(true, true);
        } else
            showObjUnavailable(obj);
    }

    /**
     * Handles the outcome of createReservationWithOptions. startAfterRent chains an endUsage call
     * after a successful booking. rentStarted records that the booking went through, so any later
     * error still finishes with RESULT_OK.
     */
    public class RentCallback implements BaseController.ErrorAwareCallback<RentData> {

        private boolean startAfterRent = false;
        private boolean rentStarted = false;

        public RentCallback(boolean startAfterResult) {
            this.startAfterRent = startAfterResult;
        }

        private void finishWithResult() {
            // Reset before the result is built so that a success after earlier failed attempts
            // does not report an error.
            errorCode = false;
            final Intent intent = new Intent();
            intent.putExtra("ERROR_CODE", errorCode);
            CarSharingReservationActivity.this.setResult(RESULT_OK, intent);
            supportFinishAfterTransition();
        }

        @Override
        public void onError(final int code) {
            // Errors reported after endUsage has started arrive here as well; since the booking
            // already exists, the screen finishes normally instead of showing a dialog.
            if (rentStarted) {
                finishWithResult();
            } else {
                // Set before the dialog so that leaving the screen afterwards reports ERROR_CODE
                // true to the caller.
                errorCode = true;
                ErrorHelper.showErrorWithCallback(CarSharingReservationActivity.this, code, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // Only code -31 sends feedback with the company and user names and then
                        // closes; for every other code the dialog just dismisses and the screen
                        // stays open for another attempt.
                        if (code == -31) {
                            ((BaseApplication) getApplication()).sendFeedback(
                                    CarSharingReservationActivity.this,
                                    SelneRiaEngine.getUserData().CompanyName,
                                    SessionManager.getInstance().getUserData().UserName);
                            closeWithError();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        }

        @Override
        public void onSuccess(RentData rentData) {
            if (startAfterRent) {
                rentStarted = true;
                // endUsage failures go back through onError, where rentStarted is already true, so
                // the activity finishes with RESULT_OK whether or not endUsage succeeds.
                getRentController().endUsage(selectedObj, rentData, null, new BaseController.CompletionCallback<RentData>() {
                    @Override
                    public void onError(int code) {
                        RentCallback.this.onError(code);
                    }

                    @Override
                    public void onSuccess(RentData result) {
                        finishWithResult();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                // Without a follow-up action the reservation alone completes the screen.
                finishWithResult();
            }
        }
    }
}
