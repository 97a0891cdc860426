/*
 * Abstract Room database that exposes a single cache DAO.
 */
package pl.cysavo.tools.cache;

import androidx.room.RoomDatabase;

import app.cache.CacheDao;

public abstract class CacheDatabase extends RoomDatabase {

    public abstract CacheDao getCacheDao();
}
