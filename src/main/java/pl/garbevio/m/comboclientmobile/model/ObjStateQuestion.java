/*
 * Describes one question of an object-state questionnaire: its texts, its answer type, which
 * questionnaire flows it belongs to, whether a comment or photo may be added, and whether it is
 * checked by default or required. QuestionnaireModes and AnswerTypes map stored numbers to enum
 * constants and return null for unknown numbers. The copy constructor builds an instance from
 * another through FieldCopier. toString renders the object as JSON with Gson.
 */
package pl.garbevio.m.comboclientmobile.model;

import com.google.gson.Gson;

import java.io.Serializable;

import pl.cysavo.reflect.FieldCopier;

public class ObjStateQuestion implements Serializable {

    public enum QuestionnaireModes {
        Unspecified(0),
        StartUsage(1),
        StopUsage(2),
        StopStartUsage(3),
        Cancel(4),
        ReportProblem(5);

        public final int value;

        QuestionnaireModes(int intValue) {
            this.value = intValue;
        }

        /**
         * Linear search over the constants; a number with no matching mode gives null, so callers
         * must handle null.
         */
        public static QuestionnaireModes fromValue(int value) {
            for (QuestionnaireModes questionnaireMode : QuestionnaireModes.values())
                if (questionnaireMode.value == value)
                    return questionnaireMode;

            return null;
        }
    }

    public enum AnswerTypes {
        Bool((short) 0),
        FiveFaces((short) 1);

        public final short value;

        AnswerTypes(short intValue) {
            this.value = intValue;
        }

        /**
         * Same lookup for answer types; any value other than 0 or 1 gives null.
         */
        public static AnswerTypes fromValue(short value) {
            for (AnswerTypes answerTypes : AnswerTypes.values())
                if (answerTypes.value == value)
                    return answerTypes;

            return null;
        }
    }


    public int Type;
    public String FirstLine;
    public String SecondLine;
    public String ExtendedDescription;

    public boolean SupportsComment;
    public boolean SupportsPhoto;

    public int IndexId;
    public int GroupId;

    public boolean IsReservationCancelQuestionnaire;
    public boolean IsRentStartQuestionnaire;
    public boolean IsRentStopQuestionnaire;
    public boolean IsRentStopStartQuestionnaire;
    public boolean IsReportProblemQuestionnaire;


    public String Culture;
    /**
     * Defaults to the Bool code 0, so a question that never gets an explicit type is treated as
     * Bool.
     */
    public short AnswerType = AnswerTypes.Bool.value;
    public String AddDescriptionButtonText;
    public String EditDescriptionButtonText;
    public String AdditionalInfo;

    public boolean IsDescriptionCheckedExclusive; //exclude all others


    /**
     * toString includes this string in its JSON, so the output can be long when a photo is
     * attached.
     */
    public String PhotoBase64String;

    public boolean CheckedByDefault;
    public boolean RequiredToProceed;
    public boolean RequiredToResign;

    public ObjStateQuestion() {
    }

    public ObjStateQuestion(ObjStateQuestion stateQuestionClone) {
        FieldCopier.copyFields(stateQuestionClone, this, ObjStateQuestion.class);
    }

    @Override
    public String toString() {
        // Creates a new Gson on each call and serializes the instance's fields, including the
        // photo string.
        return new Gson().toJson(this);
    }
}
