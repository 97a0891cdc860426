package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Body of setting an option of an object.
 */
public class ObjOptionData {
    public int ObjId;
    public boolean Value;
    public String Option;

    public ObjOptionData(int objId, boolean value, String option) {
        ObjId = objId;
        Value = value;
        Option = option;
    }
}
