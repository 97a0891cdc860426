/*
 * Vehicle condition questionnaire. It shows the vehicle's name or names, one QuestionView per
 * question and a known damages card. Saved answers reach the questions in three ways:
 * setObjStateData applies them to existing question views, bindObjData creates the views seeded
 * from the stored stateData, and setConditionState holds states that arrive before their question
 * exists until bindObjData runs. Each question reports edits through onConditionStateChanged,
 * which revalidates every question and tells the Listener. setListener has to come before
 * bindObjData, because the listener is handed to question views only when they are created.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;

import logging.LoggerProvider;

import org.slf4j.Logger;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ObjStateView extends FrameLayout implements QuestionView.ConditionStateListener {

    /**
     * Extends QuestionListener so that the same object can be passed to each QuestionView as well
     * as receive validation changes.
     */
    public interface Listener extends QuestionView.QuestionListener {
        void onValidationChanged(boolean valid);
    }

    protected Logger logger = LoggerProvider.getInstance().getLogger();
    private TextView nameView;
    private TextView nameExtendedView;
    private LinearLayout questionsLayout;
    /**
     * It starts empty rather than null, so bindObjData before setObjStateData simply finds no
     * saved answers.
     */
    private ObjStateData stateData = new ObjStateData();
    private Listener listener;

    private ClientObjDataExtended objData;

    // condition states received before the matching question views exist
    private ArrayList<ConditionState> _pendingStates = new ArrayList<>();
    private MaterialCardView damagesCard;
    private KnownDamagesView knownDamagesView;
    private Context context;
    /**
     * Separators are on by default; setSeparatorsVisibleIfAny changes both existing rows and rows
     * created later.
     */
    private boolean _separatorsVisible = true;

    public ObjStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_obj_state, (ViewGroup) null);
        nameView = (TextView) layout.findViewById(ViewIds.obj_name_text);
        nameExtendedView = (TextView) layout.findViewById(ViewIds.obj_name_extended_text);
        damagesCard = (MaterialCardView) layout.findViewById(ViewIds.obj_state_card);
        questionsLayout = (LinearLayout) layout.findViewById(ViewIds.questions_layout);
        knownDamagesView = (KnownDamagesView) layout.findViewById(ViewIds.known_damages_view);
        addView(layout);
    }

    private void addQuestionViews(ObjStateData data, ArrayList<ObjStateQuestion> questions) {
        // The separator test compares each question by identity with the last one, so with three
        // questions only the first two get a separator.
        for (ObjStateQuestion question : questions) {
            QuestionView questionView = new QuestionView(getContext());
            questionView.setQuestionListener(listener);
            questionView.setConditionStateListener(this);
            questionView.setSeparatorVisible(_separatorsVisible && question != questions.get(questions.size() - 1));
            questionsLayout.addView(questionView);
            // Each view is added before it is bound, and it is seeded with the saved state for its
            // question type, or null when there is no saved data.
            questionView.bind(question, data != null ? data.getConditionState(question.Type) : null);
        }
    }

    public boolean validate(boolean scroll, boolean required) {
        boolean valid = true;
        for(int i = 0; i < questionsLayout.getChildCount(); i++) {
            // &= does not short-circuit, so every question runs its validation even after an
            // earlier one has failed.
            valid &= ((QuestionView) questionsLayout.getChildAt(i)).validate(scroll, required);
        }
        return valid;
    }

    private void applyStateData(ObjStateData data) {
        // With no question views yet nothing happens here; the same data is still stored in
        // stateData and used by bindObjData.
        if(data != null && data.ConditionStates != null && questionsLayout != null && questionsLayout.getChildCount() > 0) {
            for(Integer key : data.ConditionStates.keySet()) {
                // Assumes that every key in ConditionStates has a matching question view.
                findQuestionView(key).setConditionState(data.ConditionStates.get(key));
            }
        }
    }

    /**
     * Linear search that returns the first child with the given type, or null when no child has
     * it.
     */
    private QuestionView findQuestionView(int type) {
        for(int i = 0; i < questionsLayout.getChildCount(); i++) {
            QuestionView view = (QuestionView) questionsLayout.getChildAt(i);
            if(view.getType() == type) {
                return view;
            }
        }
        return null;
    }

    public ObjStateData getCurrentObjStateData() {
        ObjStateData objStateData = new ObjStateData();
        objStateData.ConditionStates = new HashMap<>();
        for(int i = 0; i < questionsLayout.getChildCount(); i++) {
            QuestionView view = (QuestionView) questionsLayout.getChildAt(i);
            // Answers are keyed by question type, so for two views with the same type the later
            // one wins.
            objStateData.ConditionStates.put(view.getType(), view.getConditionState());
        }
        return objStateData;
    }

    public void bindObjData(ClientObjDataExtended objData, ClientObjDataExtended baseItem, ArrayList<ObjStateQuestion> questions) {
        this.objData = objData;
        // With a base item, the vehicle's name goes on the main line and the base item's name on
        // the extended line; for a non-vehicle object the two are swapped. objData has to be
        // non-null on this branch.
        if(baseItem != null) {
            nameView.setText(objData.isVehicle() ? objData.ObjName : baseItem.ObjName);
            nameExtendedView.setText(objData.isVehicle() ? baseItem.ObjName : objData.ObjName);
        } else {
            nameView.setText(objData != null ? objData.ObjName : null);
            nameView.setVisibility(!TextUtils.isEmpty(nameView.getText()) ? View.VISIBLE : View.GONE);
            nameExtendedView.setVisibility(View.GONE);
        }
        addQuestionViews(stateData, questions);

        // A copy is iterated because setConditionState adds states back to _pendingStates when
        // their view is still missing; the clear that follows means such states are discarded.
        for(ConditionState conditionState : new ArrayList<>(_pendingStates)) {
            setConditionState(conditionState);
        }
        _pendingStates.clear();
    }

    public void setConditionState(ConditionState conditionState) {
        // A state whose question view already exists is applied at once; otherwise it waits for
        // bindObjData.
        if(findQuestionView(conditionState.AnswerType) != null) {
            findQuestionView(conditionState.AnswerType).setConditionState(conditionState);
        } else {
            _pendingStates.add(conditionState);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        logger.info("setQuestionListener: " + (listener != null ? listener.toString() : null));
    }

    public void setObjStateData(ObjStateData data) {
        this.stateData = data;
        applyStateData(data);
    }

    public void setSeparatorsVisibleIfAny(boolean visible) {
        _separatorsVisible = visible;
        if(questionsLayout != null) {
            // The loop stops before the last child, which keeps the last question without a
            // separator, as in addQuestionViews; with no children it does nothing.
            for (int i = 0; i < questionsLayout.getChildCount() - 1; i++) {
                QuestionView view = (QuestionView) questionsLayout.getChildAt(i);
                view.setSeparatorVisible(visible);
            }
        }
    }

    @Override
    public void onConditionStateChanged() {
        // Any single answer change revalidates every question, and the combined result goes to the
        // listener.
        boolean valid = validate(true, false);
        if(listener != null) {
            logger.info("ObjStateView: validation state changed - " + valid + ", listener - " + listener);
            listener.onValidationChanged(valid);
        } else {
            // With no listener, the validation result is only logged.
            logger.error("ObjStateView: validation state changed but there was no registered listener!");
        }
    }

    public void resetCardLayout() {
        // The card's parent must be a LinearLayout for this cast to hold; removing the margins and
        // the corner radius makes the card sit flush.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) damagesCard.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        damagesCard.setLayoutParams(layoutParams);
        damagesCard.setRadius(0);
    }

    public void setKnownDamages(KnownDamageList damages) {
        // Delegates to the nested KnownDamagesView, which decides whether the card is visible.
        knownDamagesView.setKnownDamages(damages);
    }
}
