/*
 * Drives the start-of-rent step of the object state questionnaire. Submitting calls the
 * controller's endUsage. When that completes, usageStarted is set, and it is kept across
 * recreation through the saved instance state. Cancelling first fetches the current rents. If this
 * rent is still among them, the cancellation cost is fetched and shown in a confirm dialog, and
 * confirming finishes the rent in a way that depends on active usage. The screen closes with
 * RESULT_OK once usage has been handled and with RESULT_CANCELED when a rent is loaded or updated.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import dialogs.DialogHelper;
import app.errors.ClientObjTextHelper;
import app.errors.ErrorHelper;
import formatting.NumberFormats;
import app.res.StringIds;
import app.rental.ui2.BaseController;
import app.rental.ui2.RentFlowController;
import app.rental.ui2.SimpleServicePresenter;

import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class StartRentActivity extends ObjStateQuestionnaireActivity {

    /**
     * Set in RentCallback.onComplete and saved in onSaveInstanceState. It decides how endUsage
     * errors are handled.
     */
    private boolean usageStarted = false;

    @Override
    protected RentFlowController createRentController() {
        // SimpleServicePresenter is used as the RentFlowController for this screen.
        return new SimpleServicePresenter(this, this);
    }

    @Override
    protected void setupContent(Bundle savedState) {
        super.setupContent(savedState);
        // The flag is read only when there is saved state. If usage had already started before
        // recreation, the screen finishes at once with RESULT_OK instead of asking again.
        if (savedState != null && (usageStarted = savedState.getBoolean("IS_USAGE_STARTED_KEY"))) {
            finishWithResult();
        }
    }

    @Override
    protected String getConfirmText() {
        return getString(StringIds.start_rent_confirm);
    }

    @Override
    public View getPhotoAnchor() {
        return getProgressLayout();
    }

    @Override
    protected void cancelOrFinish() {
        // When the object state does not validate, only an info dialog is shown and no request is
        // made.
        if (validateObjState(false, true)) {
            showProgress("get_current_rent_operation_name");
            SelneRiaEngine.getMyCurrentRents(new ResultCallback<RentDataList>() {
                @Override
                public void onSuccess(RentDataList result) {
                    // The isFinishing checks skip all dialog work once the screen is closing.
                    if (isFinishing())
                        return;
                    // The rent is matched by ShipmentId among the current rents. If it is no
                    // longer present, onRentLoaded closes the screen with RESULT_CANCELED.
                    if (result.getByShipmentId(rentData.ShipmentId) != null) {
                        showProgress("get_cost_of_cancelling_operation_name");
                        SelneRiaEngine.getCostOfCancelingReservation(rentData.ShipmentId, new ResultCallback<CostData>() {
                            @Override
                            public void onSuccess(CostData result) {
                                if (isFinishing())
                                    return;
                                // Cost is divided by 100 before formatting. For example, Cost 250
                                // is shown as 2.5 in NumberFormats.numberFormat, followed by the
                                // currency symbol. A null result or a cost of zero or less puts a
                                // single space between the two message parts instead of a cost
                                // line. The dialog title is the object name, and the confirm
                                // button text depends on whether the object is a scooter.
                                DialogHelper.showConfirmDialog(
                                        StartRentActivity.this,
                                        getString(StringIds.cancel_rent_message,
                                                ClientObjTextHelper.getClientObjLabel(StartRentActivity.this, selectedObj, 1, true, false)) +
                                                (result == null || result.Cost <= 0 ?
                                                        " " :
                                                        ("\n\n" + getString(StringIds.cancellation_cost) + ": " + NumberFormats.numberFormat.format((double)result.Cost / 100) + " " + getString(StringIds.currency_symbol) + "\n\n")) +
                                                getString(StringIds.cancel_rent_details_message, ClientObjTextHelper.getClientObjLabel(StartRentActivity.this, selectedObj, 3, true, false),
                                                        ClientObjTextHelper.getClientObjLabel(StartRentActivity.this, selectedObj, 0, true, false)),
                                        selectedObj.ObjName,
                                        selectedObj.isScooter() ? getString(StringIds.cancel_scooter_rent) : getString(StringIds.cancel_obj_rent, ClientObjTextHelper.getClientObjLabel(StartRentActivity.this, selectedObj, 3, true, false)),
                                        getString(StringIds.back), new DialogHelper.DialogCallback() {
                                            @Override
                                            public void onPositive() {
                                                // Without active usage, the rent is finished with
                                                // retries. With active usage, finishRent is used
                                                // with RentDataCallback.
                                                if (!rentData.isActiveUsage()) {
                                                    getRentController().finishRentWithRetries(selectedObj, rentData, getObjStateData(), StringIds.finish_rent_message, true, false, new RentDataLoadCallback());
                                                } else {
                                                    getRentController().finishRent(selectedObj, rentData, getObjStateData(), false, false, false, new RentDataCallback(false));
                                                }
                                            }

                                            @Override
                                            public void onNegative() {
                                            }
                                        });
                            }

                            @Override
                            public void onError(int errorCode) {
                                // Errors in either step are shown and the screen stays open.
                                ErrorHelper.showError(StartRentActivity.this, errorCode);
                            }

                            @Override
                            public void onComplete() {
                                // Each progress indicator is hidden under the same operation name
                                // it was shown with.
                                hideProgress("get_cost_of_cancelling_operation_name");
                            }
                        });
                    } else {
                        onRentLoaded();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    ErrorHelper.showError(StartRentActivity.this, errorCode);
                }

                @Override
                public void onComplete() {
                    hideProgress("get_current_rent_operation_name");
                }
            });
        } else {
            DialogHelper.showInfoDialog(this, StringIds.invalid_obj_state_title, StringIds.invalid_obj_state_message, StringIds.ok, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests 501 and 502 are handled here; every other code goes to the base
        // class. On RESULT_OK without active usage, the rent is finished with retries, and the
        // force flag comes from the result extras with false as its default.
        if (requestCode == 501 || requestCode == 502) {
            if (resultCode == RESULT_OK && !rentData.isActiveUsage()) {
                getRentController().finishRentWithRetries(selectedObj, rentData, getObjStateData(), StringIds.finish_rent_message, true, data.getBooleanExtra("FORCE_FINISH_KEY", false), new RentDataLoadCallback());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so that setupContent can finish right away after recreation.
        outState.putBoolean("IS_USAGE_STARTED_KEY", usageStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getSubmitText(boolean isAutoStart) {
        // The same text is used whether or not the start is automatic.
        return getString(StringIds.start);
    }

    @Override
    protected int getTitleGravity() {
        return 1;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(StringIds.start_rent_title);
    }

    @Override
    protected String getSummaryText(ClientObjDataExtended result) {
        return ClientObjTextHelper.getFormattedClientObjText(this, StringIds.start_rent_summary, result);
    }

    @Override
    protected boolean isRentStart() {
        return true;
    }

    @Override
    protected boolean isDataEditable() {
        return false;
    }

    @Override
    protected void submitObjState(ObjStateData objStateData, boolean photoTaken) {
        // Both parameters are ignored. The controller receives getObjStateData() instead.
        getRentController().endUsage(selectedObj, rentData, getObjStateData(), new RentCallback());
    }

    @Override
    protected void onRentLoaded() {
        // A loaded or updated rent closes the screen with RESULT_CANCELED.
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    protected void onRentUpdated(RentData result, boolean forwardMessage) {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onOnlineConnectionStateChanged(boolean online) {

    }

    /**
     * Finishes with RESULT_OK.
     */
    protected void finishWithResult() {
        finishWithResult(RESULT_OK);
    }

    /**
     * Completion handling for endUsage. Errors before onComplete keep the screen open: non-blocking
     * ones are shown and blocking ones are ignored here. After onComplete, a
     * blocking error finishes at once, while any other error finishes only after the dialog is
     * confirmed.
     */
    protected class RentCallback implements BaseController.CompletionCallback<RentData> {

        @Override
        public void onComplete() {
            // After this point, onError no longer ignores blocking errors; instead it finishes the
            // screen.
            usageStarted = true;
        }

        @Override
        public void onSuccess(RentData result) {
            // A successful endUsage finishes with RESULT_OK.
            finishWithResult();
        }

        @Override
        public void onError(int errorCode) {
            if (!usageStarted) {
                if (!ErrorHelper.isBlockingError(errorCode))
                    showError(errorCode);
            } else  if (ErrorHelper.isBlockingError(errorCode)) {
                finishWithResult();
            } else {
                ErrorHelper.showErrorWithCallback(StartRentActivity.this, errorCode, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        finishWithResult();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        }
    };
}
