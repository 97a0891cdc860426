/*
 * Serializable answer state for one checked condition. It holds the checked flag, comment, photo
 * references and paths, the answer type and an optional result. It also records how a found
 * problem is handled and the problem type and vehicle element it was classified as. The copy
 * constructor duplicates another state through FieldCopier.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

import pl.cysavo.reflect.FieldCopier;

public class ConditionState implements Serializable {

    public boolean Checked;

    public String Comment;
    public ArrayList<String> Photos;
    public ArrayList<String> PhotoPaths;
    public int AnswerType;
    /**
     * Boxed, so null can mean that no result was recorded, unlike the zero default of a plain int.
     */
    public Integer Result;

    public boolean ProblemDoesNotExist;
    public boolean RedirectProblemToFleetManager;
    public ServiceProblem.ServiceProblemType ProblemType;

    public KnownDamage.VehicleElementTypes VehicleElementType;

    /**
     * Sets only the answer type; every other field keeps its default (false, null).
     */
    public ConditionState(int answerType) {

        AnswerType = answerType;
    }

    /**
     * Fields declared by ConditionState are copied from the given state by FieldCopier; what it
     * does with the list fields is up to FieldCopier.
     */
    public ConditionState(ConditionState conditionState) {

        FieldCopier.copyFields(conditionState, this, ConditionState.class);
    }

    public ConditionState() {

    }

    @Override
    public String toString() {
        return "ConditionState{" +
                "Checked=" + Checked +
                ", Comment='" + Comment + '\'' +
                ", Photos=" + Photos +
                ", PhotoPaths=" + PhotoPaths +
                ", AnswerType=" + AnswerType +
                ", Result=" + Result +
                ", ProblemDoesNotExist=" + ProblemDoesNotExist +
                ", RedirectProblemToFleetManager=" + RedirectProblemToFleetManager +
                ", ProblemType=" + ProblemType +
                ", VehicleElementType=" + VehicleElementType +
                '}';
    }
}
