/*
 * Completes the cancel-reservation flow for request code 703 after DescribeActivity returns. It
 * reads the rent data stored under EXTRAS_KEY in the owning handler's result intent and cancels
 * the reservation with the collected state.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

class RentStateCallback implements ResultCallback2<ObjStateData> {
    final ActivityResultHandler owner;

    RentStateCallback(ActivityResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateData result) {
        owner.activity.cancelReservationRequest((RentData) owner.resultIntent.getSerializableExtra("EXTRAS_KEY"), result);
    }
}
