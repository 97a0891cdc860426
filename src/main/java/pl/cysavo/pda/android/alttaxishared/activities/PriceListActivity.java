/*
 * Shows one cost view for each fare kind of the client object passed in the intent, and lets the
 * user pick one. `setupContent` reads the extras, builds the views and shows or hides each kind
 * according to the client's group prices, then schedules a scroll. When the activity was started
 * for a result, a tap sends the chosen kind back and closes the screen. Otherwise a tap only moves
 * the highlight. Once `onSelneRiaDataReady` runs, the views are given company data if the client
 * belongs to a company other than the logged-in user's.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.async2.DelayedRunner;
import app.beacons.SessionManager;
import app.rental.ui2.RentStateController;

import pl.cysavo.pda.android.easyshare.R;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.ReservationCostView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;

public class PriceListActivity extends BaseTaxiActivity {
    private ClientObjDataExtended clientData;
    private ViewGroup fareContainer;
    private ScrollView scrollView;

    /**
     * Opens the list as a plain screen, so a tap on a fare only highlights it and nothing is
     * returned.
     */
    public static void startPriceList(Activity baseActivity, ClientObjDataExtended clientData, ReservationData.FareKinds selectedKind) {
        Intent intent = new Intent(baseActivity, PriceListActivity.class);
        intent.putExtra("OBJ_REQUEST_KEY", clientData);
        intent.putExtra("FARE_KIND_SELECTED_REQUEST_KEY", selectedKind);
        baseActivity.startActivity(intent);
    }

    /**
     * Opens the list for a result, so a tap on a fare returns that kind under
     * "FARE_KIND_SELECTED_RESULT_KEY" with RESULT_OK.
     */
    public static void startPriceListForResult(Activity baseActivity, int requestCode, ClientObjDataExtended clientData, ReservationData.FareKinds selectedKind) {
        Intent intent = new Intent(baseActivity, PriceListActivity.class);
        intent.putExtra("OBJ_REQUEST_KEY", clientData);
        intent.putExtra("FARE_KIND_SELECTED_REQUEST_KEY", selectedKind);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    private void returnSelectedFare(ReservationData.FareKinds fareKind) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("FARE_KIND_SELECTED_RESULT_KEY", fareKind);
        setResult(RESULT_OK, dataIntent);
        supportFinishAfterTransition();
    }

    /**
     * No reservation data, location, rent controller or loading parent is needed on this screen,
     * so these overrides answer false or null.
     */
    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // Both extras must be present; `clientData` is dereferenced right away for the toolbar
        // title and in every price check below.
        clientData = (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_REQUEST_KEY");
        final ReservationData.FareKinds selectedKind = (ReservationData.FareKinds) getIntent().getSerializableExtra("FARE_KIND_SELECTED_REQUEST_KEY");
        setContentView(R.layout.price_list_activity);

        // The toolbar title is the `cost_title` string formatted with the client's object name,
        // and its navigation click acts like the back button.
        setupToolbarNoDrawer(R.id.clientImage, getString(R.string.cost_title, clientData.ObjName), null, getSecondaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView = findViewById(R.id.scrollView);
        fareContainer = findViewById(R.id.fare_container);

        // Builds views for every `FareKinds` value, including hidden ones, so the child count of
        // `fareContainer` always equals the number of kinds.
        for (final ReservationData.FareKinds kind : ReservationData.FareKinds.values()) {
            ReservationCostView costView = new ReservationCostView(this);
            costView.setExtendedView(true);
            costView.bindData(clientData, kind);
            // The kind passed in starts highlighted; a null or unknown kind leaves every view
            // unselected.
            costView.setSelected(selectedKind == kind);
            costView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the selection on all siblings first, so at most one fare view stays
                    // highlighted after a tap.
                    for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
                        ((ViewGroup) v.getParent()).getChildAt(i).setSelected(false);
                    }

                    v.setSelected(true);

                    // `getCallingActivity` is null unless the activity was started with
                    // `startActivityForResult`, so only `startPriceListForResult` callers get the
                    // kind back.
                    if (getCallingActivity() != null) {
                        returnSelectedFare(kind);
                    }
                }
            });

            // A kind is shown only when at least one of its group prices is positive. For example,
            // Standard with per-km 0, per-hour 0 and parking 0.5 is visible, while 0, 0, 0 hides
            // it. Kinds without a case keep their default visibility.
            switch (kind) {
                case Standard:
                    costView.setVisibility((clientData.GroupUsageCostPerKilometer > 0 || clientData.GroupUsageCostPerHour > 0 || clientData.GroupParkingCostPerHour > 0) ? View.VISIBLE : View.GONE);
                    break;
                case DailyWithFuelFee:
                    costView.setVisibility(clientData.GroupDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                    break;
                case TimeAndFuel:
                    costView.setVisibility((clientData.GroupMaxDailyTimeCostWithFuel > 0 || clientData.GroupUsageCostPerHourWithFuel > 0) ? View.VISIBLE : View.GONE);
                    break;
                case Hourly:
                    costView.setVisibility((clientData.GroupHourlyTimeCost > 0 || clientData.GroupHourlyCostPerKilometer > 0) ? View.VISIBLE : View.GONE);
                    break;
                case WeeklyWithFuelFee:
                    costView.setVisibility(clientData.GroupWeeklyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                    break;
                case MonthlyWithFuelFee:
                    costView.setVisibility(clientData.GroupMonthlyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                    break;
                case WeekDailyWithFuelFee:
                    costView.setVisibility(clientData.GroupWeekDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                    break;
                case MonthDailyWithFuelFee:
                    costView.setVisibility(clientData.GroupMonthDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                    break;
                case MonthlyNoFuelFee:
                    costView.setVisibility(clientData.GroupMonthlyNoFuelFeeTimeCost > 0 ? View.VISIBLE : View.GONE);
                    break;

            }

            // When the client has its own cost data, the object name replaces the default title on
            // each view.
            if (clientData.ClientCostData != null) {
                costView.setCustomTitle(clientData.ObjName);
            }

            fareContainer.addView(costView);

            // The layout params only exist once the view is added to the container, and the cast
            // requires `fare_container` to be a `LinearLayout`.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) costView.getLayoutParams();
            linearParams.topMargin = getResources().getDimensionPixelSize(R.dimen.space4);
            costView.setLayoutParams(linearParams);
        }

        // Scrolling waits 100 ms instead of running while the views are still being added. It
        // jumps to the top when Standard was preselected and to the bottom for any other kind,
        // including null.
        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
            @Override
            public void delayedMethodToCall() {
                scrollView.fullScroll(selectedKind == ReservationData.FareKinds.Standard ? ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean firstDataSet) {
        // Only clients of another company get company data. It is applied to every child, which
        // relies on each child of `fareContainer` being a `ReservationCostView`.
        if (clientData.CompanyId != SessionManager.getInstance().getUserData().CompanyId) {
            for (int i = 0; i < fareContainer.getChildCount(); i++) {
                ReservationCostView costView = (ReservationCostView) fareContainer.getChildAt(i);
                costView.setCompany(SessionManager.getInstance().getCompanies().getCompanyData(clientData.CompanyId));
            }
        }
    }
}
