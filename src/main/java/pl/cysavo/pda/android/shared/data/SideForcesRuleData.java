/*
 * Side-force rule on ExceedRuleData reporting event type '4', with new rules setting generation
 * mode mask 4. Its high limit is the magnitude of the object's HighSideForceLimit, so -0.8 gives
 * 0.8, and 0.5 when the object carries no limit data.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.ObjLimitData;

public class SideForcesRuleData extends ExceedRuleData {

  public SideForcesRuleData(DbEventData dbEventData) {
    super(dbEventData);
  }

  public SideForcesRuleData(final ClientObjData objData, String name,
      ClientRuleAction action) {
    super(objData, name, action);

    dbEventData.EventGenerationModeMask = 4;
  }

  @Override
  protected char getEventType() {
    return '4';
  }

  @Override
  protected double getHighLimit(ClientObjData objData) {
    ObjLimitData objLimitData = objData.ObjLimitData;
    return objLimitData != null ? Math
        .abs(objLimitData.HighSideForceLimit) : 0.5;
  }

}
