/*
 * Exceed rule with event type '2' whose upper threshold is the object's high acceleration limit as
 * an absolute value. The constructor taking object data also sets generation mask 0x4, while the
 * one taking a stored event leaves the record as the base class builds it.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.ObjLimitData;

public class AccelerationRuleData extends ExceedRuleData {

    public AccelerationRuleData(ClientObjData objData, String message, ClientRuleAction action) {
        super(objData, message, action);
        dbEventData.EventGenerationModeMask = 0x4;
    }

    @Override
    protected char getEventType() {
        return '2';
    }

    @Override
    protected double getHighLimit(ClientObjData objData) {
        // Used when objData has no limit data; a stored limit of -0.4 becomes 0.4 through
        // Math.abs.
        double result = 0.3;

        ObjLimitData objLimitData = objData.ObjLimitData;
        if (objLimitData != null) {
            final double c = objLimitData.HighAccelarationLimit;
            result = Math.abs(c);
        }

        return result;
    }

    public AccelerationRuleData(DbEventData dbEventData) {
        super(dbEventData);
    }
}
