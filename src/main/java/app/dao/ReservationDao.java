/*
 * Declares storage for reservations: an observable load, a bulk insert and three kinds of delete.
 * It also has a default method that collects each reservation's shipment id and prunes stored rows
 * against that set.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

public interface ReservationDao {
    LiveData<List<ReservationData>> load();

    // Drops every stored reservation whose shipment is not in the given list.
    default public void replaceAllByShipmentIds(ReservationList reservations) {
        // Only the shipment ids are passed on and nothing is inserted here, so new or changed
        // reservations still need a separate insertAll call.
        List<Integer> shipmentIds = new ArrayList<>();
        Iterator<ReservationData> iterator = reservations.iterator();
        while (iterator.hasNext()) {
            shipmentIds.add(iterator.next().ShipmentId);
        }
        deleteWhereShipmentIdNotIn(shipmentIds);
    }

    void delete();

    void delete(int shipmentId);

    void deleteWhereShipmentIdNotIn(List<Integer> shipmentIds);

    void insertAll(List<? extends ReservationData> reservations);
}
