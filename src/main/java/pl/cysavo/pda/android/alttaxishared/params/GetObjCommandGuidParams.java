/*
 * Request body pairing an object id with a Command string, both set by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetObjCommandGuidParams {
    public int ObjId;
    public String Command;

    public GetObjCommandGuidParams(int objId, String command) {
        ObjId = objId;
        Command = command;
    }
}
