/*
 * Speeding rule sharing event type 'S' with speed rules but marked by relation 'X', which
 * RuleData.isSpeeding checks. The speeding value is kept in EventSpeed, the same field speed rules
 * use, through getSpeeding and setSpeeding. New rules also set idle-period record mode 1 and
 * generation mode mask 4, and getHighLimit always returns 10.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.NavServerType;

public class SpeedingRuleData extends ExceedRuleData {

  public SpeedingRuleData(DbEventData dbEventData) {
    super(dbEventData);
  }

  /**
   * Creates a speeding rule that uses the OpenStreet navigation server.
   */
  public SpeedingRuleData(final ClientObjData objData, String name,
      ClientRuleAction action, int speeding) {
    super(objData, name, action);

    // Relation 'X' is what separates this rule from a speed rule, since both report type 'S'.
    this.dbEventData.EventSpeedRelation = 'X';
    this.dbEventData.EventIdlePeriodEventRecMode = 1;

    dbEventData.EventGenerationModeMask = 4;
    dbEventData.EventNavServerType = NavServerType.OpenStreet.getValue();

    setSpeeding(speeding);
  }

  @Override
  protected char getEventType() {
    return 'S';
  }

  @Override
  protected double getHighLimit(ClientObjData objData) {
    return 10;
  }

  public int getSpeeding() {
    return this.dbEventData.EventSpeed;
  }

  public void setSpeeding(int speeding) {
    this.dbEventData.EventSpeed = speeding;
  }
}
