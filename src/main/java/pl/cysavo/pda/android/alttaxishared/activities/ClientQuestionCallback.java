/*
 * Handles the question picked in the problem-report questionnaire. A question that supports a
 * photo or a comment opens DescribeActivity with request code 704 and the object as extras;
 * ActivityResultHandler later routes that result to ObjStateCallback. Any other question goes
 * straight to collectConditionState and then to ClientObjStateCallback.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

class ClientQuestionCallback implements ResultCallback2<ObjStateQuestion> {
    final ClientQuestionListCallback owner;

    ClientQuestionCallback(ClientQuestionListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateQuestion result) {
        if (result.SupportsPhoto || result.SupportsComment) {
            DescribeActivity.DescribeRequest request = new DescribeActivity.DescribeRequest(new ConditionState(result.Type), result);
            request.extras = owner.obj;

            // Reads activity.selectedObj.ObjName, so selectedObj must be non-null when a question
            // with photo or comment support is chosen.
            DescribeActivity.start(owner.activity, 704, result.FirstLine,
                    owner.activity.selectedObj.ObjName, owner.activity.getString(StringIds.add_photo_dialog_title), request);

        } else {
            owner.activity.collectConditionState(result, null, new ClientObjStateCallback(this));
        }
    }
}
