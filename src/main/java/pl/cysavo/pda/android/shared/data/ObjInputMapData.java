/*
 * Per-object input configuration: each named input pairs an Integer with an ObjInputMapElement
 * expression tree, and the whole object converts to and from bytes with standard Java
 * serialization. DeviceInput lists the numeric input codes, from 0x00 for EB_0 up to 0x19 for
 * CB_15, then 0x1A and 0x1B for CONST_TRUE and CONST_FALSE. ObjInputMapElement compares its Id
 * against these codes.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjInputMapData
  implements Serializable
{
  public int ObjId;

  public Integer EngineHoodOpen;
  public ObjInputMapElement EngineHoodOpenElement;

  public Integer DoorsOpen;
  public ObjInputMapElement DoorsOpenElement;

  public Integer DippedBeam;
  public ObjInputMapElement DippedBeamElement;

  public Integer ParkingBrake;
  public ObjInputMapElement ParkingBrakeElement;

  public Integer LocksOpen;
  public ObjInputMapElement LocksOpenElement;

  public Integer AutoGearBoxStateP;
  public ObjInputMapElement AutoGearBoxStatePElement;

  public Integer WindowsOpen;
  public ObjInputMapElement WindowsOpenElement;

  public Integer HazardLights;
  public ObjInputMapElement HazardLightsElement;

  public Integer AccessoryIgnition;
  public ObjInputMapElement AccessoryIgnitionElement;

  /**
   * The codes are contiguous from zero, and besides the two constants a code is used directly as
   * an index into the value list in ObjInputMapElement.
   */
  public static enum DeviceInput
  {
    EB_0(0x00),
    EB_1(0x01),
    EB_2(0x02),
    EB_3(0x03),
    EB_4(0x04),
    EB_5(0x05),
    EB_6(0x06),
    EB_7(0x07),
    EB_8(0x08),
    EB_9(0x09),

    CB_0(0x0A),
    CB_1(0x0B),
    CB_2(0x0C),
    CB_3(0x0D),
    CB_4(0x0E),
    CB_5(0x0F),
    CB_6(0x10),
    CB_7(0x11),
    CB_8(0x12),
    CB_9(0x13),
    CB_10(0x14),
    CB_11(0x15),
    CB_12(0x16),
    CB_13(0x17),
    CB_14(0x18),
    CB_15(0x19),

    CONST_TRUE(0x1A),
    CONST_FALSE(0x1B);

    private final int _value;

    private DeviceInput(int value)
    {
      _value = value;
    }

    public int getValue()
    {
      return _value;
    }
  }

  /**
   * Returns null on any read failure, including bytes that hold some other class
   * (ClassCastException is caught too); the stream is closed in the inner finally before data is
   * returned.
   */
  public static ObjInputMapData fromBytes(byte[] bytes)
  {
    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    ObjectInput in = null;
    ObjInputMapData data;

    try
    {
      try
      {
        in = new ObjectInputStream(bis);
        data = (ObjInputMapData) in.readObject();
      }
      finally
      {
        if (in != null)
          in.close();
      }

      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Flushes before toByteArray so buffered object data reaches the byte array. It returns null if
   * writing fails, and also if closing the byte stream fails.
   */
  public byte[] toBytes()
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] bytes;

    try
    {
      ObjectOutput out = new ObjectOutputStream(bos);
      out.writeObject(this);
      out.flush();
      bytes = bos.toByteArray();
    }
    catch (Exception e)
    {
      bytes = null;
      e.printStackTrace();
    }
    finally
    {
      try
      {
        bos.close();
      }
      catch (Exception e)
      {
        bytes = null;
        e.printStackTrace();
      }
    }

    return bytes;
  }
}
