/*
 * Carries the result of a record update: a change flag plus lists of the affected objects and of
 * the objects whose shipment items changed.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;

public class ComboDataRecChanges {
    public boolean anythingChanged;
    public ArrayList<ClientObjDataExtended> affectedObjs = new ArrayList<ClientObjDataExtended>();
    public ArrayList<ClientObjDataExtended> shipmentItemChangedObjs;

    public ComboDataRecChanges() {
        shipmentItemChangedObjs = new ArrayList<ClientObjDataExtended>();
    }

    /**
     * Stores the given lists by reference, replacing the default list. anythingChanged stays false
     * here.
     */
    public ComboDataRecChanges(ArrayList<ClientObjDataExtended> objsWithNewFastRecsLoaded,
                               ArrayList<ClientObjDataExtended> shipmentItemChangedObjs) {
        affectedObjs = objsWithNewFastRecsLoaded;
        this.shipmentItemChangedObjs = shipmentItemChangedObjs;
    }
}
