/*
 * Starts the problem-report flow for one object. When the question list arrives, it shows the
 * questionnaire titled report_problem_title and passes the chosen question to
 * ClientQuestionCallback, which reads activity and obj from here.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;

import callbacks.ResultCallback2;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

class ClientQuestionListCallback implements ResultCallback2<ObjStateQuestionList> {
    final MainActivity activity;
    final ClientObjData obj;

    ClientQuestionListCallback(MainActivity activity, ClientObjData obj) {
        this.activity = activity;
        this.obj = obj;
    }

    @Override
    public void onSuccess(ObjStateQuestionList result) {
        activity.showQuestionnaireDialog(StringIds.report_problem_title, result, new ClientQuestionCallback(this));
    }
}
