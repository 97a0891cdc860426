/*
 * Exceed rule with event type '5' whose upper threshold is the object's high bumps limit as an
 * absolute value. The constructor taking object data sets generation mask 0x4, while the one
 * taking a stored event leaves the record unchanged.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.ObjLimitData;

public class BumpsRuleData extends ExceedRuleData {

    public BumpsRuleData(ClientObjData objData, String message, ClientRuleAction action) {
        super(objData, message, action);
        dbEventData.EventGenerationModeMask = 0x4;
    }

    @Override
    protected char getEventType() {
        return '5';
    }

    @Override
    protected double getHighLimit(ClientObjData objData) {
        // Used when objData has no limit data; a stored limit of -0.7 becomes 0.7 through
        // Math.abs.
        double result = 0.5;

        ObjLimitData objLimitData = objData.ObjLimitData;
        if (objLimitData != null) {
            final double c = objLimitData.HighBumpsLimit;
            result = Math.abs(c);
        }

        return result;
    }

    public BumpsRuleData(DbEventData dbEventData) {
        super(dbEventData);
    }
}
