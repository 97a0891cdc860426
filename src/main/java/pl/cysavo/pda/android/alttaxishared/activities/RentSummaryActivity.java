/*
 * Shows the summary of one finished rent: times, locations, costs split by payment type,
 * driving-style rating and money-box bonus, and a header image for the rented object. start()
 * packs the rent objects and display flags into the intent, and setupContent() reads those flags
 * and the inherited rentData. onSelneRiaDataReady() fills the parts that depend on the selected
 * and master objects. It then starts three background loads: a cover photo for non-vehicle
 * objects, a history preload for rents with a stop time, and the driving-style summary. The
 * historyLoaded and openHistoryAfterLoad flags tie the history menu item to the history preload,
 * so a tap made before loading ends is served when it completes.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.res.DimenIds;
import res.AttrIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import res.StyleIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import app.beacons.SessionManager;

import app.base2.BaseApplication;

import it.sephiroth.android.library.tooltip.Tooltip;

import app.rental.ui2.RentStateController;

import org.joda.time.DateTime;

import app.api.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.shared.activities.HistoryActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.fragments.DrivingStyleDetailsFragment;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.icons.ObjMediaDataList;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

import app.bitmap.ThemeResources;

import formatting.NumberFormats;

import app.async2.DelayedRunner;

public class RentSummaryActivity extends BaseTaxiActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Static, so it is shared by every instance in the process. Once showTooltip() sets it,
     * start() passes false for SHOW_TIP_KEY and setupContent() skips the tooltip for as long as
     * the process lives.
     */
    private static boolean tooltipShown;

    private TextView drivingStyleNoteText;
    private TextView drivingStyleSummaryText;
    private TextView moneyBoxDiscountText;
    private RatingBar drivingStyleRatingBar;
    private Menu optionsMenu;
    private View reserveAgainContainer;
    private MaterialButton reserveAgainButton;
    private RentParamsView primaryRentParams;
    private RentParamsView secondaryRentParams;
    private DrivingStyleDetailsFragment drivingStyleFragment;
    private MaterialCardView headerCard;
    private ViewGroup headerContainer;
    private ObjImageView vehicleImage;
    private ObjImageView placeImage;
    private ImageView placeCoverImage;
    private ImageView moneyBoxIcon;
    private ViewGroup locationContainer;
    private ViewGroup drivingStyleContainer;
    private ViewGroup summaryContainer;
    private ViewGroup drivingStyleDetailsContainer;
    private ViewGroup noDataContainer;
    private ViewGroup moneyBoxContainer;
    private ProgressBar loadingProgress;
    private TextView titleText;
    private TextView subtitleText;
    private TextView fuelSavedText;
    private TextView startDateText;
    private TextView startDateLongText;
    private TextView stopDateText;
    private TextView stopDateLongText;
    private TextView startLocationText;
    private TextView stopLocationText;
    private TextView distanceText;
    private TextView combinedRentsText;
    /**
     * Set only by the history listener's onComplete(). onMenuItemClick() reads it to choose
     * between opening history now and deferring the open.
     */
    private boolean historyLoaded = false;
    /**
     * Set when the history item is tapped before the preload has finished. The preload's
     * onComplete() then opens history itself.
     */
    private boolean openHistoryAfterLoad = false;

    /**
     * Starts the screen for a result so the caller can learn that a new reservation was made from
     * it (see onActivityResult). The tip flag is suppressed once a tooltip has appeared: with
     * showTooltip true and tooltipShown already true, SHOW_TIP_KEY is stored as false. The extras
     * bundle passed as options is empty.
     */
    public static void start(Activity activity, int requestCode, RentData rentData, ClientObjDataExtended selectedObj, ClientObjDataExtended masterObj, String customTitle, String customSubtitle, boolean showCostWithoutDiscount, boolean showTooltip, boolean usePaidStatusColor, boolean showReserveAgainButton) {
        final Bundle extras = new Bundle();
        final Intent intent = new Intent(activity, RentSummaryActivity.class);
        putRentExtras(intent, rentData, selectedObj, masterObj);
        intent.putExtra("CUSTOM_TITLE_KEY", customTitle);
        intent.putExtra("CUSTOM_SUBTITLE_KEY", customSubtitle);
        intent.putExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", showCostWithoutDiscount);
        intent.putExtra("SHOW_TIP_KEY", showTooltip && !tooltipShown);
        intent.putExtra("USE_PAID_STATUS_COLOR_KEY", usePaidStatusColor);
        intent.putExtra("SHOW_RESERVE_AGAIN_BUTTON_KEY", showReserveAgainButton);
        activity.startActivityForResult(intent, requestCode, extras);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The base setup runs first. Every line below dereferences rentData without a null check,
        // so it must already be set when super returns.
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_rent_summary);

        final String customTitle = getIntent().getStringExtra("CUSTOM_TITLE_KEY");
        final String customSubtitle = getIntent().getStringExtra("CUSTOM_SUBTITLE_KEY");
        // A null custom title falls back to the string resource, while a null subtitle stays null.
        // This activity is passed as the menu listener, and the extra click listener closes the
        // screen with its shared-element transition.
        setupToolbarNoDrawer(
                ViewIds.toolbar,
                customTitle == null ? getString(StringIds.rent_summary_title) : customTitle,
                customSubtitle == null ? null : customSubtitle,
                getPrimaryIconRes(),
                true,
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        supportFinishAfterTransition();
                    }
                });

        // The fragment is declared in the layout, so it exists right after setContentView. It is
        // only filled later, by loadDrivingStyleSummary().
        drivingStyleFragment = (DrivingStyleDetailsFragment) getSupportFragmentManager().findFragmentById(ViewIds.driving_style_fragment);
        drivingStyleFragment.setSelected(false);

        this.headerCard = findViewById(ViewIds.header_card);
        this.headerContainer = findViewById(ViewIds.header_container);
        this.vehicleImage = findViewById(ViewIds.vehicle_image);
        this.placeImage = findViewById(ViewIds.place_image);
        this.placeCoverImage = findViewById(ViewIds.place_cover_image);
        this.titleText = findViewById(ViewIds.title_text);
        this.subtitleText = findViewById(ViewIds.subtitle_text);
        this.fuelSavedText = findViewById(ViewIds.fuel_saved_text);
        this.startDateText = findViewById(ViewIds.start_date_text);
        this.startDateLongText = findViewById(ViewIds.start_date_long_text);
        this.stopDateText = findViewById(ViewIds.stop_date_text);
        this.stopDateLongText = findViewById(ViewIds.stop_date_long_text);
        this.locationContainer = findViewById(ViewIds.location_container);
        this.startLocationText = findViewById(ViewIds.start_location_text);
        this.stopLocationText = findViewById(ViewIds.stop_location_text);
        this.distanceText = findViewById(ViewIds.distance_text);

        // FuelSaved is divided by 1000 before formatting, so a stored 2500 is shown as 2.5.
        // CO2Saved is inserted as its raw number.
        this.fuelSavedText.setText(getString(
                StringIds.fuel_saved_format,
                NumberFormats.numberFormat.format(rentData.FuelSaved / 1000.d),
                "" + rentData.CO2Saved));
        // Both conditions must hold: a positive CO2Saved and an application that requires a
        // signature.
        this.fuelSavedText.setVisibility(rentData.CO2Saved > 0 && BaseApplication.getInstance2().requiresSignature() ? View.VISIBLE : View.GONE);

        // UserStartTime and UserStopTime must be non-null; otherwise the formatting below throws.
        // The "d MMMM" pattern prints the day without padding and the full month name, for example
        // "5 March".
        final DateTime startDate = rentData.UserStartTime;
        final DateTime stopDate = rentData.UserStopTime;
        this.startDateText.setText(DateHelper.getSimpleTimeString(startDate));
        this.startDateLongText.setText(startDate.toString("d MMMM"));
        this.stopDateText.setText(DateHelper.getSimpleTimeString(stopDate));
        this.stopDateLongText.setText(stopDate.toString("d MMMM"));

        this.startLocationText.setText(rentData.UsageStartLocation);
        this.stopLocationText.setText(rentData.UsageStopLocation);

        // The distance text is always built, but it is only visible for daily rents that carry a
        // fuel fee.
        this.distanceText.setText(rentData.getPaidDistanceString() + " " + getString(StringIds.distance_unit));
        this.distanceText.setVisibility(rentData.isDailyWithFuelFee() ? View.VISIBLE : View.GONE);

        this.primaryRentParams = findViewById(ViewIds.primary_rent_params);
        this.primaryRentParams.setSecondRowVisible(true);
        // Both parameter views colour their text only when the caller asked for paid-status
        // colours; a missing extra means false.
        this.primaryRentParams.setColorizeText(getIntent().getBooleanExtra("USE_PAID_STATUS_COLOR_KEY", false));

        this.secondaryRentParams = findViewById(ViewIds.secondary_rent_params);
        this.secondaryRentParams.setSecondRowVisible(true);
        this.secondaryRentParams.setColorizeText(getIntent().getBooleanExtra("USE_PAID_STATUS_COLOR_KEY", false));

        this.combinedRentsText = findViewById(ViewIds.combined_rents_text);
        // Same condition as the split in onSelneRiaDataReady(): the note appears exactly when the
        // costs are split into two parts.
        this.combinedRentsText.setVisibility(rentData.CombinedRents != null && rentData.CombinedRents.size() > 1 ? View.VISIBLE : View.GONE);

        // A missing extra defaults to showing the tip, for example when the intent was not built
        // by start().
        findViewById(ViewIds.tip_view).setVisibility(getIntent().getBooleanExtra("SHOW_TIP_KEY", true) ? View.VISIBLE : View.GONE);

        this.reserveAgainButton = findViewById(ViewIds.reserve_again_button);
        // All four conditions must hold: the caller's flag (true when missing), a master object,
        // availability to this user, and support for mobile reservations.
        this.reserveAgainButton.setVisibility(
                getIntent().getBooleanExtra("SHOW_RESERVE_AGAIN_BUTTON_KEY", true) &&
                masterObj != null && !masterObj.IsNotAvailableForUser && masterObj.supportsReservationFromMobileApplication() ?
                        View.VISIBLE : View.GONE);
        // Reservation request code 301 is the one onActivityResult() watches for.
        this.reserveAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseReservationActivity.start(RentSummaryActivity.this, 301, rentData.MasterObjId);
            }
        });
        this.reserveAgainContainer = findViewById(ViewIds.reserve_again_container);
        // The container copies the button's visibility, so a hidden button leaves no empty
        // container behind.
        this.reserveAgainContainer.setVisibility(this.reserveAgainButton.getVisibility());

        this.drivingStyleContainer = findViewById(ViewIds.driving_style_container);
        // A negative note hides the whole driving-style block, but the note text and the rating
        // bar below are still filled.
        this.drivingStyleContainer.setVisibility(rentData.getDrivingStyleNote() >= 0 ? View.VISIBLE : View.GONE);

        this.summaryContainer = findViewById(ViewIds.summary_container);
        this.drivingStyleDetailsContainer = findViewById(ViewIds.driving_style_details_container);
        this.noDataContainer = findViewById(ViewIds.no_data_container);
        this.loadingProgress = findViewById(ViewIds.driving_style_progress);

        this.drivingStyleNoteText = findViewById(ViewIds.driving_style_note_text);
        this.drivingStyleNoteText.setText(NumberFormats.noteFormat.format(rentData.getDrivingStyleNote()));

        this.drivingStyleRatingBar = findViewById(ViewIds.driving_style_rating);
        this.drivingStyleRatingBar.setRating(rentData.getDrivingStyleNote());

        this.drivingStyleSummaryText = findViewById(ViewIds.driving_style_summary_text);
        // The text is null for the None code and for any unknown code. It is shown only when the
        // code is above 0, and its colour comes from the code's range.
        this.drivingStyleSummaryText.setText(getDrivingStyleSummaryText(rentData.DrivingStyleSummaryDescriptionCode));
        this.drivingStyleSummaryText.setTextColor(getDrivingStyleColor(rentData.DrivingStyleSummaryDescriptionCode));
        this.drivingStyleSummaryText.setVisibility(rentData.DrivingStyleSummaryDescriptionCode > 0 ? View.VISIBLE : View.GONE);

        this.moneyBoxContainer = findViewById(ViewIds.money_box_container);
        // The container, the icon and the text all use the same test, a positive
        // DrivingStyleMoneyBoxDepositDiscount. The text gets a leading "+", so 5 becomes "+"
        // followed by the formatted amount.
        this.moneyBoxContainer.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        this.moneyBoxIcon = findViewById(ViewIds.money_box_icon);
        this.moneyBoxIcon.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        this.moneyBoxDiscountText = findViewById(ViewIds.money_box_discount_text);
        this.moneyBoxDiscountText.setText("+" + NumberFormats.formatAmount(rentData.DrivingStyleMoneyBoxDepositDiscount));
        this.moneyBoxDiscountText.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        // Repeats the static check because the intent may have been built before another screen
        // showed the tooltip.
        if (!tooltipShown && getIntent().getBooleanExtra("SHOW_TIP_KEY", true)) {
            showTooltip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 301 with RESULT_OK means a reservation was made from the reserve-again button.
        // The OK is passed on to whoever started this screen, and the summary closes. Any other
        // result goes to the base class.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            supportFinishAfterTransition();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progress_layout);
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that onSelneRiaDataReady() can update the history item later. The
        // item is visible only for a finished usage of a vehicle, and it uses the tertiary icon.
        this.optionsMenu = menu;
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.menu_rent_summary, menu);

        // The menu may be created before the rent data arrives. onSelneRiaDataReady() therefore
        // sets the history item's visibility again once it has the data.
        if (rentData != null && selectedObj != null) {
            final MenuItem history = optionsMenu.findItem(ViewIds.action_history);
            history.setVisible(rentData.isFinishedUsage() && selectedObj.isVehicle());
            history.setIcon(getTertiaryIconRes());
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When history is already loaded it opens at once. Otherwise the progress shown here is
        // hidden by the history listener's onComplete(), which also performs the deferred open.
        if (item.getItemId() == ViewIds.action_history) {
            if (historyLoaded) {
                openHistory();
            }
            else {
                // History is still loading: show progress and open it once loading finishes
                showProgress();
                openHistoryAfterLoad = true;
            }
        }

        // The base class's result is returned for every item, the history item included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isSticky) {
        super.onSelneRiaDataReady(data, isSticky);

        // With a master object, the title shows the master's name and the subtitle shows the
        // selected object's name. Without one, the subtitle is hidden. selectedObj is dereferenced
        // without a check, so it must be set.
        this.titleText.setText(this.masterObj == null ? this.selectedObj.ObjName : this.masterObj.ObjName);

        if (this.masterObj != null) {
            this.subtitleText.setVisibility(View.VISIBLE);
            this.subtitleText.setText(this.selectedObj.ObjName);
        }
        else {
            this.subtitleText.setVisibility(View.GONE);
        }

        // Vehicles show only their own image. Other objects show a cover photo, with the place
        // image as a fallback, and the header card and its container are pushed down by
        // header_offset.
        if (selectedObj.isVehicle()) {
            this.vehicleImage.setVisibility(View.VISIBLE);
            this.placeCoverImage.setVisibility(View.GONE);
            this.placeImage.setVisibility(View.GONE);
            this.vehicleImage.setData(this.selectedObj);
        }
        else {
            this.placeCoverImage.setVisibility(View.VISIBLE);
            this.placeImage.setVisibility(View.VISIBLE);
            this.vehicleImage.setVisibility(View.GONE);

            // The cast requires the header card's parent to give it FrameLayout layout params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.headerCard.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(DimenIds.header_offset);
            this.headerCard.setLayoutParams(layoutParams);

            this.headerContainer.setPadding(0, getResources().getDimensionPixelSize(DimenIds.header_offset), 0, 0);

            vehicleImage.setVisibility(View.GONE);
            // The key must match the one passed to showWarning() in onComplete(), or the loading
            // state is never cleared.
            showNotice("action_media_data");
            // Asks for cover-photo media of the selected object. An error or an empty list hides
            // the cover and lets the place image draw the object. onComplete() runs in both cases
            // to clear the notice.
            SelneRiaEngine.getObjMediaData(selectedObj.ObjId, ObjMediaData.MediaTypes.CoverPhoto, new ResultCallback<ObjMediaDataList>() {
                @Override
                public void onError(int messageId) {
                    placeCoverImage.setVisibility(View.GONE);
                    placeImage.setData(selectedObj);
                }

                @Override
                public void onSuccess(ObjMediaDataList result) {
                    if (result.size() > 0) {
                        final ObjMediaData data = result.get(0);
                        // Content is decoded as Base64 with default flags, and only the first item
                        // is used. If the bytes are not a decodable image, BitmapFactory returns
                        // null and the cover stays empty while the place image is already hidden.
                        byte[] bytes = Base64.decode(data.Content.getBytes(), Base64.DEFAULT);
                        placeCoverImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        placeImage.setVisibility(View.GONE);
                    }
                    else {
                        placeCoverImage.setVisibility(View.GONE);
                        placeImage.setData(selectedObj);
                    }
                }

                @Override
                public void onComplete() {
                    showWarning("action_media_data");
                }
            });
        }

        // Split a combined rent into its company-card part and its personal-card part
        RentData rentData1 = rentData;
        // By default the whole rent goes to the primary view and nothing to the secondary one.
        // With two or more combined entries, the company-card entry replaces rentData1 and the
        // personal-card entry becomes rentData2. Other payment types are ignored, and the last
        // match wins. Example: entries [personal, company] give primary = company and secondary =
        // personal. Entries with no personal card leave rentData2 null, so the secondary view is
        // hidden. The loop variable shadows the field, which is why the field is read through
        // this.
        RentData rentData2 = null;
        if (this.rentData.CombinedRents != null && this.rentData.CombinedRents.size() > 1) {
            for (RentData rentData : this.rentData.CombinedRents) {
                if (rentData.PaymentType == ClientPaymentData.Types.CompanyCreditCard.getValue()) {
                    rentData1 = rentData;
                }
                else if (rentData.PaymentType == ClientPaymentData.Types.PersonalCreditCard.getValue()) {
                    rentData2 = rentData;
                }
            }
        }

        // The cost-without-discount flag comes from the caller and defaults to false.
        this.primaryRentParams.bindRentData(rentData1, getIntent().getBooleanExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", false), true);
        // A title naming the reservation type is added only when the cost may need telling apart:
        // a corporate rent exists for the object, or the rent was split.
        if (BaseApplication.getInstance2().hasCorporateRentForObj(selectedObj.ObjId) || rentData2 != null) {
            primaryRentParams.setTitle(getString(rentData1.getReservationTypeText(false, false)));
        }
        // Money-box items are hidden in both views when the object has money-box-only rents.
        this.primaryRentParams.setShowMoneyBoxItemsIfExist(!BaseApplication.getInstance2().hasMoneyBoxOnlyRentsForObj(rentData.ObjId));

        if (rentData2 != null) {
            this.secondaryRentParams.bindRentData(rentData2, getIntent().getBooleanExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", false), true);
            secondaryRentParams.setTitle(getString(rentData2.getReservationTypeText(false, false)));
        }
        else {
            this.secondaryRentParams.setVisibility(View.GONE);
        }
        this.secondaryRentParams.setShowMoneyBoxItemsIfExist(!BaseApplication.getInstance2().hasMoneyBoxOnlyRentsForObj(rentData.ObjId));

        // The location block is shown only for vehicles, and only when at least one of the two
        // locations is known.
        this.locationContainer.setVisibility(selectedObj.isVehicle() && (rentData.UsageStartLocation != null || rentData.UsageStopLocation != null) ? View.VISIBLE : View.GONE);

        // Covers the case where the menu was created before the data arrived. The icon was already
        // set in onCreateOptionsMenu().
        if (this.optionsMenu != null) {
            final MenuItem history = optionsMenu.findItem(ViewIds.action_history);
            history.setVisible(rentData.isFinishedUsage() && selectedObj.isVehicle());
        }

        // History is preloaded only for rents with a usage stop time. Only onComplete() acts;
        // errors and history data are ignored here.
        if (rentData.UsageStopDateTime != null) {
            SessionManager.getInstance().loadHistory(this, this.selectedObj, this.rentData.UserStartTime, this.rentData.UserStopTime, true, BaseApplication.getInstance2().isCrashReportingEnabled(), BaseApplication.getInstance2().isAnalyticsEnabled(), BaseApplication.getInstance2().isDebugLoggingEnabled(), new SessionManager.HistoryListener() {
                @Override
                public void onError(int titleResId, Exception exception) {
                }

                @Override
                public void onHistory(HistoryExtendedData historyData)  {
                }

                @Override
                public void onHistoryRange(DateTime startDate, DateTime stopDate) {
                 }

                @Override
                public void onComplete() {
                    // Hides the progress shown by an early menu tap and performs the deferred open
                    // if one was requested.
                    historyLoaded = true;
                    hideProgress();

                    if (openHistoryAfterLoad) {
                        openHistory();
                    }
                }
            });
        }

        // The summary is made visible before the driving-style load starts, and that load's
        // onError() hides it again.
        this.summaryContainer.setVisibility(View.VISIBLE);
        noDataContainer.setVisibility(View.GONE);

        loadDrivingStyleSummary(selectedObj, rentData);
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    // Text colour depends on the range the description code falls into
    private int getDrivingStyleColor(int descriptionCode) {
        if (descriptionCode <= 100) {
            return ThemeResources.getThemeData(this, AttrIds.colorPositive);
        }
        else if (descriptionCode <= 200) {
            return getResources().getColor(ColorIds.warning);
        }
        else {
            return ThemeResources.getThemeData(this, AttrIds.colorNegative);
        }
    }

    /**
     * Maps each known code to its message. None and any unlisted value return null.
     */
    private String getDrivingStyleSummaryText(int descriptionCode) {
        String text = null;

        if (descriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.None.getValue()) {
            text = null;
        }
        else if (descriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.GreatMoneyBoxWasTopped.getValue()) {
            text = getString(StringIds.driving_style_money_box_topped);
        }
        else if (descriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.GreatMoneyBoxWasNotToppedDueToPoorDrivingStyleInThePast.getValue()) {
            text = getString(StringIds.driving_style_money_box_not_topped);
        }
        else if (descriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.ImproveDrivingStyleAccountMayBeLocked.getValue()) {
            text = getString(StringIds.driving_style_account_may_be_locked);
        }
        else if (descriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.ImproveDrivingStyleMoneyBoxWillBeTopped.getValue()) {
            text = getString(StringIds.driving_style_money_box_will_be_topped);
        }

        return text;
    }

    @Override
    public void onClick(View v) {
        supportFinishAfterTransition();
    }

    /**
     * Hides the details and shows the spinner until the load ends. Success reveals the details and
     * fills the fragment from the summary row together with the object. Failure hides the whole
     * summary and shows a toast only when a message resource id above 0 was given. onComplete()
     * hides the spinner.
     */
    private void loadDrivingStyleSummary(final ClientObjDataExtended obj, RentData rentData) {
        drivingStyleDetailsContainer.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        SessionManager.getInstance().loadSummary(obj.ObjId, rentData.UserStartTime, rentData.UserStopTime, false, false, true, false, new SessionManager.SummaryListener() {
            @Override
            public void onComplete() {
                    loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(int titleResId, Exception exception) {
                summaryContainer.setVisibility(View.GONE);

                if (titleResId > 0) {
                    Toast.makeText(RentSummaryActivity.this, titleResId, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSummary(SummaryRow rentSummary) {
                drivingStyleDetailsContainer.setVisibility(View.VISIBLE);
                drivingStyleFragment.setData(
                        new DrivingStyleData(
                                obj,
                                rentSummary.DrivingStyleRow,
                                rentSummary.Distance,
                                rentSummary.StartTime,
                                rentSummary.StopTime));
            }
        });
    }

    /**
     * Called either straight from the menu tap or from the history preload's onComplete(). The
     * history screen launched is SelneRiaHistoryActivity, and auto-login follows the application
     * setting.
     */
    private void openHistory() {
        // Opens the history over the same user start–stop range that was preloaded in
        // onSelneRiaDataReady().
        HistoryActivity.startHistoryWithRange(
                this,
                SelneRiaHistoryActivity.class,
                this.selectedObj,
                rentData.UserStartTime,
                rentData.UserStopTime,
                null,
                -1,
                0,
                false,
                false,
                BaseApplication.getInstance2().allowsAutoLogin(),
                true,
                true,
                false,
                true,
                false);
    }

    /**
     * The lookup waits 100 ms so the menu item's view has time to be laid out. If the view is
     * still missing, no tooltip is shown and tooltipShown stays false, so a later start may try
     * again. The tooltip sits below the history item and closes on a touch inside or outside it,
     * or after 5000 ms.
     */
    private void showTooltip() {
        DelayedRunner.postDelayedHandler(
                new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        final View history = findViewById(ViewIds.action_history);
                        if (history != null) {
                            Tooltip.make(
                                    RentSummaryActivity.this,
                                    new Tooltip.Builder(102)
                                            .anchor(
                                                    history,
                                                    Tooltip.Gravity.BOTTOM)
                                            .closePolicy(
                                                    new Tooltip.ClosePolicy()
                                                            .insidePolicy(true, false)
                                                            .outsidePolicy(true, false),
                                                    5000)
                                            .text(getString(StringIds.history_tooltip))
                                            .withArrow(true)
                                            .withOverlay(false)
                                            .withStyleId(StyleIds.tooltip)
                                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                            .build())
                                    .show();

                            // The flag is set only after a tooltip was actually built and shown.
                            tooltipShown = true;
                        }
                    }
                }, 100);
    }
}
