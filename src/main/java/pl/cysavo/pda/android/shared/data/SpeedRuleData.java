/*
 * Speed rule with event type 'S' and relation 'M', which RuleData.isSpeed and the bold icon text
 * use to tell it from speeding rules of the same type. The speed value lives in EventSpeed through
 * getSpeed and setSpeed; new rules also set generation mode mask 4, and getHighLimit always
 * returns 0.
 */
package pl.cysavo.pda.android.shared.data;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

public class SpeedRuleData extends ExceedRuleData {

  public SpeedRuleData(DbEventData dbEventData) {
    super(dbEventData);
  }

  public SpeedRuleData(final ClientObjData data, String name,
      ClientRuleAction action, int speed) {
    super(data, name, action);
    this.dbEventData.EventSpeedRelation = 'M';

    dbEventData.EventGenerationModeMask = 4;

    setSpeed(speed);
  }


  @Override
  protected char getEventType() {
    return 'S';
  }

  @Override
  protected double getHighLimit(ClientObjData objData) {
    return 0;
  }

  public int getSpeed() {
    return this.dbEventData.EventSpeed;
  }

  public void setSpeed(int speed) {
    this.dbEventData.EventSpeed = speed;
  }
}
