/*
 * Last step of the cancel-reservation questionnaire when the question needs no photo or comment:
 * cancels the reservation with the rent data held two owners up in QuestionListCallback, plus the
 * collected state.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

class ObjStateResultCallback implements ResultCallback2<ObjStateData> {
    final QuestionCallback owner;

    ObjStateResultCallback(QuestionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateData result) {
        owner.owner.activity.cancelReservationRequest(owner.owner.rentData, result);
    }
}
