/*
 * Snapshot of a vehicle's input flags, such as doors, windows, engine, ignition, locks, lights and
 * brake, together with ids, a GPS time and the raw bytes the flags came from. Equality and hashing
 * use the two ids and all fourteen flags but ignore GpsTime and SourceBytes. As a result, two
 * readings with the same flags at different times compare equal. toShortString gives a compact
 * line for logging.
 */
package pl.cysavo.pda.android.shared.data;

import app.codec.AesCrypto;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;

public class BTInputStateData implements Serializable {

  public int ObjId;
  public int ShipmentId;
  public DateTime GpsTime;
  public boolean DoorsClosed;
  public boolean WindowsClosed;
  public boolean EngineOff;
  public boolean IgnitionOff;
  public boolean AccessoryIgnition;
  public boolean StarterLock;
  public boolean LocksOpen;
  public boolean HazardLights;
  public boolean DippedBeam;
  public boolean ParkingBrake;
  public boolean EngineHoodOpen;
  public boolean AutoGearboxStateP;
  public boolean KeyProtected;
  public boolean IsRemoteControlActive;

  /**
   * Printed as hex in toShortString and left out of equals and hashCode.
   */
  public byte[] SourceBytes;

  public BTInputStateData() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Accepts any subclass instance as well, comparing only the fields declared here.
    if (!(o instanceof BTInputStateData)) return false;
    BTInputStateData that = (BTInputStateData) o;
    return ObjId == that.ObjId &&
            ShipmentId == that.ShipmentId &&
            DoorsClosed == that.DoorsClosed &&
            WindowsClosed == that.WindowsClosed &&
            EngineOff == that.EngineOff &&
            IgnitionOff == that.IgnitionOff &&
            StarterLock == that.StarterLock &&
            LocksOpen == that.LocksOpen &&
            AccessoryIgnition == that.AccessoryIgnition &&
            HazardLights == that.HazardLights &&
            DippedBeam == that.DippedBeam &&
            ParkingBrake == that.ParkingBrake &&
            EngineHoodOpen == that.EngineHoodOpen &&
            AutoGearboxStateP == that.AutoGearboxStateP &&
            KeyProtected == that.KeyProtected &&
            IsRemoteControlActive == that.IsRemoteControlActive;
  }

  /**
   * Hashes exactly the fields that equals compares, which keeps the two methods consistent.
   */
  @Override
  public int hashCode() {
    return Objects.hash(ObjId, ShipmentId, DoorsClosed, WindowsClosed, EngineOff, IgnitionOff, StarterLock, LocksOpen, AccessoryIgnition, HazardLights, DippedBeam, ParkingBrake, EngineHoodOpen, AutoGearboxStateP, KeyProtected, IsRemoteControlActive);
  }

  /**
   * Writes the fourteen flags in a fixed order as code:1 or code:0, each followed by a semicolon,
   * then BIN: and the hex of SourceBytes. For example, with only the doors closed the output
   * starts DC:1;WC:0;EO:0; and ends RC:0;BIN: followed by the hex.
   */
  public String toShortString() {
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
    res = res + "RC:" + (IsRemoteControlActive ? "1" : "0") + ";";
    res += "BIN:" + AesCrypto.toHex(SourceBytes);
    return res;
  }
}
