/*
 * Gives one named cache JSON get, put, remove and clear over rows of the shared CacheDbData table,
 * with tableName as the partition. The constructor opens or reuses a process-wide Room database
 * for the chosen threading mode. Each operation then goes straight through the DAO, synchronously.
 */
package app.cache;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import json.JsonHelper;

import org.joda.time.DateTime;

import pl.cysavo.tools.cache.CacheDatabase;
import pl.cysavo.tools.cache.CacheDbData;

public class CacheStore<T> {

    private CacheDao dao = null;
    /**
     * Every DAO call filters by this value, so two stores with the same name see the same entries.
     */
    private String tableName;
    private final Class<T> valueType;

    /**
     * Static handles shared by all instances and guarded by the lock on CacheStore.class.
     */
    private static CacheDatabase sharedDatabase = null;
    private static CacheDatabase sharedMainThreadDatabase = null;
    private static Context sharedContext = null;

    public CacheStore(Context context, String tableName, Class<T> valueType, boolean mainThreadQueries) {
        this.tableName = tableName;
        this.valueType = valueType;

        synchronized (CacheStore.class) {
            // The handles belong to one application; another one (a new process) opens its own.
            if (sharedContext != context.getApplicationContext()) {
                sharedContext = context.getApplicationContext();
                sharedDatabase = null;
                sharedMainThreadDatabase = null;
            }
            CacheDatabase database = mainThreadQueries ? sharedMainThreadDatabase : sharedDatabase;

            if (database == null) {
                RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), CacheDatabase.class, "CacheData");

                // A schema version change with no migration drops and recreates the database, so
                // cached rows can vanish and callers must treat a miss as normal.
                builder = builder.fallbackToDestructiveMigration();

                if (mainThreadQueries) {
                    // Only the main-thread handle lets Room run queries on the UI thread; the
                    // other handle rejects such calls.
                    builder.allowMainThreadQueries();
                }

                database = (CacheDatabase) builder.build();
                if (mainThreadQueries) {
                    sharedMainThreadDatabase = database;
                } else {
                    sharedDatabase = database;
                }
            }

            // Instances share one handle per threading mode on the same "CacheData" database file.
            this.dao = database.getCacheDao();
        }
    }

    public void put(String key, T value) {
        CacheDbData data = new CacheDbData();

        data.setTableName(tableName);
        data.setKey(key);
        data.setData(JsonHelper.toJson(value));
        // Both times are stamped when the entry is written.
        data.setInsertTime(DateTime.now());
        data.setLastRequestTime(DateTime.now());

        this.dao.insert(data);
    }

    public T get(String key) {
        CacheDbData data = this.dao.findEntry(key, this.tableName);

        // No row, or a row with null data, reads as null; any other row is parsed back into
        // valueType.
        if (data != null && data.getData() != null)
            return JsonHelper.fromJson(data.getData(), valueType);

         return null;
    }

    public void clear() {
        this.dao.deleteByTable(this.tableName);
    }

    public void remove(String key) { this.dao.deleteEntry(key, this.tableName);}

}
