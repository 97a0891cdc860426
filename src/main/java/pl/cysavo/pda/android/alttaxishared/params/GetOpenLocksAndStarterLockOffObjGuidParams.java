/*
 * Request body carrying only the ObjId, set by its single constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetOpenLocksAndStarterLockOffObjGuidParams {
    public int ObjId;

    public GetOpenLocksAndStarterLockOffObjGuidParams(int objId) {
        ObjId = objId;
    }
}
