/*
 * Rotation-limit rule on top of ExceedRuleData: it reports event type 'R', and a newly built rule
 * sets generation mode mask 4 and starts its threshold in EventSpeed at the object's
 * HighRotaValue, the same value getHighLimit returns.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

public class RotaRuleData extends ExceedRuleData {

  public RotaRuleData(DbEventData dbEventData) {
    super(dbEventData);
  }

  public RotaRuleData(final ClientObjData objData, String name,
      ClientRuleAction action) {
    super(objData, name, action);

    dbEventData.EventGenerationModeMask = 4;
    dbEventData.EventSpeed = objData.HighRotaValue;
  }

  @Override
  protected char getEventType() {
    return 'R';
  }

  @Override
  protected double getHighLimit(ClientObjData objData) {
    return objData.HighRotaValue;
  }

}
