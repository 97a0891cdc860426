/*
 * Request body with an object id, an ordinal number, a guid, a mode, a show-message flag and a
 * culture string, all set in one constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

/**
 * Body of /rent/getQuestionnaire; Mode holds an ObjStateQuestion.QuestionnaireModes value.
 */
public class GetQuestionnaireParams {
    public int ObjId;
    public int OrdinalNumber;
    public String Guid;
    public int Mode;
    public boolean CanShowMessage;
    public String Culture;

    public GetQuestionnaireParams(int objId, int ordinalNumber, String guid, int mode, boolean canShowMessage, String culture) {
        ObjId = objId;
        OrdinalNumber = ordinalNumber;
        Guid = guid;
        Mode = mode;
        CanShowMessage = canShowMessage;
        Culture = culture;
    }

    /**
     * Reads mode.value and delegates to the int constructor, so both forms give the same fields; a
     * null mode throws NullPointerException.
     */
    public GetQuestionnaireParams(int objId, int ordinalNumber, String guid, ObjStateQuestion.QuestionnaireModes mode, boolean canShowMessage, String culture) {
        this(objId, ordinalNumber, guid, mode.value, canShowMessage, culture);
    }
}
