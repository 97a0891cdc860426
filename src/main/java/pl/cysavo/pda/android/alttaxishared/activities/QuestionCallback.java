/*
 * Handles the question picked in the cancel-rent questionnaire. A question that supports a photo
 * or a comment opens DescribeActivity with request code 703 and the rent data as extras;
 * ActivityResultHandler later routes that result to RentStateCallback. Any other question goes to
 * collectConditionState and then to ObjStateResultCallback.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

class QuestionCallback implements ResultCallback2<ObjStateQuestion> {
    final QuestionListCallback owner;

    QuestionCallback(QuestionListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ObjStateQuestion result) {
        if (result.SupportsPhoto || result.SupportsComment) {
            DescribeActivity.DescribeRequest request = new DescribeActivity.DescribeRequest(new ConditionState(result.Type), result);
            request.extras = owner.rentData;

            // Reads activity.selectedObj.ObjName, so selectedObj must be non-null when a question
            // with photo or comment support is chosen.
            DescribeActivity.start(owner.activity, 703, result.FirstLine,
                    owner.activity.selectedObj.ObjName, owner.activity.getString(StringIds.add_photo_dialog_title), request);

        } else {
            owner.activity.collectConditionState(result, null, new ObjStateResultCallback(this));
        }
    }
}
