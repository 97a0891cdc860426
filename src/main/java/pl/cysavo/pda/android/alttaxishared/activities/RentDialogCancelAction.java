/*
 * Positive action of the parking message dialog from RentParkingCallback. It confirms finishing
 * the rent only when parking was allowed, so a not-allowed reason shown in the same dialog
 * finishes nothing; the negative action does nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

class RentDialogCancelAction implements DialogHelper.DialogCallback {
    final RentParkingCallback owner;
    final boolean parkingAllowed;

    RentDialogCancelAction(RentParkingCallback owner, boolean parkingAllowed) {
        this.owner = owner;
        this.parkingAllowed = parkingAllowed;
    }

    @Override
    public void onPositive() {
        if (parkingAllowed) {
            owner.activity.confirmFinishRent(owner.rentData, false, false);
        }
    }

    @Override
    public void onNegative() {
    }
}
