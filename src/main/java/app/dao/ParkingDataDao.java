/*
 * Room data-access contract for ParkingData rows: bulk insert, delete, observable load, id listing
 * and row count.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface ParkingDataDao {

	void insertAll(List<? extends ParkingData> parkingData);

	void delete();

	LiveData<List<ParkingData>> load();

	List<Long> getParkingIds();

	long count();
}
