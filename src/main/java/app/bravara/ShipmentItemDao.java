/*
 * Declares bulk insert, observable load and full clearing of ShipmentItem rows.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

public interface ShipmentItemDao {
        void insertAll(List<? extends ShipmentItem> shipmentItems);

        LiveData<List<ShipmentItem>> load();

        void clear();

}
