/*
 * Builds a problem report from an ObjStateData snapshot plus an object id and coordinates.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.reflect.FieldCopier;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class ReportProblemParams extends ObjStateData {
    public Integer ObjId;
    public Integer Latitude;
    public Integer Longitude;

    public ReportProblemParams(Integer objId, Integer latitude, Integer longitude, ObjStateData objStateData) {
        // Copies the inherited state first. The three own fields are set afterwards, so their
        // argument values win over anything the copy wrote.
        FieldCopier.copyFields(objStateData, this, ObjStateData.class);

        Latitude = latitude;
        Longitude = longitude;
        ObjId = objId;
    }

}
