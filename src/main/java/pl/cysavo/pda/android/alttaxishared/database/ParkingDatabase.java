package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ParkingDataDao;

/**
 * Room database of the ParkingData table; ParkingDatabase_Impl implements the DAO getter.
 */
public abstract class ParkingDatabase extends RoomDatabase {
    public abstract ParkingDataDao getParkingDao();
}
