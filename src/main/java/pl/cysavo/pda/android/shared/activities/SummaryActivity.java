/*
 * Shows a summary for one object over a start–stop time range. start passes the object data and
 * both times as extras, and setupContent reads the times back after the base setup. Once
 * onSharingReady fires, the toolbar is titled with the object's name and date range and the
 * summary is requested from SessionManager. Each row that arrives is handed to the details
 * fragment.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.joda.time.DateTime;

import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.SummaryDetailsFragment;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryActivity extends ObjDataActivity
    {
        /**
         * Both times are filled in setupContent from serialized extras and read later by
         * onSharingReady and loadSummary.
         */
        private DateTime startTime;
        private DateTime stopTime;

        /**
         * Both times must be non-null, because onSharingReady calls toDate() on each of them.
         */
        public static void start(Activity activity, ClientObjDataExtended objData, DateTime startTime, DateTime stopTime)
            {
                Intent intent = new Intent(activity, SummaryActivity.class);
                intent.putExtra("OBJ_DATA_KEY", objData);
                // Joda DateTime is Serializable, which is why setupContent reads these back with
                // getSerializable.
                intent.putExtra("START_HISTORY_BUNDLE_KEY", startTime);
                intent.putExtra("STOP_HISTORY_BUNDLE_KEY", stopTime);
                activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
            }

        /**
         * The progress overlay is shown before the request, and only onComplete hides it; errors
         * are reported as a long toast. The crash-reporting, analytics and debug-logging flags are
         * taken from BaseApplication at each call.
         */
        private void loadSummary()
            {
                showProgress();
                // objData is inherited, and its ObjId selects the object whose summary is loaded.
                SessionManager.getInstance().loadSummary(objData.ObjId, startTime, stopTime, false,BaseApplication.getInstance().isCrashReportingEnabled(),BaseApplication.getInstance().isAnalyticsEnabled(),BaseApplication.getInstance().isDebugLoggingEnabled(), new SessionManager.SummaryListener()
                {
                    @Override
                    public void onComplete()
                        {
                            hideProgress();
                        }

                    @Override
                    public void onError(int errorCode, Exception e)
                        {
                            Toast.makeText(SummaryActivity.this, getString(StringIds.summary_load_error), Toast.LENGTH_LONG).show();
                        }

                    @Override
                    public void onSummary(SummaryRow summaryRow)
                        {
                            // Each row is passed to showRow as soon as it arrives.
                            showRow(summaryRow);
                        }
                });
            }

        @Override
        protected void setupContent(Bundle savedInstanceState)
            {
                // The base setup runs first, before the times are read and the layout is set.
                super.setupContent(savedInstanceState);
                Bundle extras = getIntent().getExtras();
                startTime = (DateTime) extras.getSerializable("START_HISTORY_BUNDLE_KEY");
                stopTime = (DateTime) extras.getSerializable("STOP_HISTORY_BUNDLE_KEY");
                setContentView(LayoutIds.activity_summary);
            }

        @Override
        protected void onSharingReady(boolean freshData)
            {
                super.onSharingReady(freshData);
                // The subtitle is the date range formatted from both times; the navigation click
                // delegates to onBackPressed.
                setupToolbarNoDrawer(ViewIds.summary_toolbar, objData.ObjName, DateHelper.getDateString(startTime.toDate(), stopTime.toDate()), getPrimaryIconRes(), true, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                        {
                            onBackPressed();
                        }
                });
                // A summary load is started on every onSharingReady call, whatever freshData says.
                loadSummary();
            }

        @Override
        public ProgressLayout getProgressLayout()
            {
                return (ProgressLayout) findViewById(ViewIds.summary_progress);
            }

        /**
         * The cast assumes the layout holds a SummaryDetailsFragment under summary_details in the
         * support fragment manager.
         */
        public void showRow(SummaryRow row)
            {
                ((SummaryDetailsFragment) getSupportFragmentManager().findFragmentById(ViewIds.summary_details)).setData(row);
            }
    }
