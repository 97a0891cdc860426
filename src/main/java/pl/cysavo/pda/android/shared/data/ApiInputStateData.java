/*
 * Adds a record id and two extra flags to the Bluetooth input state, and folds them into equality
 * and hashing on top of the base comparison. It also renders the full flag set as compact
 * semicolon-separated text, followed by a hex dump of the raw bytes.
 */
package pl.cysavo.pda.android.shared.data;

import app.codec.AesCrypto;

import java.util.Objects;

public class ApiInputStateData extends BTInputStateData {
  public long RecId;

  public boolean IsLowFuel;

  public boolean IsChargerNotPluggedInButRequired;

  public ApiInputStateData() {
    super();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ApiInputStateData)) return false;
    // The base check compares the ids and every base flag but not GpsTime or SourceBytes, so those
    // two fields don't affect equality here either.
    if (!super.equals(o)) return false;
    ApiInputStateData that = (ApiInputStateData) o;
    return RecId == that.RecId &&
            IsLowFuel == that.IsLowFuel &&
            IsChargerNotPluggedInButRequired == that.IsChargerNotPluggedInButRequired;
  }

  @Override
  public int hashCode() {
    // Combines the base hash with the three added fields, so objects that are equal under equals
    // also hash equally.
    return Objects.hash(super.hashCode(), RecId, IsLowFuel, IsChargerNotPluggedInButRequired);
  }

  @Override
  public String toShortString() {
    // Each flag is written as its code, a colon, 1 or 0 and a semicolon, for example DC:1;WC:0;.
    // ILF comes after KP and ICN after RC, so the codes do not appear in the same order as in the
    // base string.
    String res = "";
    res = res + "DC:" + (DoorsClosed ? "1" : "0") + ";";
    res = res + "WC:" + (WindowsClosed ? "1" : "0") + ";";
    res = res + "EO:" + (EngineOff ? "1" : "0") + ";";
    res = res + "IO:" + (IgnitionOff ? "1" : "0") + ";";
    res = res + "AI:" + (AccessoryIgnition ? "1" : "0") + ";";
    res = res + "SL:" + (StarterLock ? "1" : "0") + ";";
    res = res + "LO:" + (LocksOpen ? "1" : "0") + ";";
    res = res + "HL:" + (HazardLights ? "1" : "0") + ";";
    res = res + "DB:" + (DippedBeam ? "1" : "0") + ";";
    res = res + "PB:" + (ParkingBrake ? "1" : "0") + ";";
    res = res + "EH:" + (EngineHoodOpen ? "1" : "0") + ";";
    res = res + "AG:" + (AutoGearboxStateP ? "1" : "0") + ";";
    res = res + "KP:" + (KeyProtected ? "1" : "0") + ";";
    res = res + "ILF:" + (IsLowFuel ? "1" : "0") + ";";
    res = res + "RC:" + (IsRemoteControlActive ? "1" : "0") + ";";
    res = res + "ICN:" + (IsChargerNotPluggedInButRequired ? "1" : "0") + ";";
    res += "BIN:" + AesCrypto.toHex(SourceBytes);
    return res;
  }
}
