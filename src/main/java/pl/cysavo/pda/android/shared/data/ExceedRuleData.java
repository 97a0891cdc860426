package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

/**
 * A rule on an exceed (speed, force, rota) of one object: getEventType gives the event type of
 * the rule and getHighLimit the object's high limit, stored in EventDist.
 */
public abstract class ExceedRuleData extends RuleData {
    public ExceedRuleData(DbEventData dbEventData) {
        super(dbEventData);
    }

    public ExceedRuleData(ClientObjData objData, String name, ClientRuleAction action) {
        super(objData.ObjId, name, action);
        dbEventData.EventType = getEventType();
        dbEventData.EventDist = getHighLimit(objData);
    }

    protected abstract char getEventType();

    protected abstract double getHighLimit(ClientObjData objData);
}
