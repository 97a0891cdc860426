/*
 * Implements the config database on Room with one ConfigData table, keyed by CompanyName and
 * holding an Addresses text column, at schema version 1. Room obtains the open helper from
 * createOpenHelper, whose delegate creates, drops, checks and opens the table, while getConfigDao
 * hands out one lazily built DAO. clearAllTables empties the table in a transaction, checkpoints
 * the write-ahead log and vacuums the file when no outer transaction remains.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bravara.ConfigDataDao;
import app.bravara.ConfigDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ConfigDatabase with the ConfigData table at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDatabase_Impl extends ConfigDatabase {
  // volatile so a thread that reads a non-null DAO also sees it fully constructed.
  private volatile ConfigDataDao _configDao;

  @Override
  public ConfigDataDao getConfigDao() {
    // Lock-free path once the DAO has been built.
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        // Second check under the lock keeps a race between two first callers from building two
        // DAOs.
        if(_configDao == null) {
          _configDao = new ConfigDataDaoImpl(this);
        }
        return _configDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed, because the work below
    // touches disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Done inside Room's transaction so tracked observers of ConfigData are notified after it
      // ends.
      _db.execSQL("DELETE FROM `ConfigData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing first lets VACUUM work on the full file; the query's cursor is closed
      // straight away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Still true when the caller wrapped this call in its own transaction, where VACUUM would
      // fail, so it is skipped then.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ConfigData is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ConfigData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the hashes after the delegate are compared with the one stored in the file
    // when it is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CompanyName is a TEXT key without NOT NULL, and onValidateSchema expects the same
        // nullability, so the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigData` (`CompanyName` TEXT, `Addresses` TEXT, PRIMARY KEY(`CompanyName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Replacing the fixed-id row keeps just one stored hash for this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1febe38b9223dd85c27cec045ca4b1a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Destructive migration drops the table with all addresses, then each callback hears of
        // it.
        _db.execSQL("DROP TABLE IF EXISTS `ConfigData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Called only when the file is new, after the table exists.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept before invalidation tracking is set up on this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Two expected columns: CompanyName with key position 1 and nullable, Addresses nullable
        // with no key.
        final HashMap<String, TableInfo.Column> _columnsConfigData = new HashMap<String, TableInfo.Column>(2);
        _columnsConfigData.put("CompanyName", new TableInfo.Column("CompanyName", "TEXT", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigData.put("Addresses", new TableInfo.Column("Addresses", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigData = new TableInfo("ConfigData", _columnsConfigData, _foreignKeysConfigData, _indicesConfigData);
        // The live table is read back and compared; any difference in a column, e.g. Addresses
        // turning NOT NULL, fails the open.
        final TableInfo _existingConfigData = TableInfo.read(_db, "ConfigData");
        if (! _infoConfigData.equals(_existingConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "ConfigData(pl.cysavo.tools.network.ConfigData).\n"
                  + " Expected:\n" + _infoConfigData + "\n"
                  + " Found:\n" + _existingConfigData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before migrating, removes full-text sync triggers; this database declares none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "1febe38b9223dd85c27cec045ca4b1a6", "ce7158531bb0adda04854edce642facf");
    // Uses the builder's file name and the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Ties the DAO to the converters it declares so a missing one is caught when the database is
    // built.
    _typeConvertersMap.put(ConfigDataDao.class, ConfigDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No specs required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
