/*
 * Request body holding only an object id, ObjId, set by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetStarterLockOffGuidParams {
    public int ObjId;

    public GetStarterLockOffGuidParams(int objId) {
        ObjId = objId;
    }
}
