/*
 * Declares a Room database whose only DAO accessor returns an ErrorDataDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ErrorDataDao;

public abstract class ErrorDatabase extends RoomDatabase {
    public abstract ErrorDataDao getErrorDao();
}
