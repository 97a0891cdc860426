/*
 * Request body holding just one int field, ObjId, filled in by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetOpenObjGuidParams {
    public int ObjId;

    public GetOpenObjGuidParams(int objId) {
        ObjId = objId;
    }
}
