/*
 * Final step of the problem report when the question needs no photo or comment: reports a problem
 * on the object held two owners up in ClientQuestionListCallback, together with the collected
 * state.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

class ClientObjStateCallback implements ResultCallback2<ObjStateData> {
    final ClientQuestionCallback owner;

    ClientObjStateCallback(ClientQuestionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateData result) {
        owner.owner.activity.reportProblem(owner.owner.obj, result);
    }
}
