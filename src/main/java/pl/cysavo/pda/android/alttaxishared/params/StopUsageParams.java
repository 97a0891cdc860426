/*
 * Carries the data needed to end a usage on top of copied object state, and can round-trip itself
 * through a text form. serialize writes the object with Java serialization and Base64-encodes the
 * bytes; deserialize decodes those bytes and reads the object back. Both print the exception and
 * return null on any failure.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class StopUsageParams extends ObjStateData {

    public int ShipmentId;
	public String PointRfidCode;
	public Boolean FinishUnconditionally;
    public Boolean SetObjActive;

    public StopUsageParams(int shipmentId, ObjStateData objStateData, String pointRfidCode, boolean finishUnconditionally, Boolean setObjActive) {
        super();

        ShipmentId = shipmentId;
		PointRfidCode = pointRfidCode;
        // finishUnconditionally is a primitive, so FinishUnconditionally is never null from this
        // constructor, while SetObjActive may be.
        FinishUnconditionally = finishUnconditionally;
        SetObjActive = setObjActive;
        if(objStateData != null)
            FieldCopier.copyFields(
                objStateData,
                this,
                ObjStateData.class
            );
    }

    public static StopUsageParams deserialize(String composedStr) {
        try {
            byte[] data = Base64.decode(composedStr, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(data));
            Object o  = ois.readObject();
            ois.close();
            // A string holding some other serialized type fails this cast, which is caught and
            // yields null.
            return (StopUsageParams)o;
        } catch (Exception e) {
            System.out.println (e);
            return null;
        }
    }

    public static String serialize(StopUsageParams stopUsageParams) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(stopUsageParams);
            // Closing before toByteArray flushes the stream's buffered data into baos.
            oos.close();
            // Base64.DEFAULT inserts line breaks. deserialize decodes with the same flag, so
            // strings from here read back there.
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            System.out.println (e);
            return null;
        }
    }
}
