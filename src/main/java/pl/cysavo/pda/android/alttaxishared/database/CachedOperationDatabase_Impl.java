/*
 * Concrete Room database behind CachedOperationDatabase, holding one CachedOperation table at
 * schema version 1. It creates its DAO lazily under double-checked locking. When the database
 * opens, it creates and validates the table, then tracks changes to it. It can also wipe and
 * compact the table.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.CachedOperationDao;
import app.dao.CachedOperationDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CachedOperationDatabase_Impl extends CachedOperationDatabase {
  // Declared volatile so that a DAO built inside the lock is fully visible to threads that read it
  // without locking.
  private volatile CachedOperationDao _cachedOperationDao;

  @Override
  public CachedOperationDao cachedOperationDao() {
    // Fast path: once the DAO exists, calls return it without taking the lock.
    if (_cachedOperationDao != null) {
      return _cachedOperationDao;
    } else {
      synchronized(this) {
        // The check is repeated under the lock so that two racing threads still create only one
        // DAO.
        if(_cachedOperationDao == null) {
          _cachedOperationDao = new CachedOperationDaoImpl(this);
        }
        return _cachedOperationDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room throws here if the call comes from the main thread, because the delete and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CachedOperation`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so it is rolled back and closed even if the DELETE
      // throws.
      super.endTransaction();
      // The full WAL checkpoint moves pending pages into the main file first, and the file is then
      // VACUUMed only outside a transaction, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps are empty and only CachedOperation is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CachedOperation");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version; changing the table without raising it and
    // adding a migration makes the validation below fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // shipmentId is the primary key, so each shipment has at most one cached row. rentData,
        // stopUsageParams and requestTime are the only columns that allow NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CachedOperation` (`shipmentId` INTEGER NOT NULL, `objId` INTEGER NOT NULL, `rentData` TEXT, `operationType` INTEGER NOT NULL, `stopUsageParams` TEXT, `requestTime` TEXT, PRIMARY KEY(`shipmentId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the first hash given to RoomOpenHelper below, so the
        // two must stay equal.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a08f78664232cd20afb2baee690939d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `CachedOperation`");
        // Runs after the drop, so each registered callback learns that its data was destroyed.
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
        // The open handle is stored and the invalidation tracker is set up before user callbacks
        // run, so those callbacks see a ready database.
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
        // The Column arguments are name, type, notNull, primary key position, default value and
        // origin. For example, shipmentId has position 1, while every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsCachedOperation = new HashMap<String, TableInfo.Column>(6);
        _columnsCachedOperation.put("shipmentId", new TableInfo.Column("shipmentId", "INTEGER", true, 1, null, 1));
        _columnsCachedOperation.put("objId", new TableInfo.Column("objId", "INTEGER", true, 0, null, 1));
        _columnsCachedOperation.put("rentData", new TableInfo.Column("rentData", "TEXT", false, 0, null, 1));
        _columnsCachedOperation.put("operationType", new TableInfo.Column("operationType", "INTEGER", true, 0, null, 1));
        _columnsCachedOperation.put("stopUsageParams", new TableInfo.Column("stopUsageParams", "TEXT", false, 0, null, 1));
        _columnsCachedOperation.put("requestTime", new TableInfo.Column("requestTime", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedOperation = new TableInfo("CachedOperation", _columnsCachedOperation, _foreignKeysCachedOperation, _indicesCachedOperation);
        final TableInfo _existingCachedOperation = TableInfo.read(db, "CachedOperation");
        // A mismatch in any column, key or index returns false with the expected and found
        // layouts; Room then refuses to open the database.
        if (!_infoCachedOperation.equals(_existingCachedOperation)) {
          return new RoomOpenHelper.ValidationResult(false, "CachedOperation(pl.cysavo.pda.android.alttaxishared.operationcache.CachedOperation).\n"
                  + " Expected:\n" + _infoCachedOperation + "\n"
                  + " Found:\n" + _existingCachedOperation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8a08f78664232cd20afb2baee690939d", "46434ed5eba49df2b396e20f10631c23");
    // The file name comes from the caller's configuration, and the helper factory there decides
    // how the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is listed with the type converters it needs, so Room can check that they were
    // supplied.
    _typeConvertersMap.put(CachedOperationDao.class, CachedOperationDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are defined, so any version change must come from migrations given
    // elsewhere.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
