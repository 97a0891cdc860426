package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.async.BaseDialogFragment;
import app.res.StringIds;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.views.ObjStateView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

/**
 * The object-state questionnaire as a dialog: one question view per question for the object. The
 * positive button reports only when every question validates; the answers are read back with
 * getObjStateData. A host activity that is an ObjStateView.Listener serves the photo questions.
 */
public class ObjStateFragment extends BaseDialogFragment {
    private ClientObjDataExtended obj;
    private ObjStateQuestionList questions;
    private ObjStateView objStateView;

    public static ObjStateFragment newInstance() {
        return new ObjStateFragment();
    }

    public void setObjAndQuestions(ClientObjDataExtended obj, ObjStateQuestionList questions) {
        this.obj = obj;
        this.questions = questions;
        if (objStateView != null)
            objStateView.bindObjData(obj, null, questions);
    }

    /**
     * Applies a state returned for one question (its photos and comment, from the description
     * screen); the state is kept until the question's view exists.
     */
    public void updateConditionState(ConditionState state, boolean validate) {
        if (objStateView == null)
            return;
        objStateView.setConditionState(state);
        if (validate)
            positiveButton.setEnabled(objStateView.validate(false, false));
    }

    public ObjStateData getObjStateData() {
        return objStateView != null ? objStateView.getCurrentObjStateData() : null;
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        objStateView = new ObjStateView(inflater.getContext(), null);
        if (getActivity() instanceof ObjStateView.Listener)
            objStateView.setListener((ObjStateView.Listener) getActivity());
        contentContainer.addView(objStateView);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        if (questions != null)
            objStateView.bindObjData(obj, null, questions);
    }

    @Override
    protected void onPositiveButtonClick() {
        if (objStateView.validate(true, true))
            notifyPositive();
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.dialogConfirm;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.objStateTitle);
    }
}
