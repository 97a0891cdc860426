/*
 * Lists API input states and finds the first entry for a given shipment id.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import java.util.List;

public class ApiInputStateDataList extends ArrayList<ApiInputStateData> {
    public ApiInputStateDataList(List<ObjInputStateData> list) {
        this.addAll(list);
    }

    public ApiInputStateDataList()
    {
        super();
    }
    public ApiInputStateData getForShipment(int shipmentId) {
        for (ApiInputStateData item : this) {
            if (item.ShipmentId == shipmentId)
                return item;
        }
        // Null when no entry has that shipment id, which is also the result for an empty list.
        return null;
    }
}
