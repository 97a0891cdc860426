/*
 * Shows a list of driving-style entries for one object over a set of time periods. launch packs
 * the object and two period lists into the intent, and setupContent unpacks them into fields.
 * onSharingReady then starts loadDrivingStyles, which asks SessionManager for the styles of both
 * lists in one request and puts only those for the detailed periods into the adapter. Progress is
 * shown before the request and hidden in the listener's onComplete.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import app.beacons.SessionManager;
import app.clientlist.DrivingStyleListAdapter;
import app.res.StringIds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.garbevio.m.comboclientmobile.model.Pair;

public class DrivingStyleActivity extends ListToolbarActivity {

    private ArrayList<Pair<DateTime, DateTime>> detailedPeriods;
    private ArrayList<Pair<DateTime, DateTime>> shortPeriods;
    private ClientObjDataExtended objData2;

    /**
     * Concatenates the detailed and short periods, skipping a null list. When both are null or
     * empty, no request is made and progress is never shown. For example, two detailed periods and
     * one short period give a single request for three periods.
     */
    private void loadDrivingStyles() {
        ArrayList<Pair<DateTime, DateTime>> allPeriods = new ArrayList<>();
        if(detailedPeriods != null) {
            allPeriods.addAll(detailedPeriods);
        }
        if(shortPeriods != null) {
            allPeriods.addAll(shortPeriods);
        }
        if(allPeriods.size() > 0) {
            showProgress();
            // objData2 is dereferenced here, so setupContent must have filled it before this runs.
            SessionManager.getInstance().loadDrivingStyles(objData2.ObjId, allPeriods, new SessionManager.DrivingStylesListener() {
                @Override
                public void onDrivingStyles(HashMap<Pair<DateTime, DateTime>, DrivingStyleData> styles) {
                    // Only the detailed periods are shown in the list
                    ArrayList<DrivingStyleData> allStyles = new ArrayList<>();
                    for(Map.Entry<Pair<DateTime, DateTime>, DrivingStyleData> entry : styles.entrySet()) {
                        if(detailedPeriods != null && detailedPeriods.contains(entry.getKey())) {
                            allStyles.add(entry.getValue());
                        }
                    }
                    ((DrivingStyleListAdapter)adapter).setItems(allStyles);
                }

                @Override
                public void onComplete() {
                    hideProgress();
                }

                @Override
                public void onError(int code, Exception ex) {
                    Toast.makeText(DrivingStyleActivity.this, getString(StringIds.loadError), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void launch(Activity activity, ClientObjDataExtended objData, ArrayList<Pair<DateTime, DateTime>> detailedPeriods,
                              ArrayList<Pair<DateTime, DateTime>> shortPeriods) {
        Intent intent = new Intent(activity, DrivingStyleActivity.class);
        // These three extra keys must match the ones read in setupContent.
        intent.putExtra("OBJ_DATA_KEY", objData);
        intent.putExtra("PERIODS_FOR_DETAILED_INFO_BUNDLE_KEY", detailedPeriods);
        intent.putExtra("PERIODS_FOR_SHORT_INFO_BUNDLE_KEY", shortPeriods);
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        objData2 = (ClientObjDataExtended) extras.get("OBJ_DATA_KEY");
        detailedPeriods = (ArrayList<Pair<DateTime, DateTime>>) extras.getSerializable("PERIODS_FOR_DETAILED_INFO_BUNDLE_KEY");
        shortPeriods = (ArrayList<Pair<DateTime, DateTime>>) extras.getSerializable("PERIODS_FOR_SHORT_INFO_BUNDLE_KEY");
    }

    @Override
    protected void onSharingReady(boolean isPremium) {
        super.onSharingReady(isPremium);
        loadDrivingStyles();
    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(StringIds.drivingStyleTitle);
    }

    @Override
    protected String getToolbarSubtitle() {
        return null;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Starts with an empty list; items arrive later in onDrivingStyles.
        return new DrivingStyleListAdapter(this, new ArrayList<DrivingStyleData>(), true, null);
    }
}
