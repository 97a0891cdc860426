/*
 * Implements the Room database for one OnlineDataInfo table, keyed by an integer DataType and
 * holding a text LastLoadedTime. createOpenHelper builds a RoomOpenHelper whose delegate creates,
 * drops, opens and validates that table at schema version 2, then hands the callback to the
 * configured SQLite helper factory. The invalidation tracker watches the same table,
 * clearAllTables empties it, and getOnlineDataInfoDao lazily creates one OnlineDataDaoImpl per
 * database instance, shared by all threads.
 */
package pl.cysavo.tools.onlineinfo.database;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.onlinedata.OnlineDataDaoImpl;
import app.onlinedata.OnlineDataSource;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OnlineDataInfoDatabase_Impl extends OnlineDataInfoDatabase {
  // Volatile so the unsynchronized fast-path read in getOnlineDataInfoDao sees a fully published
  // instance.
  private volatile OnlineDataSource onlineDataInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version; the first hash string passed below must equal the one
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OnlineDataInfo` (`DataType` INTEGER, `LastLoadedTime` TEXT, PRIMARY KEY(`DataType`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the fixed row id 42; INSERT OR REPLACE keeps that to a
        // single row on repeated creation.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79e833abe1d6710ec4f94cf7d71146ad')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `OnlineDataInfo`");
        // mCallbacks may be null when no callbacks were registered, hence the guard before telling
        // each one of a destructive migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is initialised on it, and
        // both happen before the registered onOpen callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsOnlineDataInfo = new HashMap<String, TableInfo.Column>(2);
        // DataType is recorded as nullable with primary-key position 1; LastLoadedTime has
        // position 0, meaning it is not part of the key.
        _columnsOnlineDataInfo.put("DataType", new TableInfo.Column("DataType", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnlineDataInfo.put("LastLoadedTime", new TableInfo.Column("LastLoadedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOnlineDataInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOnlineDataInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOnlineDataInfo = new TableInfo("OnlineDataInfo", _columnsOnlineDataInfo, _foreignKeysOnlineDataInfo, _indicesOnlineDataInfo);
        // Reads the actual columns, foreign keys and indices from the opened file; any difference,
        // for example LastLoadedTime stored as INTEGER, fails validation with both descriptions in
        // the message.
        final TableInfo _existingOnlineDataInfo = TableInfo.read(_db, "OnlineDataInfo");
        if (! _infoOnlineDataInfo.equals(_existingOnlineDataInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "OnlineDataInfo(pl.cysavo.tools.onlineinfo.data.OnlineDataInfo).\n"
                  + " Expected:\n" + _infoOnlineDataInfo + "\n"
                  + " Found:\n" + _existingOnlineDataInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "79e833abe1d6710ec4f94cf7d71146ad", "24c97334e6b8b872a6d2550dbce19f65");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are declared, so only OnlineDataInfo is tracked for change
    // notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OnlineDataInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and vacuum all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OnlineDataInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction even when the delete failed; the checkpoint's result cursor is
      // closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes its implementation reports as required.
    _typeConvertersMap.put(OnlineDataSource.class, OnlineDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations and, below, no auto-migration specs are declared.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public OnlineDataSource getOnlineDataInfoDao() {
    // Double-checked locking: the common case returns without locking, and the second null check
    // inside the lock stops two racing threads from each creating an instance.
    if (onlineDataInfoDao != null) {
      return onlineDataInfoDao;
    } else {
      synchronized(this) {
        if(onlineDataInfoDao == null) {
          onlineDataInfoDao = new OnlineDataDaoImpl(this);
        }
        return onlineDataInfoDao;
      }
    }
  }
}
