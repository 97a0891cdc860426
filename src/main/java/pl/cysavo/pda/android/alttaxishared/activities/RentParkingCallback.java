/*
 * Decides how to finish a rent after the rent-parking check, calling confirmFinishRent either
 * directly or through a dialog callback. A rent for which isPrivateCorporateMixed is true counts
 * as parking allowed, and only such rents get a stop-over cost message; other allowed rents finish
 * at once. When parking is not allowed, the reason is shown, or, for a service-by-mask rent, a
 * question whose confirmation retries through RentRetryAction. On error, the rent finishes
 * directly unless a timeout hits a service-by-mask rent, which asks through
 * ServiceMaskRetryAction.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

import app.errors.ErrorHelper;

import app.res.StringIds;

import callbacks.ResultCallback;

import java.util.Locale;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;

class RentParkingCallback implements ResultCallback<RentParkingData> {
    final MainActivity activity;
    final RentData rentData;

    RentParkingCallback(MainActivity activity, RentData rentData) {
        this.activity = activity;
        this.rentData = rentData;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess(RentParkingData result) {
        // Returns before any dialog or confirmFinishRent if the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }

        if (result != null) {
            // The OR-assignment writes into the result object itself. For example,
            // IsParkingAllowed false with isPrivateCorporateMixed true becomes true.
            result.IsParkingAllowed |= rentData.isPrivateCorporateMixed();

            boolean parkingAllowed = result.IsParkingAllowed;

            String message = null;

            if (parkingAllowed) {
                // Uses the same formatting as the stop-over message elsewhere: 350 becomes 3.50
                // plus the currency string, and zero gives the free-stop-over text. An allowed
                // rent with no cost, or one that is not mixed, finishes with no message.
                if (result.StopOverCost != null && rentData.isPrivateCorporateMixed()) {
                    message = result.StopOverCost > 0 ? activity.getString(StringIds.finalize_parking_stop_over_cost,
                            String.format(Locale.getDefault(), "%.2f", (float)result.StopOverCost / 100) + " " +
                                    activity.getResources().getString(StringIds.payu_currency)) :
                            activity.getString(StringIds.finalize_parking_free_stop_over);
                } else {
                    activity.confirmFinishRent(rentData, false, false);
                }
            } else {
                message = activity.getParkingNotAllowedText(result.ParkingNotAllowedReason);
            }

            if (message != null) {
                // Allowed messages, and disallowed messages for rents that are not
                // service-by-mask, use a message dialog whose positive action finishes the rent
                // only when parking was allowed. A disallowed service-by-mask rent instead shows
                // the qr_critical_error_message question, and its reason text is not shown.
                if (parkingAllowed || !rentData.isServiceByMask()) {
                    DialogHelper.showMessageDialog(activity, message, activity.getString(StringIds.cancel),
                            activity.getString(StringIds.finalize_parking_ok_button), new RentDialogCancelAction(this, parkingAllowed));
                } else {
                    DialogHelper.showQuestionDialog(activity,
                            activity.getString(StringIds.qr_critical_error_message), activity.getString(StringIds.parking_allowed),
                            activity.getString(StringIds.yes), activity.getString(StringIds.cancel), new RentRetryAction(this));
                }
            }

        } else {
            activity.confirmFinishRent(rentData, false, false);
        }
    }

    @Override
    public void onError(int error) {
        // Error -118 and network errors show no error dialog; every other code is shown through
        // ErrorHelper.
        if (error != -118) {
            if (!ErrorHelper.isNetworkError(error)) {
                ErrorHelper.showError(activity, error);
            }
        }
        // A timeout on a service-by-mask rent asks before retrying. Every other error finishes the
        // rent right away with the last flag false.
        if (ErrorHelper.isTimeoutError(error) && rentData.isServiceByMask()) {
            DialogHelper.showQuestionDialog(activity,
                    activity.getString(StringIds.qr_critical_error_message), activity.getString(StringIds.parking_allowed),
                    activity.getString(StringIds.yes), activity.getString(StringIds.cancel), new ServiceMaskRetryAction(this));
        } else {
            activity.confirmFinishRent(rentData, false, false);
        }
    }

    @Override
    public void onComplete() {
        activity.hideProgress();
    }
}
