/*
 * ObjReachedByParams subclass that adds nothing beyond an empty constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ObjReachedByBeaconParams extends ObjReachedByParams {

    public ObjReachedByBeaconParams() {
    }
}
