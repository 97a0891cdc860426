/*
 * Carries one media-data request as two arrays, the object ids and the media types.
 */
package pl.cysavo.pda.android.shared.data;

/**
 * Body of /client/getObjMediaData.
 */
public class ObjMediaDataParams {
    public Integer[] ObjIds;
    public long[] MediaTypes;
}
