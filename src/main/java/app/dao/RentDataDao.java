/*
 * Data-access contract for RentData rows, covering single and bulk inserts, replacement, deletes
 * by shipment id and reads. The nested helper turns a RentDataList into a delete by shipment ids.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface RentDataDao {

	void insert(RentData data);

	void insertAll(List<? extends RentData> data);

	void replaceAll(RentDataList data);

	void deleteByShipment(int shipmentId);

	void deleteByShipmentIds(List<Integer> ids);

	void delete();

	LiveData<List<RentData>> load();

	List<RentData> get();

	final class RentDataDaoHelper {

		// Deletes the rows whose shipment ids appear in the given list.
		public static void deleteByRentData(RentDataDao rentDataDao,
											RentDataList rentDataList) {
			// Initial capacity is the list's size when it is a Collection, otherwise 10. Each
			// entry adds its ShipmentId, and the ids go to deleteByShipmentIds in one call.
			List<Integer> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rentDataList, 10));
			for (RentData rentData : rentDataList)
				ids.add(rentData.ShipmentId);
			rentDataDao.deleteByShipmentIds(ids);
		}
	}
}
