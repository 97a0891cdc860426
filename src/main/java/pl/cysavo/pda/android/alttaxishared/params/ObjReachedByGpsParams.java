/*
 * ObjReachedByParams subclass with no members of its own; only its class sets it apart from the
 * beacon variant.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ObjReachedByGpsParams extends ObjReachedByParams {

    public ObjReachedByGpsParams() {
    }
}
