/*
 * Shows a vehicle's history as one chart at a time, picked from a spinner. start packs the vehicle
 * and a time range into the intent, and setupContent reads the range back. onSharingReady sets the
 * toolbar and gets the history either from HistoryCache or by loading it through SessionManager.
 * Either way the history reaches showCharts, which asks createCharts for the chart fragments,
 * lists their titles in the spinner and swaps the selected fragment into the chart container.
 * Spinner positions index that list directly, so the order createCharts builds is the order shown.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.async.TextListAdapter;
import app.beacon.scan.HistoryCache;
import app.base2.BaseApplication;
import app.carcontrol.ui.ChartFragment;
import app.carcontrol.ui.RecordChartFragment;
import app.carcontrol.ui.TrackChartFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacons.SessionManager;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class ChartActivity extends ObjDataActivity {

    /**
     * Launches the screen with a scene transition. The extra keys must match the ones read in
     * setupContent, and both dates are required because onSharingReady formats the range from
     * them.
     */
    public static void start(Activity context,
                             ClientObjData obj,
                             DateTime dateFrom,
                             DateTime dateTo) {
        final Intent intent = new Intent(context, ChartActivity.class);
        intent.putExtra("OBJ_DATA_KEY", obj);
        intent.putExtra("START_TIME_BUNDLE_KEY", dateFrom);
        intent.putExtra("STOP_TIME_BUNDLE_KEY", dateTo);
        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
    }

    /**
     * Range of the history being charted, read only from the intent extras in setupContent.
     */
    private DateTime startTime, stopTime;

    private boolean animateTransitions = true;

    /**
     * Builds one configured fragment per chart, and all of them share the same record list. Speed
     * and distance are always added, while the rest depend on the vehicle's sensor flags. When
     * objData is null, every optional chart is added, with default titles T1 to T4 and Tin and a
     * fixed unit symbol. For example, a vehicle with no rota, fuel, battery or temperature flags
     * yields just speed and then distance, so spinner position 1 shows distance.
     */
    private ArrayList<RecordChartFragment> createCharts(final HistoryExtendedData data,
                                                        final Typeface typeface) {
        final ArrayList<RecordChartFragment> charts = new ArrayList<>();
        final ArrayList<BravaRaData> recs = data.getRecs(true);
        RecordChartFragment c;

        c = new ChartFragment();
        c.configure(recs, this.getString(StringIds.chart_speed),
                this.getString(StringIds.chart_speed_unit),
                typeface, true,
                new RecordChartFragment.ValueProvider() {

                    @Override
                    public float getValue(final BravaRaData data) {
                        return data.Speed;
                    }
                });
        charts.add(c);

        if (null == objData || objData.IsSensorRota) {
            c = new ChartFragment();
            c.configure(recs, this.getString(StringIds.chart_rota),
                    this.getString(StringIds.chart_rota_unit),
                    typeface, true,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            return data.SensorRota;
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsFuelVehicle) {
            c = new TrackChartFragment();
            c.configure(recs, this.getString(StringIds.chart_fuel),
                    this.getString(StringIds.chart_fuel_unit),
                    typeface, true,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            // The fuel value is narrowed to float for the chart, as the distance
                            // value is below.
                            return (float) data.SensorFuel;
                        }
                    });
            charts.add(c);
        }

        c = new TrackChartFragment();
        c.configure(recs, this.getString(StringIds.chart_distance),
                this.getString(StringIds.chart_distance_unit),
                typeface, true,
                new RecordChartFragment.ValueProvider() {

                    @Override
                    public float getValue(final BravaRaData data) {
                        return (float) data.CalcDist;
                    }
                });
        charts.add(c);

        if (null == objData || objData.HasBattery) {
            c = new ChartFragment();
            c.configure(recs, this.getString(StringIds.chart_battery),
                    this.getString(StringIds.chart_battery_unit),
                    typeface, true,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            // Battery level arrives as text, and the percent sign is stripped
                            // before parsing. So "85%" charts as 85.0, and null or empty text
                            // charts as 0. Any other non-numeric text makes parseFloat throw
                            // NumberFormatException.
                            if (null != data.BatteryLevel && !data.BatteryLevel.isEmpty()) {
                                return Float.parseFloat(data.BatteryLevel.replace("%", ""));
                            } else {
                                return 0.0f;
                            }
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsTempFirstSensor) {
            c = new ChartFragment();
            // Title and unit come from the vehicle's first temperature input, falling back to T1
            // and a fixed unit symbol when there is no vehicle.
            c.configure(recs,
                    null != this.objData ? this.objData.Temp1InputName : "T1",
                    null != this.objData ? this.objData.Temp1Unit : "\u2109",
                    typeface, false,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            // -128 is charted as zero
                            if(data.SensorTemp1 == -128.0f) return 0.0f;
                            return data.SensorTemp1;
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsTempSecondSensor) {
            c = new ChartFragment();
            c.configure(recs,
                    null != this.objData ? this.objData.Temp2InputName : "T2",
                    null != this.objData ? this.objData.Temp2Unit : "\u2109",
                    typeface, false,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            // Same -128 to zero mapping as the first sensor; the third, fourth and
                            // internal sensors below follow the same rule.
                            if(data.SensorTemp2 == -128.0f) return 0.0f;
                            return data.SensorTemp2;
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsTempThirdSensor) {
            c = new ChartFragment();
            c.configure(recs,
                    null != this.objData ? this.objData.Temp3InputName : "T3",
                    null != this.objData ? this.objData.Temp3Unit : "\u2109",
                    typeface, false,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            if(data.SensorTemp3 == -128.0f) return 0.0f;
                            return data.SensorTemp3;
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsTempFourthSensor) {
            c = new ChartFragment();
            c.configure(recs,
                    null != this.objData ? this.objData.Temp4InputName : "T4",
                    null != this.objData ? this.objData.Temp4Unit : "\u2109",
                    typeface, false,
                    new RecordChartFragment.ValueProvider() {

                        @Override
                        public float getValue(final BravaRaData data) {
                            if(data.SensorTemp4 == -128.0f) return 0.0f;
                            return data.SensorTemp4;
                        }
                    });
            charts.add(c);
        }

        if (null == objData || objData.IsInternalTemperature) {
            c = new ChartFragment();
            c.configure(recs,
                    null != this.objData ? this.objData.InternalTempInputName : "Tin",
                    null != this.objData ? this.objData.InternalTempUnit : "\u2109",
                    typeface, false,
                    new RecordChartFragment.ValueProvider() {
                        @Override
                        public float getValue(final BravaRaData data) {
                            if(data.InternalTemp == -128.0f) return 0.0f;
                            return data.InternalTemp;
                        }
                    });
            charts.add(c);
        }

        return charts;
    }

    private void showCharts(final HistoryExtendedData data) {
        // The font is loaded from the app assets on every call and shared by all charts built
        // here.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        final ArrayList<RecordChartFragment> charts = this.createCharts(data, typeface);
        final Spinner spinner = (Spinner) this.findViewById(ViewIds.chart_spinner);
        final ArrayList<String> lst = new ArrayList<>();

        // Titles are collected in chart order so that spinner positions line up with indexes into
        // charts.
        for (final RecordChartFragment rc : charts) {
            lst.add(rc.getTitle());
        }

        spinner.setAdapter(new TextListAdapter(this, lst, null, LayoutIds.spinner_item, LayoutIds.spinner_dropdown_item));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The position parameter, named themeId here, indexes charts. A Spinner also reports
            // its initial selection, so the first chart appears without user action.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int themeId, long l) {
                final Fragment fragment = charts.get(themeId);
                fragment.setEnterTransition(new Slide(Gravity.LEFT));
                fragment.setExitTransition(new Slide(Gravity.RIGHT));
                final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                // Swapping charts adds no back stack entry, so back leaves the screen instead of
                // stepping through earlier charts.
                t.disallowAddToBackStack();
                t.replace(ViewIds.chart_container, fragment);
                t.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // The range comes only from the intent, even on recreation, so start must always have
        // supplied both dates; onSharingReady dereferences them.
        final Bundle args = this.getIntent().getExtras();
        this.startTime = (DateTime) args.getSerializable("START_TIME_BUNDLE_KEY");
        this.stopTime = (DateTime) args.getSerializable("STOP_TIME_BUNDLE_KEY");

        this.setContentView(LayoutIds.activity_chart);
    }

    @Override
    protected void onSharingReady(boolean isObjectSelected) {
        super.onSharingReady(isObjectSelected);

        // The title is the vehicle name, or null without a vehicle. The subtitle is the formatted
        // date range.
        this.setupToolbarNoDrawer(ViewIds.toolbar,
                (null != objData ? objData.ObjName : null),
                DateHelper.getDateString(startTime.toDate(), stopTime.toDate()),
                getPrimaryIconRes(),
                true,
                null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // ChartActivity.super calls the inherited onBackPressed, bypassing any
                        // override in this class.
                        ChartActivity.super.onBackPressed();
                    }
                });

        // Cached history is used when present. Otherwise it is loaded with progress shown, and
        // onComplete or onError hides that progress.
        final HistoryExtendedData cached = HistoryCache.findExtended(objData, startTime, stopTime, true);
        if (null != cached) {
            this.showCharts(cached);
        } else {
            this.showProgress();
            // The false argument and the three application flags are passed straight to the
            // loader. onHistoryRange is left empty, so only the other three callbacks act.
            SessionManager.getInstance().loadHistory(this,
                    this.objData, startTime, stopTime, false,
                    BaseApplication.getInstance().isCrashReportingEnabled(),
                    BaseApplication.getInstance().isAnalyticsEnabled(),
                    BaseApplication.getInstance().isDebugLoggingEnabled(),
                    new SessionManager.HistoryListener() {

                        @Override
                        public void onHistoryRange(final DateTime toShipmentDate,
                                                   final DateTime fromShipmentDate) {

                        }

                        @Override
                        public void onHistory(final HistoryExtendedData data) {
                            // Loaded history takes the same path as cached history.
                            showCharts(data);
                        }

                        @Override
                        public void onComplete() {
                            hideProgress();
                        }

                        @Override
                        public void onError(int status, Exception ex) {
                            // Progress is hidden before the message. The toast shows the
                            // exception's localized message when there is one, otherwise the
                            // status number, so status 404 with no exception shows 404.
                            hideProgress();
                            Toast.makeText(ChartActivity.this,
                                    (null != ex && null != ex.getLocalizedMessage())
                                            ? ex.getLocalizedMessage() : String.valueOf(status),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // Uses the chart screen's own progress view rather than a shared id.
        return (ProgressLayout) this.findViewById(ViewIds.chart_progress_layout);
    }
}
