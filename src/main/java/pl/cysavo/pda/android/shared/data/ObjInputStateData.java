/*
 * Input state of one object, with checks on whether the object may be closed or a rent finished.
 * Each check logs the state's short form first. Constructors build an instance from a
 * BTInputStateData or an ApiInputStateData through FieldCopier.copyFields.
 */
package pl.cysavo.pda.android.shared.data;

import base.BaseApplication;

import pl.cysavo.reflect.FieldCopier;

public class ObjInputStateData extends ApiInputStateData
{
  public ObjInputStateData()
  {}

  /**
   * Closing only needs the doors closed and the engine hood shut; every other input is ignored.
   */
  public boolean isValidForClose()
  {
    BaseApplication.getInstance().getLogger().info("isValidForClose: " + toShortString());
    return
        DoorsClosed == true &&
            EngineHoodOpen == false;
  }

  public boolean isValidForFinishRent(boolean parkingBrakeForced)
  {
    BaseApplication.getInstance().getLogger().info("isValidForFinishRent: " + toShortString());
    // Every listed condition must hold. The parking brake counts only when parkingBrakeForced is
    // true, and then ParkingBrake must be true.
    return
        IgnitionOff == true &&
            DoorsClosed == true &&
            WindowsClosed == true &&
            HazardLights == false &&
            EngineHoodOpen == false &&
            DippedBeam == false &&
            AutoGearboxStateP == true &&
            KeyProtected == true &&
            IsLowFuel == false &&
            (!parkingBrakeForced || (parkingBrakeForced && ParkingBrake == true)) &&
            IsChargerNotPluggedInButRequired == false;
  }

  public ObjInputStateData(BTInputStateData btInputStateData)
  {
    FieldCopier.copyFields(btInputStateData, this, BTInputStateData.class);
  }

  public ObjInputStateData(ApiInputStateData apiInputStateData)
  {
    FieldCopier.copyFields(apiInputStateData, this, ApiInputStateData.class);
  }
}
