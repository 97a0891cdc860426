package pl.garbevio.m.comboclientmobile.model;

/**
 * The objects part of GetMyDataChangeParams: also names the sharing types asked for.
 */
public class GetMyDataChangeParamsObjItem extends GetMyDataChangeParamsItem {
    public int ObjSharingTypeMask;
}
