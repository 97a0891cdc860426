/*
 * Abstract Room database exposing one method that supplies the ReservationDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ReservationDao;

public abstract class ReservationDatabase extends RoomDatabase {
    public abstract ReservationDao getReservationDao();
}
