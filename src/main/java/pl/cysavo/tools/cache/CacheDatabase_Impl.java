/*
 * Room-style implementation of the cache database, with one table, CacheDbData, at schema version
 * 1. createOpenHelper wraps a RoomOpenHelper delegate that creates the table on first open, drops
 * it on a destructive migration, and checks on every open that the stored columns still match the
 * expected layout. createInvalidationTracker watches that same table, and clearAllTables empties
 * it. getCacheDao lazily builds one RoomCacheDao per database instance and shares it across
 * threads through a volatile field.
 */
package pl.cysavo.tools.cache;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.cache.CacheDao;
import app.cache.RoomCacheDao;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

public final class CacheDatabase_Impl extends CacheDatabase {
  /**
   * Volatile, so the unlocked read in getCacheDao sees a fully constructed DAO that another thread
   * published.
   */
  private volatile CacheDao _cacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The identity hash passed after the delegate must equal the one inserted into
    // room_master_table in createAllTables, because RoomOpenHelper compares the stored and
    // expected hashes when it opens the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The composite primary key allows the same key once per tableName, so several named
        // caches can share this one physical table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CacheDbData` (`key` TEXT NOT NULL, `data` TEXT, `tableName` TEXT NOT NULL, `insertTime` TEXT NOT NULL, `lastRequestTime` TEXT, PRIMARY KEY(`key`, `tableName`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row even if table creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '664faa1fdfb9a4f09d59ab2b3d3362ee')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the cache table is dropped; registered callbacks are then told that the migration
        // discarded data.
        db.execSQL("DROP TABLE IF EXISTS `CacheDbData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Assigned before the tracker is initialised and the callbacks run, so both work on the
        // database that has just been opened.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected layout mirrors the CREATE statement: key and tableName are NOT NULL with
        // primary-key positions 1 and 2, insertTime is NOT NULL, and data and lastRequestTime are
        // nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsCacheDbData = new HashMap<String, TableInfo.Column>(5);
        _columnsCacheDbData.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDbData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDbData.put("tableName", new TableInfo.Column("tableName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDbData.put("insertTime", new TableInfo.Column("insertTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDbData.put("lastRequestTime", new TableInfo.Column("lastRequestTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheDbData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheDbData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheDbData = new TableInfo("CacheDbData", _columnsCacheDbData, _foreignKeysCacheDbData, _indicesCacheDbData);
        // Any difference in a column's type, nullability or key position fails validation, and the
        // message shows both the expected and the found layout.
        final TableInfo _existingCacheDbData = TableInfo.read(db, "CacheDbData");
        if (! _infoCacheDbData.equals(_existingCacheDbData)) {
          return new RoomOpenHelper.ValidationResult(false, "CacheDbData(pl.cysavo.tools.cache.CacheDbData).\n"
                  + " Expected:\n" + _infoCacheDbData + "\n"
                  + " Found:\n" + _existingCacheDbData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "664faa1fdfb9a4f09d59ab2b3d3362ee", "a2d10b813b86330719acaa7dffa3122c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so only CacheDbData is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CacheDbData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CacheDbData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletions reach the main file
      // before VACUUM. VACUUM is skipped while an outer transaction is still open, for example
      // when this method is called inside one, because it cannot run within a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters the generated DAO needs; Room expects them to be supplied when the
    // database is built.
    _typeConvertersMap.put(CacheDao.class, RoomCacheDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are defined, so both this list and the spec set are empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _specsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _specsSet;
  }

  @Override
  public CacheDao getCacheDao() {
    // Double-checked locking: the fast path skips the lock, and the second check inside
    // synchronized stops two threads from creating two DAOs.
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new RoomCacheDao(this);
        }
        return _cacheDao;
      }
    }
  }
}
