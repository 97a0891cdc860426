/*
 * Request body carrying only the ObjId of the object concerned.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetCloseObjGuidParams {
    public int ObjId;

    public GetCloseObjGuidParams(int objId) {
        ObjId = objId;
    }
}
