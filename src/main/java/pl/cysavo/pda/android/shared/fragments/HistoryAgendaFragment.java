/*
 * Lays out a day-history screen: a list of days from a child recycler fragment, plus summary child
 * fragments for distance, charts, fuel, histogram and driving style. updateSummary pushes one
 * SummaryRow to every child present and shows or hides sections based on that row. onCreateView
 * must run before the panel and section views are used, because it looks them up in the inflated
 * root. Chart expand and collapse resize the date picker, with a 200 ms guard between accepted
 * calls.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Date;

import app.async.BaseRecyclerFragment2;
import app.beacon.scan.CreatedStamp;
import app.res.LayoutIds;
import app.res.ViewIds;
import display.DensityUtils;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class HistoryAgendaFragment extends PeriodPagerFragment<HistoryDayData> {

    /**
     * Every child found gets `sr` even when it is null, but visibility is only recomputed for a
     * non-null row. A null row therefore keeps the previous shown or hidden state. Each lookup may
     * return null when the layout lacks that fragment, hence the checks.
     */
    public void updateSummary(SummaryRow sr, ClientObjDataExtended obj) {
        if (getDistance() != null) {
            getDistance().setData(sr);
        }
        if (getDistanceChart() != null) {
            getDistanceChart().setData(sr);
        }
        if (getTimeChart() != null) {
            getTimeChart().setData(sr);
        }
        if (getFuel() != null) {
            getFuel().setData(sr);
        }
        if (getHistogram() != null) {
            getHistogram().setData(sr);
        }
        if (sr != null) {
            // Fuel is shown when the row has no object data or the object is a fuel vehicle. Only
            // an object with IsFuelVehicle false hides both the fuel fragment view and the fuel
            // section.
            if (sr.clientObjData == null || sr.clientObjData.IsFuelVehicle) {
                if (getFuel() != null && getFuel().getView() != null) {
                    getFuel().getView().setVisibility(View.VISIBLE);
                }
                if (getFuelView() != null) {
                    getFuelView().setVisibility(View.VISIBLE);
                }
            } else {
                if (getFuel() != null && getFuel().getView() != null) {
                    getFuel().getView().setVisibility(View.GONE);
                }
                if (getFuelView() != null) {
                    getFuelView().setVisibility(View.GONE);
                }
            }
            // Example: private 0 km and company 12.5 km shows the distance and time charts and
            // sections. Both at 0 hides all four.
            if (sr.getFinalPrivateDistanceInKilometers() > 0 || sr.getFinalCompanyDistanceInKilometers() > 0) {
                if (getDistanceChart() != null && getDistanceChart().getView() != null) {
                    getDistanceChart().getView().setVisibility(View.VISIBLE);
                }
                if (getTimeChart() != null && getTimeChart().getView() != null) {
                    getTimeChart().getView().setVisibility(View.VISIBLE);
                }
                if (getTimeSection() != null) {
                    getTimeSection().setVisibility(View.VISIBLE);
                }
                if (getDistanceSection() != null) {
                    getDistanceSection().setVisibility(View.VISIBLE);
                }
            } else {
                if (getDistanceChart() != null && getDistanceChart().getView() != null) {
                    getDistanceChart().getView().setVisibility(View.GONE);
                }
                if (getTimeChart() != null && getTimeChart().getView() != null) {
                    getTimeChart().getView().setVisibility(View.GONE);
                }
                if (getTimeSection() != null) {
                    getTimeSection().setVisibility(View.GONE);
                }
                if (getDistanceSection() != null) {
                    getDistanceSection().setVisibility(View.GONE);
                }
            }
        }
        // Driving-style data combines the passed object with the row's driving style, distance and
        // time span. A null row clears the child with null.
        if (getDrivingStyleDetails() != null) {
            getDrivingStyleDetails().setData(
                    sr != null ? new DrivingStyleData(
                            obj,
                            sr.DrivingStyleRow,
                            sr.Distance,
                            sr.StartTime,
                            sr.StopTime) : null);
        }
    }

    /**
     * Requires onCreateView to have run. The panel fields stay null until then, and these four
     * methods do not check for it.
     */
    public void hideLeftPanel() {
        leftPanel.setVisibility(View.GONE);
    }

    public void hideRightPanel() {
        rightPanel.setVisibility(View.GONE);
    }

    public void showLeftPanel() {
        leftPanel.setVisibility(View.VISIBLE);
    }

    public void showRightPanel() {
        rightPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the child fragment by its layout id on each call. The result is null if the layout
     * has no such fragment, and the cast assumes that id holds this type.
     */
    protected SummaryDistanceFragment getDistance() {
        return (SummaryDistanceFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentDistance);
    }

    protected SummaryDistanceChartFragment getDistanceChart() {
        return (SummaryDistanceChartFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentDistanceChart);
    }

    protected SummaryTimeChartFragment getTimeChart() {
        return (SummaryTimeChartFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentTimeChart);
    }

    protected SummaryFuelFragment getFuel() {
        return (SummaryFuelFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentFuel);
    }

    protected SummaryHistogramFragment getHistogram() {
        return (SummaryHistogramFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentHistogram);
    }

    protected View getDistanceSection() {
        return distanceSection;
    }

    protected View getTimeSection() {
        return timeSection;
    }

    protected View getFuelView() {
        return fuelView;
    }

    protected DrivingStyleDetailsFragment getDrivingStyleDetails() {
        return (DrivingStyleDetailsFragment) getChildFragmentManager().findFragmentById(ViewIds.fragmentDrivingStyleDetails);
    }

    private DatePicker datePicker;
    private View fuelView;
    private View distanceSection;
    private View summaryView;
    private View timeSection;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;

    @Override
    protected void collapseChart() {
        // Returns early when no date picker is held, so the method does nothing without one.
        if (datePicker == null) {
            return;
        }
        // isBusy in this class always returns false, so this check does not stop the call here.
        if (isBusy()) {
            return;
        }
        // Debounce against the last accepted call. A call 150 ms after it returns at once; only
        // one 200 ms or later proceeds and moves lastSwipeTime forward. lastSwipeTime and
        // callbacks come from the superclass.
        long dif = new Date().getTime() - lastSwipeTime.getTime();
        if (dif < 200) {
            return;
        }
        lastSwipeTime = new Date();
        // Collapsing sets the picker's layout height to 0 before notifying the callbacks with
        // onCollapse.
        ViewGroup.LayoutParams lp = datePicker.getLayoutParams();
        lp.height = 0;
        datePicker.setLayoutParams(lp);
        callbacks.onCollapse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call runs first because the lookups below read the `rootView` it leaves
        // available.
        super.onCreateView(inflater, container, savedInstanceState);

        fuelView = rootView.findViewById(ViewIds.fuelSummary);
        summaryView = rootView.findViewById(ViewIds.summary);
        distanceSection = rootView.findViewById(ViewIds.distanceSummary);
        timeSection = rootView.findViewById(ViewIds.timeSummary);
        leftPanel = (LinearLayout) rootView.findViewById(ViewIds.leftPanel);
        rightPanel = (LinearLayout) rootView.findViewById(ViewIds.rightPanel);

        return rootView;
    }

    @Override
    protected void expandChart() {
        if (datePicker == null) {
            return;
        }
        if (isBusy()) {
            return;
        }
        long dif = new Date().getTime() - lastSwipeTime.getTime();
        if (dif < 200) {
            return;
        }
        lastSwipeTime = new Date();
        ViewGroup.LayoutParams lp = datePicker.getLayoutParams();
        // The expanded height is getExpandedHeightDp, which is 200 dp, converted to pixels for the
        // current screen density.
        lp.height = (int) DensityUtils.dpToPx(getExpandedHeightDp(), getActivity());
        datePicker.setLayoutParams(lp);
        callbacks.onExpand();
    }

    @Override
    protected int getContainerId() {
        return -1;
    }

    @Override
    protected int getChartId() {
        return -1;
    }

    @Override
    protected Integer getExpandedHeightDp() {
        return 200;
    }

    @Override
    protected Boolean isEnabled() {
        return false;
    }

    /**
     * Does not construct anything. It returns the day recycler fragment already declared in the
     * layout, or null if it is absent.
     */
    @Override
    protected BaseRecyclerFragment2<HistoryDayData> createAdapter() {
        return (HistoryDayRecyclerFragment) getChildFragmentManager().findFragmentById(
                ViewIds.fragmentHistoryDays);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentHistoryAgenda;
    }

    @Override
    protected boolean isBusy() {
        return false;
    }

    /**
     * A null day yields a null date instead of throwing.
     */
    @Override
    protected DateTime getDate(HistoryDayData historyData) {
        if (historyData == null) {
            return null;
        }
        return historyData.Date;
    }

    CreatedStamp throttle = new CreatedStamp(500);
}
