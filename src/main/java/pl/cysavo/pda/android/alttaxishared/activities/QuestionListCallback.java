/*
 * Starts the cancel-rent flow for one rent. When the question list arrives, it shows the
 * questionnaire titled cancel_rent_question and passes the chosen question to QuestionCallback,
 * which reads activity and rentData from here.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

class QuestionListCallback implements ResultCallback2<ObjStateQuestionList> {
    final MainActivity activity;
    final RentData rentData;

    QuestionListCallback(MainActivity activity, RentData rentData) {
        this.activity = activity;
        this.rentData = rentData;
    }

    @Override
    public void onSuccess(ObjStateQuestionList result) {
        activity.showQuestionnaireDialog(StringIds.cancel_rent_question, result, new QuestionCallback(this));
    }
}
