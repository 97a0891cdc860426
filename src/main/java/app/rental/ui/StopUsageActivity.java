/*
 * Shows the checks made before a rent can be finished. start puts the rent data, object, input
 * state, beacon ids and two flags into an intent and launches a subclass for a result.
 * setupContent reads those extras back and binds the views. onSelneRiaDataReady fills in the
 * labels, builds one row for each failing input state and reports the row texts through the rent
 * controller. Later updates arrive in showObjInputStates, which either closes the screen with
 * RESULT_OK when the subclass's shouldFinish accepts the state, or rebuilds the rows. The toolbar
 * icon, primary and cancel buttons return RESULT_CANCELED; confirm and force finish return
 * RESULT_OK.
 */
package app.rental.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.base2.BaseApplication;
import app.errors.ClientObjTextHelper;
import app.rental.ui2.RentFlowController;
import app.rental.ui2.SimpleRentController;

import display.DensityUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ControllerActivity;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.views.IconTextView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.tools.ui.ProgressLayout;

public abstract class StopUsageActivity extends ControllerActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView rentInfoView;

    private Button primaryButton;
    private Button forceFinishButton;

    private TextView objectNameView;
    private TextView detailsView;
    private LinearLayout problemsContainer;

    private ObjectAnimator progressAnimator;

    private ViewGroup progressContainer;
    private ViewGroup bodyContainer;

    private CircularProgressIndicator progressIndicator;

    /**
     * The view is added before its layout params are read, so the container has already given it
     * LinearLayout params and the cast holds. The method returns the label text so the caller can
     * collect every row's text in display order.
     */
    private String addProblemRow(int iconResId, int labelResId) {

        IconTextView iconTextView = new IconTextView(this);

        problemsContainer.addView(iconTextView);

        LinearLayout.LayoutParams iconTextLayoutParams = (LinearLayout.LayoutParams)iconTextView.getLayoutParams();

        iconTextLayoutParams.topMargin = (int) DensityUtils.dpToPx(4, this);
        iconTextLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(4, this);

        iconTextView.setLayoutParams(iconTextLayoutParams);

        iconTextView.setIconAndText(iconResId, labelResId);

        return getString(labelResId);
    }

    /**
     * Starts from the intent and is replaced on restore and by each matching state update. It must
     * be non-null before onSelneRiaDataReady or showObjInputStates runs, because both read its
     * fields.
     */
    protected ObjInputStateData objInputState = null;
    protected boolean isStopStartUsage = false;

    /**
     * The caller picks which subclass to open, and requestCode comes back to its onActivityResult.
     * The options bundle passed is empty.
     */
    public static void start(Class<? extends StopUsageActivity> activityClass, Activity activity, int requestCode, RentData rentData,
            ClientObjDataExtended clientObj, ObjInputStateData objInputState, ArrayList<String> lastFoundBeacons,
            boolean isStopStartUsage, boolean forceFinish) {

        Bundle options = new Bundle();

        Intent intent = new Intent(activity, activityClass);

        BaseTaxiActivity.putRentExtras(intent, rentData, clientObj, null);

        intent.putExtra("OBJ_INPUT_STATE_DATA_KEY", objInputState);
        intent.putExtra("LAST_FOUND_BEACONS_KEY", lastFoundBeacons);
        intent.putExtra("IS_STOP_START_USAGE_KEY", isStopStartUsage);
        intent.putExtra("FORCE_FINISH_KEY", forceFinish);

        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Clears the container first, so repeated calls replace the rows instead of adding to them.
     * The order of the checks sets both the row order and the array order. For example, open
     * windows plus hazard lights gives two rows and the array [windows text, hazard text]. When
     * every check passes, the result is an empty array.
     */
    private String[] buildProblemList(ClientObjDataExtended clientObj, ObjInputStateData states) {

        problemsContainer.removeAllViews();

        ArrayList<String> problems = new ArrayList<>();

        if (!states.WindowsClosed) {
            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.windows_not_closed));
        }

        if (!states.DoorsClosed) {
            // Scooters get their own wording for doors, engine hood and key.
            if (clientObj.isScooter()) {
                problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.doors_not_closed_scooter));
            }
            else {
                problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.doors_not_closed));
            }
        }

        if (states.HazardLights) {
            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.hazard_lights_on));
        }

        if (states.DippedBeam) {
            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.dipped_beam_on));
        }

        if (states.EngineHoodOpen) {
            if (clientObj.isScooter()) {
                problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.engine_hood_open_scooter));
            }
            else {
                problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.engine_hood_open));
            }
        }

        if (!states.AutoGearboxStateP) {
            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.gearbox_not_in_park));
        }

        if (!states.IgnitionOff) {

            int ignitionLabelRes;

            // The ignition wording uses the kick scooter test, not the scooter test used
            // elsewhere.
            if (clientObj.isKickScooter()) {
                ignitionLabelRes = StringIds.ignition_on_kick_scooter;
            }
            else {
                ignitionLabelRes = StringIds.ignition_on;
            }
            problems.add(addProblemRow(DrawableIds.ic_problem, ignitionLabelRes));
        }

        if (!states.KeyProtected) {

            if (clientObj.isScooter()) {
                problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.key_not_protected_scooter));
            }
            else {
                // For an object that is not a scooter, the key wording also depends on whether it
                // is electric.
                if (clientObj.isElectric()) {
                    problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.key_not_protected_electric));
                } else {
                    problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.key_not_protected));
                }
            }
        }

        // A released parking brake only counts as a problem when the application allows refunds.
        if (BaseApplication.getInstance2().allowsRefund() && !states.ParkingBrake) {
            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.parking_brake_off));
        }

        if (states.IsLowFuel) {

            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.low_fuel));
        }

        if (states.IsChargerNotPluggedInButRequired) {

            problems.add(addProblemRow(DrawableIds.ic_problem, StringIds.charger_not_plugged_in));
        }


        // The array is sized to the list, so toArray fills it in place in the same order.
        String[] problemList = new String[problems.size()];

        problems.toArray(problemList);

        return problemList;
    }

    protected abstract StopUsageProblems.States getStopUsageStates();

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // The flag defaults to false when missing and is returned unchanged in the result intent.
        isStopStartUsage = getIntent().getBooleanExtra("IS_STOP_START_USAGE_KEY", false);

        setContentView(LayoutIds.activity_stop_usage);

        // The toolbar icon cancels the screen the same way the cancel button does.
        setupToolbarNoDrawer(ViewIds.toolbar, getHeaderText(), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent activityResult = new Intent();

                setResult(Activity.RESULT_CANCELED, activityResult);

                supportFinishAfterTransition();
            }
        });

        progressContainer = (ViewGroup)findViewById(ViewIds.progress_container);
        bodyContainer = (ViewGroup)findViewById(ViewIds.body_container);

        objectNameView = (TextView)findViewById(ViewIds.object_name);

        detailsView = (TextView)findViewById(ViewIds.details);

        problemsContainer = (LinearLayout)findViewById(ViewIds.problems_container);

        titleView = (TextView)findViewById(ViewIds.title);
        titleView.setText(getTitleText());

        rentInfoView = (TextView)findViewById(ViewIds.rent_info);

        primaryButton = (Button)findViewById(ViewIds.primary_button);
        primaryButton.setText(getPrimaryButtonText());
        // When the subclass gives null text, the primary button is hidden.
        primaryButton.setVisibility(getPrimaryButtonText() != null ? View.VISIBLE : View.GONE);

        forceFinishButton = (Button)findViewById(ViewIds.force_finish_button);
        // The force finish button only appears when the caller passed forceFinish as true.
        forceFinishButton.setVisibility(getIntent().getBooleanExtra("FORCE_FINISH_KEY",false) ? View.VISIBLE : View.GONE);

        progressIndicator = (CircularProgressIndicator)findViewById(ViewIds.progress_indicator);

        // This value from the intent may later be overwritten by onRestoreInstanceState.
        this.objInputState = (ObjInputStateData)getIntent().getSerializableExtra("OBJ_INPUT_STATE_DATA_KEY");

        // The rent controller keeps the beacon ids, and finishWithResult reads them back from it.
        getRentController().setSelectedObjIds((ArrayList<String>)getIntent().getSerializableExtra("LAST_FOUND_BEACONS_KEY"));
    }

    @Override
    public void onClick(View v) {

        // The primary button leads to cancel here, not to confirm, and the result intent carries
        // no extras.
        if (v.getId() == ViewIds.primary_button || v.getId() == ViewIds.cancel_button) {

            Intent activityResult = new Intent();

            setResult(Activity.RESULT_CANCELED, activityResult);

            supportFinishAfterTransition();
        }
        else if (v.getId() == ViewIds.confirm_button || v.getId() == ViewIds.force_finish_button) {

            // The force flag is true only for the force finish button, so confirm always reports
            // false.
            finishWithResult( v.getId() == ViewIds.force_finish_button);
        }
    }

    protected abstract String getHeaderText();

    protected abstract String getTitleText();

    protected abstract String getPrimaryButtonText();

    protected abstract boolean shouldFinish(ObjInputStateData objInputState);

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved state wins over the intent extra, so the latest state received survives
        // recreation.
        objInputState = (ObjInputStateData)savedInstanceState.getSerializable("OBJ_INPUT_STATE_DATA_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("OBJ_INPUT_STATE_DATA_KEY", objInputState);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean refreshed) {

        // selectedObj and rentData are inherited fields and must be set by the time this callback
        // runs.
        objectNameView.setText(selectedObj.ObjName);

        if (selectedObj.isScooter() || selectedObj.isKickScooter()) {
            detailsView.setText(StringIds.scooter_details);
        }
        else {
            detailsView.setText(getString(StringIds.object_details,
                    ClientObjTextHelper.getClientObjLabel(this, selectedObj, 3, true, false)));
        }

        rentInfoView.setText(getString(StringIds.finish_rent_info, ClientObjTextHelper.getClientObjLabel(this, selectedObj, 1, true, false)));

        // The rows are built from the current state, which may have been restored or received
        // since the intent.
        String[] problemList = buildProblemList(selectedObj, objInputState);

        // Reports the subclass's stop-usage states together with the row texts just shown.
        getRentController().reportStopUsageProblems(rentData.ShipmentId, getStopUsageStates(), problemList, null);

        // Starts the 30-second progress only when the charger is required but not plugged in.
        if (objInputState.IsChargerNotPluggedInButRequired) {
            startProgressAnimation();
        }
    }

    /**
     * Returns the object id, rent data, current beacon ids and both flags to the caller. The force
     * flag tells the caller which button finished the screen.
     */
    private void finishWithResult(boolean isForce) {

        Intent activityResult = new Intent();

        activityResult.putExtra("OBJ_ID_KEY", selectedObj.ObjId);
        activityResult.putExtra("RENT_DATA_KEY", rentData);
        activityResult.putExtra("LAST_FOUND_BEACONS_KEY", getRentController().getSelectedObjIds());
        activityResult.putExtra("IS_STOP_START_USAGE_KEY", isStopStartUsage);
        activityResult.putExtra("FORCE_FINISH_KEY", isForce);

        setResult(Activity.RESULT_OK, activityResult);

        supportFinishAfterTransition();
    }

    private void startProgressAnimation() {

        // Cancelling fires the old animator's end callback, which hides the container. That is why
        // the cancel comes before the container is made visible again.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressContainer.setVisibility(View.VISIBLE);

        // Animates the indicator's progress property from 0 to 100 through its setter.
        progressAnimator = ObjectAnimator.ofInt(progressIndicator, "progress", 0, 100);

        progressAnimator.setDuration(30000); // 30 seconds

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {

                // The container is left alone once the activity is finishing.
                if (!isFinishing()) {
                    progressContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        progressAnimator.start();
    }

    @Override
    public void showObjInputStates(ObjInputStateDataList objInputStateList) {

        // Updates for other object ids are ignored. When there is no entry for this object, the
        // stored state is left unchanged.
        if (objInputStateList.getForObj(objInputState.ObjId) != null) {
            objInputState = objInputStateList.getForObj(objInputState.ObjId);

            if (shouldFinish(objInputState)) {
                finishWithResult(false);
            }
            else {
                // This only rebuilds the rows; the problem report sent from onSelneRiaDataReady is
                // not sent again.
                buildProblemList(selectedObj, objInputState);

                // Hides the progress as soon as the charger condition clears, even while the
                // animation is still running.
                if (!objInputState.IsChargerNotPluggedInButRequired) {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
            // The layout is looked up anew on every call.
            return (ProgressLayout)findViewById(ViewIds.progress_layout);
    }

    @Override
    protected RentFlowController createRentController() {
        return new SimpleRentController(this, this);
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean isCarControlEnabled() {
        // Car control follows the application's booking setting.
        return BaseApplication.getInstance2().allowsBooking();
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return getProgressLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the animator from driving the indicator after the activity is destroyed.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDestroy();
    }
}
