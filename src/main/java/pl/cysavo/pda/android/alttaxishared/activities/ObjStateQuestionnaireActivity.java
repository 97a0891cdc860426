/*
 * Abstract activity that shows a vehicle condition questionnaire for a rental start, stop or
 * stop-start, and hands the answers to a subclass for submission. It is launched through
 * startActivityWithRentData, which packs the rent extras and flags; setupContent reads the flags
 * back and wires the views. onSelneRiaDataReady then asks the server for known damages (only in
 * some configurations) and for the questionnaire. Success sorts and binds the questions through
 * showQuestions; on error, loadQuestionnaire falls back to the questionnaire stored on the object
 * or cancels. Descriptions are edited in DescribeActivity under request code 701, and the confirm
 * button validates before calling submitObjState. The isStopStart and forceFinishDespiteGpsError
 * flags survive recreation through onSaveInstanceState and restoreState.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import callbacks.ResultCallback;
import callbacks.ResultCallback2;
import dialogs.DialogHelper;
import app.errors.ErrorHelper;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.rental.ui2.BaseController;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.ObjStateView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.ShipmentActionTypes;

public abstract class ObjStateQuestionnaireActivity extends ControllerActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, ObjStateView.Listener, NetworkHelper.OnlineStateListener {

    /**
     * The extra keys written here must match the ones read in setupContent and restoreState. The
     * empty Bundle is passed as the activity options argument, not as extras.
     */
    public static void startActivityWithRentData(Activity activity,
                                                 Class<? extends ObjStateQuestionnaireActivity> activityClass,
                                                  int REQUEST_CODE,
                                                  RentData rentData,
                                                  ClientObjDataExtended newObjData,
                                                  ClientObjDataExtended oldObjData,
                                                  boolean doNotDismissOnBackButton,
                                                 ArrayList<String> lastFoundBeacons,
                                                  boolean isStopStart,
                                                  boolean forceFinishDespiteGpsError) {
        Bundle data = new Bundle();
        Intent intent= new Intent(activity, activityClass);
        BaseTaxiActivity.putRentExtras(intent, rentData, newObjData, oldObjData);
        intent.putExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", doNotDismissOnBackButton);
        intent.putExtra("LAST_FOUND_BEACONS_KEY", lastFoundBeacons);
        intent.putExtra("IS_STOP_START", isStopStart);
        intent.putExtra("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", forceFinishDespiteGpsError);
        activity.startActivityForResult(intent, REQUEST_CODE, data);
    }

    /**
     * Separate tags let showProgress and hideProgress pair up for each of the two requests, which
     * can be in flight at the same time.
     */
    private final String GET_KNOWN_DAMAGES_ACTION = "get_known_damages_action";
    private final String GET_QUESTIONNAIRE_ACTION = "get_questionnaire_action";
    private MaterialButton confirmButton, finishButton;
    private ObjStateView objStateView;
    protected DeletableImageView photoView;
    private ViewGroup photoContainer;
    private TextView statusText;
    private Switch commentSwitch;
    protected boolean isStopStart;
    protected boolean forceFinishDespiteGpsError;

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    protected abstract String getSubmitText(boolean isStopStart);


    /**
     * Reached only from the questionnaire request's onError. The error dialog is shown, and either
     * button cancels the activity, when push is disabled, when the error is a timeout, or when the
     * object carries no stored questionnaire; otherwise the stored questions are filtered by mode.
     */
    private void loadQuestionnaire(final int errorCode) {
        if(!BaseApplication.getInstance2().isPushEnabled() || ErrorHelper.isTimeoutError(errorCode) || selectedObj.SelneRiaQuestionnaire == null) {
            ErrorHelper.handleError(ObjStateQuestionnaireActivity.this, errorCode, null, true,
                    new DialogHelper.DialogCallback() {

                        @Override
                        public void onPositive() {
                            finishWithResult(RESULT_CANCELED);
                        }

                        @Override
                        public void onNegative() {
                            finishWithResult(RESULT_CANCELED);
                        }
                    });
        } else {
            // fall back to the questionnaire stored with the object
            ObjStateQuestionList questions = new ObjStateQuestionList();
            for (ObjStateQuestion question : selectedObj.SelneRiaQuestionnaire) {
                // The branches are exclusive, so a question flagged for several modes is still
                // added at most once. Start mode takes start questions; stop-start takes
                // stop-start questions; plain stop takes stop questions.
                if (isRentStart() && question.IsRentStartQuestionnaire) {
                    questions.add(question);
                } else if (!isRentStart()) { // rent stop or rent stop-start
                    if(isStopStart && question.IsRentStopStartQuestionnaire){
                        questions.add(question);
                    } else if(!isStopStart && question.IsRentStopQuestionnaire){
                        questions.add(question);
                    }
                }
            }
            showQuestions(questions);
        }
    }

    private void showQuestions(ObjStateQuestionList questions){
        // The isFinishing guard matters because this runs from asynchronous callbacks after the
        // activity may be closing.
        if(!isFinishing()) {
            // Sorts the passed list in place by ascending IndexId; for example, IndexIds 3, 1, 2
            // are bound in the order 1, 2, 3.
            Collections.sort(questions, new Comparator<ObjStateQuestion>() {
                @Override
                public int compare(ObjStateQuestion o1, ObjStateQuestion o2) {
                    return ((Integer) o1.IndexId).compareTo(o2.IndexId);
                }
            });
            objStateView.bindObjData(selectedObj, masterObj, questions);

            // Each paid-dump-zone question rewrites the confirm label as the submit text plus " +
            // " and its AdditionalInfo, so with several such questions the last one wins. The
            // label uses the isStopStart field, not the switch state.
            for (ObjStateQuestion question : questions) {
                if (question.Type == ShipmentActionTypes.StopUsageInPaidDumpZone.getValue()) {
                    confirmButton.setText(getSubmitText(isStopStart) + " + " + question.AdditionalInfo);
                }
            }
        }
    }

    /**
     * Label for finishButton; subclasses may override it.
     */
    protected String getConfirmText(){
        return getString(StringIds.confirm);
    }

    protected abstract String getToolbarTitle();

    /**
     * The activity holds a single rent, so only a matching ObjId gets it back and any other id
     * gets null.
     */
    @Override
    protected RentData getRentForObj(int objId){
        if(rentData.ObjId != objId)
            return null;
        return rentData;
    }

    /**
     * After the base toolbar setup, the title is written to the separate toolbar_title view with
     * the gravity from getTitleGravity. That view's layout params must be
     * FrameLayout.LayoutParams, or the cast fails.
     */
    @Override
    protected Toolbar setupToolbarNoDrawer(int resTitleId,
                                           String titleStr,
                                           String subtitleStr,
                                           int iconId,
                                           boolean showBackBtn,
                                           Toolbar.OnMenuItemClickListener onMenuItemClickListener,
                                           View.OnClickListener onNavigationButtonClickListener) {
        Toolbar toolbar = super.setupToolbarNoDrawer(resTitleId, titleStr, subtitleStr, iconId, showBackBtn, onMenuItemClickListener, onNavigationButtonClickListener);
        TextView toolbarTitleText = (TextView)findViewById(ViewIds.toolbar_title);
        toolbarTitleText.setText(titleStr);
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)toolbarTitleText.getLayoutParams();
        l.gravity = getTitleGravity();
        toolbarTitleText.setLayoutParams(l);
        return toolbar;
    }

    protected int getTitleGravity(){
        return Gravity.START;
    }

    protected abstract String getSummaryText(ClientObjDataExtended obj);

    protected abstract boolean isRentStart();

    /**
     * Returns the flag read from the intent or restored state; moving commentSwitch only relabels
     * the confirm button and does not change this value.
     */
    protected boolean isStopStartMode(){
        return isStopStart;
    }

    /**
     * The subtext offers add photo, add comment, or both, joined by the lowercased separator
     * string, and stays empty when neither is supported. The edit hint replaces the add hint as
     * soon as a comment exists or at least one photo path is stored. The result returns to
     * onActivityResult under code 701.
     */
    @Override
    public void onDescriptionClick(ObjStateQuestion question) {
        ConditionState conditionState = getObjStateData().getConditionState(question.Type);
        String permissions = "";
        if (question.SupportsPhoto)
            permissions += getString(StringIds.add_photo);
        if (question.SupportsComment)
            permissions += TextUtils.isEmpty(permissions) ? getString(StringIds.add_comment) : " " + getString(StringIds.description_separator).toLowerCase() + " " + getString(StringIds.add_comment).toLowerCase();
        String subtext = permissions;
        String hintText;
        if (conditionState.Comment != null || (conditionState.PhotoPaths != null && conditionState.PhotoPaths.size() > 0)) {
            hintText = question.EditDescriptionButtonText;
        } else {
            hintText = question.AddDescriptionButtonText;
        }
        DescribeActivity.start(this, 701, hintText, selectedObj.ObjName, subtext, new DescribeActivity.DescribeRequest(conditionState, question));
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean isCarControlEnabled() {
        return BaseApplication.getInstance2().allowsBooking();
    }

    /**
     * The flags are read before the layout is built, and restoreState later overwrites them with
     * saved values after recreation. The toolbar navigation button is routed to the same handler
     * as finishButton.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        isStopStart = getIntent().getBooleanExtra("IS_STOP_START", false);
        forceFinishDespiteGpsError = getIntent().getBooleanExtra("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", false);
        setContentView(LayoutIds.activity_obj_state);
        setupToolbarNoDrawer(
                ViewIds.toolbar,
                getToolbarTitle(),
                null,
                isDataEditable() ? getPrimaryIconRes() : -1,
                true, this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ObjStateQuestionnaireActivity.this.onClick(finishButton);
                    }
                });
        photoView = ((DeletableImageView)findViewById(ViewIds.photo_preview));
        photoView.setDeleteButtonVisible(false);
        objStateView = (ObjStateView)findViewById(ViewIds.obj_state_view);
        objStateView.setListener(this);
        photoContainer = (ViewGroup)findViewById(ViewIds.photo_container);
        statusText = (TextView)findViewById(ViewIds.status_text);
        statusText.setText(rentData.isPrivate() ? StringIds.private_rental_info : StringIds.business_rental_info);
        commentSwitch = (Switch)findViewById(ViewIds.comment_switch);
        confirmButton = (MaterialButton)findViewById(ViewIds.confirm_button);
        finishButton = (MaterialButton)findViewById(ViewIds.finish_button);
        // Toggling the switch only relabels the confirm button with getSubmitText(isChecked);
        // submission still uses isStopStartMode().
        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmButton.setText(getSubmitText(isChecked));
            }
        });
        confirmButton.setText(getSubmitText(isStopStartMode()));
        finishButton.setText(getConfirmText());
    }

    protected abstract boolean isDataEditable();

    @Override
    protected boolean hasRecData() {
        return false;
    }

    protected ObjStateData getObjStateData(){
        return objStateView.getCurrentObjStateData();
    }

    /**
     * Photos of the current state are deleted before the result is set, and an empty Intent is
     * attached so the caller receives non-null data.
     */
    protected void finishWithResult(int result) {
        deletePhotos(getObjStateData());
        setResult(result, new Intent());
        supportFinishAfterTransition();
    }

    /**
     * Runs from onRestoreInstanceState and replaces the view's state with the saved copy, which
     * was stored without photo data.
     */
    protected void restoreState(Bundle savedInstanceState){
        if(savedInstanceState != null) {
            ObjStateData objStateData = (ObjStateData) savedInstanceState.getSerializable("OBJSTATEDATA");
            objStateView.setObjStateData(objStateData);
            isStopStart = savedInstanceState.getBoolean("IS_STOP_START");
            forceFinishDespiteGpsError = savedInstanceState.getBoolean("FORCE_FINISH_DESPITE_GPS_ERROR_KEY");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A DescribeActivity result replaces the matching condition in the view, with Checked
        // cleared for exclusive-description questions. The view is then revalidated with name
        // checks but without damage checks. On RESULT_OK the intent and both extras must be
        // present.
        if (requestCode == 701) {
            if (resultCode == RESULT_OK) {
                ConditionState returnedCondition = (ConditionState)data.getSerializableExtra("CONDITION_STATE_RESULT_KEY");
                ObjStateQuestion questionExtra = (ObjStateQuestion)data.getSerializableExtra("QUESTION_KEY");
                if(questionExtra.IsDescriptionCheckedExclusive)
                    returnedCondition.Checked = false;
                objStateView.setConditionState(returnedCondition);
                objStateView.validate(true, false);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                RentData rentData = (RentData)data.getSerializableExtra("RESULT_RENT_DATA_KEY");
                onRentUpdated(rentData, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty hooks for subclasses, called on a -103 retry, on a rent load and on a rent update
     * respectively.
     */
    protected void onRentRetry(){

    }

    protected void onRentLoaded(){

    }

    protected void onRentUpdated(RentData rentData, boolean isFinishAfterUpdate){

    }

    /**
     * An open photo preview is handled by the photo view's own click handler; otherwise back
     * behaves like finishButton and cancels.
     */
    @Override
    public void onBackPressed(){
        if(getPhotoView().getVisibility() == View.VISIBLE){
            getPhotoView().callOnClick();
        } else {
            onClick(finishButton);
        }
    }

    protected void cancelOrFinish(){
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Confirm needs full validation of names and damages before submitObjState is called. On
     * failure a toast is shown and onValidationChanged gets the result of a name-only validation,
     * so a listener sees whether the damage checks alone blocked it.
     */
    @Override
    public void onClick(View v) {
        if(v == confirmButton) {
            if(validateObjState(true, true)) {
                submitObjState(objStateView.getCurrentObjStateData(), isStopStartMode());
            } else {
                Toast.makeText(ObjStateQuestionnaireActivity.this, getString(StringIds.validation_failed), Toast.LENGTH_LONG).show();
                onValidationChanged(validateObjState(true, false));
            }
        } else if (v == finishButton) {
            cancelOrFinish();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.menu_obj_state, menu);
        MenuItem helpButton = menu.findItem(ViewIds.action_help);
        helpButton.setIcon(getAccentIconRes());
        return true;
    }

    /**
     * Help dials the owner's phone when one is set and otherwise sends feedback with the company
     * and user names. Every item, help or not, then falls through to onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ViewIds.action_help) {
            if(TextUtils.isEmpty(selectedObj.OwnerContactPhone)) {
                BaseApplication.getInstance2().sendFeedback(this, SelneRiaEngine.getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
            } else {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+selectedObj.OwnerContactPhone)));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void submitObjState(ObjStateData objStateData, boolean isStopStart);

    @Override
    public void onValidationChanged(boolean validationResult) { }

    protected boolean validateObjState(boolean validateName, boolean validateDamages){
        return objStateView.validate(validateName, validateDamages);
    }

    /**
     * This unregister pairs with the register call in onResume, and both depend on the same
     * push-enabled check.
     */
    @Override
    protected void onPause() {
        if(BaseApplication.getInstance2().isPushEnabled())
            NetworkHelper.unregisterOnlineStateListener(this, this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(BaseApplication.getInstance2().isPushEnabled())
            NetworkHelper.registerOnlineStateListener(this, this);
    }

    /**
     * Photo data is stripped from the saved copy. The keys must match those read in restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("OBJSTATEDATA", ObjStateData.getCopyWithoutPhotoData(getObjStateData()));
        savedInstanceState.putBoolean("IS_STOP_START", isStopStart);
        savedInstanceState.putBoolean("FORCE_FINISH_DESPITE_GPS_ERROR_KEY", forceFinishDespiteGpsError);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Known damages are fetched only when social login is allowed and the company has the service
     * module enabled. The questionnaire request always runs alongside it with its own progress
     * tag. The mode is StartUsage for a start, otherwise StopStartUsage or StopUsage by
     * isStopStart. Selected ids are joined with ";", so [12, 34] becomes "12;34", or the value is
     * null when there is no list. The summary text is set at once, without waiting for either
     * response.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean isFilterChanged) {
            if (BaseApplication.getInstance2().allowsSocialLogin() && SessionManager.getInstance().getUserData().IsServiceModuleEnabledForCompany) {
                showProgress(GET_KNOWN_DAMAGES_ACTION);
                SelneRiaEngine.getKnownDamages(selectedObj.ObjId,
                        new ResultCallback<KnownDamageList>() {
                            @Override
                            public void onSuccess(KnownDamageList item) {
                                // Skips binding when the activity is already closing.
                                if (!isFinishing())
                                    objStateView.setKnownDamages(item);
                            }

                            @Override
                            public void onError(int errorCode) {
                                ObjStateQuestionnaireActivity.this.showError(errorCode);
                            }

                            @Override
                            public void onComplete() {
                                hideProgress(GET_KNOWN_DAMAGES_ACTION);
                            }
                        });
            }
        showProgress(GET_QUESTIONNAIRE_ACTION);
        SelneRiaEngine.getQuestionnaire(
                rentData.ShipmentId,
                rentData.ObjId,
                getRentController().getSelectedObjIds() != null ? TextUtils.join(";", getRentController().getSelectedObjIds()) : null,
                isRentStart() ?  ObjStateQuestion.QuestionnaireModes.StartUsage : (isStopStart ? ObjStateQuestion.QuestionnaireModes.StopStartUsage : ObjStateQuestion.QuestionnaireModes.StopUsage),
                this.forceFinishDespiteGpsError,
                new ResultCallback<ObjStateQuestionList>() {

                    @Override
                    public void onError(int errorCode) {
                        logger.error("Error in getQuestionnaire, errorCode: " + errorCode);

                        // Once the activity is finishing, the fallback and its error dialog are
                        // skipped.
                        if(isFinishing())
                            return;

                        loadQuestionnaire(errorCode);
                    }

                    @Override
                    public void onSuccess(ObjStateQuestionList result) {
                        logger.info("Success in getQuestionnaire; questions:\n" + result.toString());
                        showQuestions(result);
                    }

                    @Override
                    public void onComplete() {
                        hideProgress(GET_QUESTIONNAIRE_ACTION);
                    }
                });
        ((TextView)findViewById(ViewIds.summary_text)).setText(getSummaryText(selectedObj));
    }

    /**
     * Queues the rent's BT data, or null when no rent is loaded, together with the selected object
     * ids.
     */
    @Override
    protected void clearCounters() {
        carControl.queueCarData(rentData != null ? rentData.BTData : null, getRentController().getSelectedObjIds(), SelneRiaEngine.isAleL21Device());
    }

    @Override
    public DeletableImageView getPhotoView() {
        return photoView;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout)findViewById(ViewIds.progress_layout);
    }

    /**
     * A positive answer reports true and a negative one false; a null callback makes both buttons
     * do nothing beyond closing the dialog.
     */
    @Override
    public void requestAnswer(int questionResourceText, final ResultCallback2<Boolean> result) {
        DialogHelper.showConfirmDialog(this, getString(questionResourceText), getString(StringIds.dialog_title),
                getString(StringIds.confirm),
                getString(StringIds.decline),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        if(result != null) {
                            result.onSuccess(true);
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (result != null) {
                            result.onSuccess(false);
                        }
                    }
                });
    }

    /**
     * On load, this callback only fires the onRentLoaded hook; the loaded RentData is not stored.
     * Errors go to showError.
     */
    protected class RentDataLoadCallback implements BaseController.SuccessCallback<RentData> {

        @Override
        public void onSuccess(RentData rentData) {
            onRentLoaded();
        }

        @Override
        public void onError(int errorCode) {
            showError(errorCode);
        }
    }

    /**
     * Carries forceFinish through to onRentUpdated after a stop-usage request completes.
     */
    protected class RentDataCallback implements BaseController.RentCallback {

        private boolean forceFinish;

        protected RentDataCallback(boolean forceFinish){
            this.forceFinish = forceFinish;
        }

        @Override
        public void onError(final int errorCode) {
            // On a timeout for a service-by-mask rent, the dialog offers to retry
            // confirmStopUsage. The retry always passes a new callback with forceFinish true,
            // whatever this instance holds. Error -103 gets a message dialog whose positive
            // callback calls onRentRetry, and anything else goes to showError.
            if (rentData.isServiceByMask() && ErrorHelper.isTimeoutError(errorCode)) {
                DialogHelper.showConfirmDialog(ObjStateQuestionnaireActivity.this, getString(StringIds.service_stop_retry_question), getString(StringIds.dialog_title),
                        getString(StringIds.retry),
                        getString(StringIds.close),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                getRentController().confirmStopUsage(selectedObj, rentData, getObjStateData(), forceFinish, true, new RentDataCallback(true));
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            } else if(errorCode == -103){
                DialogHelper.showMessageDialog(ObjStateQuestionnaireActivity.this,
                        getString(ErrorHelper.getErrorTextId(errorCode)),
                        getString(StringIds.close),
                        getString(StringIds.try_again),
                        new DialogHelper.DialogCallback() {

                    @Override
                    public void onPositive() {
                        onRentRetry();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            } else {
                showError(errorCode);
            }
        }

        @Override
        public void onLoaded(RentData rentData) {
            // The activity field is updated before notifying, so onRentUpdated and getRentForObj
            // already see the new rent.
            ObjStateQuestionnaireActivity.this.rentData = rentData;
            onRentUpdated(rentData, forceFinish);
        }
    }
}
