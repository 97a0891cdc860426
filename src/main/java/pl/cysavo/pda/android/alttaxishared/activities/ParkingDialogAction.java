/*
 * A positive answer to the stop-over cost question from CurrentParkingCallback closes the object
 * with the owner's obj and rentData, using the same arguments as the owner's direct closeObj
 * calls; a negative answer does nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

class ParkingDialogAction implements DialogHelper.DialogCallback {
    final CurrentParkingCallback owner;

    ParkingDialogAction(CurrentParkingCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        owner.activity.getRentController().closeObj(owner.obj, owner.rentData, true, false, false,
                owner.activity.buildObjInfoText(owner.obj), 503, null);
    }

    @Override
    public void onNegative() {
    }
}
