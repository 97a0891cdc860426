/*
 * List of shipment items with an id lookup; duplicate ids are kept, so list order decides which
 * item is found.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Collection;

public class ShipmentItemList extends ArrayList<ShipmentItem> {
    public ShipmentItemList() {
        super();
    }

    public ShipmentItemList(Collection<? extends ShipmentItem> c) {
        super(c);
    }

    /**
     * The first item with the given ShipmentItemId, or null.
     */
    public ShipmentItem getShipmentItem(int shipmentItemId) {
        // Scans from index 0, one pass per call; an empty list returns null at once.
        for (ShipmentItem item : this)
            if (item.ShipmentItemId == shipmentItemId)
                return item;
        return null;
    }
}
