/*
 * Confirming the service-by-mask question from RentParkingCallback calls confirmFinishRent with
 * its last flag true, where the direct calls pass false; cancelling does nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

class RentRetryAction implements DialogHelper.DialogCallback {
    final RentParkingCallback owner;

    RentRetryAction(RentParkingCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        owner.activity.confirmFinishRent(owner.rentData, false, true);
    }

    @Override
    public void onNegative() {
    }
}
