/*
 * Decides how to close an object's rent after the current-parking check. If parking is allowed and
 * there is a stop-over cost, or if parking is not allowed, a dialog message is built; if parking
 * is allowed with no cost, the result is null, or the request fails, closeObj is called directly.
 * A confirmed stop-over question closes through ParkingDialogAction with the same closeObj
 * arguments, and onComplete hides the progress indicator.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

import app.res.StringIds;

import callbacks.ResultCallback;

import java.util.Locale;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

class CurrentParkingCallback implements ResultCallback<RentParkingData> {
    final MainActivity activity;
    final ClientObjDataExtended obj;
    final RentData rentData;

    CurrentParkingCallback(MainActivity activity, ClientObjDataExtended obj, RentData rentData) {
        this.activity = activity;
        this.obj = obj;
        this.rentData = rentData;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess(RentParkingData result) {
        if (result != null) {
            String message = null;
            if (result.IsParkingAllowed) {
                // A positive cost is divided by 100 and formatted to two decimals in the default
                // locale, followed by the currency string; for example, 1250 becomes 12.50 (the
                // separator depends on the locale). A cost of zero or below uses the
                // free-stop-over text instead.
                if (result.StopOverCost != null) {
                    message = result.StopOverCost > 0 ? activity.getString(StringIds.finalize_parking_stop_over_cost,
                            String.format(Locale.getDefault(), "%.2f", (float)result.StopOverCost / 100) + " " +
                                    activity.getResources().getString(StringIds.payu_currency)) :
                            activity.getString(StringIds.finalize_parking_free_stop_over);
                } else {
                    // Allowed with a null StopOverCost: no dialog is shown, the object is closed
                    // at once, and message stays null.
                    activity.getRentController().closeObj(obj, rentData, true, false, false,
                            activity.buildObjInfoText(obj), 503, null);
                }
            } else {
                message = activity.getParkingNotAllowedText(result.ParkingNotAllowedReason);
            }

            if (message != null) {
                // If the activity is finishing, no dialog is shown, and closeObj is not called on
                // this path either.
                if (activity.isFinishing()) {
                    return;
                }

                // Only the allowed case asks a question whose positive answer closes the object.
                // The not-allowed message dialog gets a null callback, so closing never starts
                // from it.
                if (result.IsParkingAllowed) {
                    DialogHelper.showQuestionDialog( activity,
                            message,
                            activity.getString(StringIds.parking_allowed),
                            activity.getString(StringIds.yes),
                            activity.getString(StringIds.cancel), new ParkingDialogAction(this));
                } else {
                    DialogHelper.showMessageDialog(activity, message, activity.getString(StringIds.cancel),
                                                   activity.getString(StringIds.finalize_parking_ok_button), null);
                }
            }

        } else {
            activity.getRentController().closeObj(obj, rentData, true, false, false,
                    activity.buildObjInfoText(obj), 503, null);
        }
    }

    @Override
    public void onError(int error) {
        ((base.BaseApplication) activity.getApplication()).getLogger().error("Error in getCurrentParking in stop over mode; error code: " + error);
        // A failed request is logged with its error code, and the object is still closed, the same
        // as for a null result.
        activity.getRentController().closeObj(obj, rentData, true, false, false,
                activity.buildObjInfoText(obj), 503, null);
    }

    @Override
    public void onComplete() {
        activity.hideProgress();
    }
}
