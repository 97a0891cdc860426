/*
 * Opens and checks the one-table ParkingData database through Room and supplies its DAO. The open
 * helper built in createOpenHelper creates ParkingData plus room_master_table on first use and
 * compares the stored schema with the expected nine columns on each open. On destructive migration
 * it drops the table. onOpen records the database and starts invalidation tracking for
 * ParkingData. getParkingDao builds one ParkingDataDaoImpl on first call, and clearAllTables
 * empties the table off the main thread.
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

import app.dao.ParkingDataDao;
import app.dao.ParkingDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ParkingDatabase with one ParkingData table at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ParkingDatabase_Impl extends ParkingDatabase {
  // This field is set once under the lock in getParkingDao. volatile publishes the finished DAO to
  // threads that read it without the lock.
  private volatile ParkingDataDao _parkingDao;

  // The unlocked check is the fast path. The check repeated inside synchronized makes sure racing
  // first callers share one DAO.
  @Override
  public ParkingDataDao getParkingDao() {
    if (_parkingDao != null) {
      return _parkingDao;
    } else {
      synchronized(this) {
        if(_parkingDao == null) {
          _parkingDao = new ParkingDataDaoImpl(this);
        }
        return _parkingDao;
      }
    }
  }

  // Deletes all ParkingData rows in a transaction, then checkpoints the log and vacuums. It throws
  // on the main thread unless Room allows main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ParkingData`");
      super.setTransactionSuccessful();
    } finally {
      // If the delete threw before setTransactionSuccessful, ending the transaction here rolls it
      // back.
      super.endTransaction();
      // Forces the write-ahead log into the main file; the returned cursor is only closed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Watches only ParkingData, with no shadow tables or views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ParkingData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is for schema version 1. The first string after it must match the hash inserted
    // by createAllTables, since Room checks it against room_master_table when it opens an existing
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // PointId is the primary key. Name and Kml are the only columns that may be null, and
        // these flags must match onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ParkingData` (`Name` TEXT, `Lat` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Kml` TEXT, `IconId` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `PointId` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, PRIMARY KEY(`PointId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key leaves exactly one hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '221b85a1b1a4431eaec3aa4226b5ce1b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; callbacks are told after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `ParkingData`");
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
        // The database is stored and tracking is started before the callbacks, so their queries
        // are tracked.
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
        // The capacity of 9 is the column count. The boolean in each Column is NOT NULL and the
        // int is the key position, so PointId, with 1, is the only key column.
        final HashMap<String, TableInfo.Column> _columnsParkingData = new HashMap<String, TableInfo.Column>(9);
        _columnsParkingData.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("Kml", new TableInfo.Column("Kml", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("IconId", new TableInfo.Column("IconId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("PointId", new TableInfo.Column("PointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParkingData.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParkingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParkingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParkingData = new TableInfo("ParkingData", _columnsParkingData, _foreignKeysParkingData, _indicesParkingData);
        final TableInfo _existingParkingData = TableInfo.read(_db, "ParkingData");
        // On a mismatch with the file, Room refuses to open it and reports the Expected and Found
        // tables.
        if (! _infoParkingData.equals(_existingParkingData)) {
          return new RoomOpenHelper.ValidationResult(false, "ParkingData(pl.cysavo.pda.android.alttaxishared.data.ParkingData).\n"
                  + " Expected:\n" + _infoParkingData + "\n"
                  + " Found:\n" + _existingParkingData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before migrating; with no FTS tables, onPostMigrate
        // stays empty.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "221b85a1b1a4431eaec3aa4226b5ce1b", "0a65e220990862f8be116bd4b8ac1aae");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the converters ParkingDataDaoImpl needs, keyed by its DAO interface.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ParkingDataDao.class, ParkingDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // There are no automatic migrations, so no list entries and no specs.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
