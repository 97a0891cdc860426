/*
 * Room queries over CacheDbData rows, addressed by the pair of key and tableName. tableName groups
 * rows into named caches inside one SQL table, and insert replaces a conflicting row instead of
 * failing.
 */
package app.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import pl.cysavo.tools.cache.CacheDbData;

@Dao
public interface CacheDao {

    @Query("SELECT * FROM CacheDbData where `key` = :key and tableName = :tableName")
    CacheDbData findEntry(String key, String tableName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CacheDbData data);

    @Query("DELETE FROM CacheDbData where `key` = :key and tableName = :tableName")
    void deleteEntry(String key, String tableName);

    @Query("DELETE FROM CacheDbData where tableName = :tableName")
    void deleteByTable(String tableName);

}
