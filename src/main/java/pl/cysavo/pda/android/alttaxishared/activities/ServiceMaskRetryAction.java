/*
 * Confirming the timeout question for a service-by-mask rent calls confirmFinishRent with its last
 * flag true, the same call RentRetryAction makes; cancelling does nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import dialogs.DialogHelper;

class ServiceMaskRetryAction implements DialogHelper.DialogCallback {
    final RentParkingCallback owner;

    ServiceMaskRetryAction(RentParkingCallback owner) {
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
