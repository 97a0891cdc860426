/*
 * Abstract Room database whose only declared member gives access to a CachedOperationDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;
import app.dao.CachedOperationDao;

public abstract class CachedOperationDatabase extends RoomDatabase {

    //region (Methods) (Public)

    public abstract CachedOperationDao cachedOperationDao();

    //endregion

}
