/*
 * Completes a problem report for request code 704 after DescribeActivity returns. It reads the
 * object stored under EXTRAS_KEY in the owning handler's result intent and reports the problem
 * with the collected state.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

class ObjStateCallback implements ResultCallback2<ObjStateData> {
    final ActivityResultHandler owner;

    ObjStateCallback(ActivityResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateData result) {
        owner.activity.reportProblem((ClientObjData) owner.resultIntent.getSerializableExtra("EXTRAS_KEY"), result);
    }
}
