/*
 * Holds a list of questions and looks one up by action type. The lookup compares each question's
 * Type with ShipmentActionTypes.getValue() and returns the first match or null; containsType is
 * true when that lookup returns non-null.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class ObjStateQuestionList extends ArrayList<ObjStateQuestion> {

    public ObjStateQuestion get(ShipmentActionTypes shipmentActionType) {
        for (ObjStateQuestion question : this)
            if (question.Type == shipmentActionType.getValue())
                return question;

        return null;
    }

    public boolean containsType(ShipmentActionTypes shipmentActionType) {
        return get(shipmentActionType) == null ? false : true;
    }
}
