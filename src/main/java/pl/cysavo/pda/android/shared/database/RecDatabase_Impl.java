/*
 * Builds and opens the SQLite database behind RecDatabase through Room, keeping the table DDL, the
 * expected-schema description and the DAO wiring in step. createOpenHelper hands a RoomOpenHelper
 * delegate to the configured helper factory, and Room then calls createAllTables on a new file,
 * dropAllTables on a destructive migration, onValidateSchema after migrations and onOpen each time
 * the database opens. Each of these events is relayed to any registered callbacks. onOpen records
 * the connection in mDatabase and starts the tracker built by createInvalidationTracker, so writes
 * to BravaRaData can notify observers. The DAO is created lazily and cached once per database
 * instance.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bravara.BravaRaDao;
import app.bravara.BravaRaDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with a single table, BravaRaData, at schema version 3. Everything below must
 * agree with that entity, or opening the database fails validation.
 */
public final class RecDatabase_Impl extends RecDatabase {
  /**
   * Cached DAO, null until the first getBravaRaDao call; volatile so a thread that reads it
   * non-null outside the lock also sees a fully built instance.
   */
  private volatile BravaRaDao bravaRaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(
      androidx.room.DatabaseConfiguration configuration) {
    // On open, the hash stored in room_master_table must equal one of the two strings passed after
    // the delegate, or Room throws; the first string must stay identical to the literal that
    // createAllTables inserts.
    final RoomOpenHelper _openHelper =
        new RoomOpenHelper(configuration,
            new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // INTEGER and REAL columns are NOT NULL and TEXT columns are nullable, and ObjId is the
        // sole primary key, so the table holds at most one row per ObjId. Any change here has to
        // be mirrored column for column in onValidateSchema, or installed files fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BravaRaData` (`RoadType` INTEGER NOT NULL, `RoadTypeName` TEXT, `RecId` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `RecTime` TEXT, `LastValidGpsTime` TEXT, `Lat` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Dir` INTEGER NOT NULL, `Speed` INTEGER NOT NULL, `MaxSpeed` INTEGER NOT NULL, `GpsSatNum` INTEGER NOT NULL, `GpsStatus` INTEGER NOT NULL, `IsConnected` INTEGER NOT NULL, `ActiveInputs` TEXT, `Location` TEXT, `City` TEXT, `Street` TEXT, `ZipCode` TEXT, `DriverName` TEXT, `DriverId` INTEGER NOT NULL, `GsmSignalLevel` TEXT, `BatteryLevel` TEXT, `SensorDataInputList` TEXT, `CalcDist` REAL NOT NULL, `IsAlarm` INTEGER NOT NULL, `GroupName` TEXT, `RoadSpeedLimit` INTEGER NOT NULL, `Speeding` INTEGER NOT NULL, `GpsAccuracy` INTEGER NOT NULL, `SensorFuel` REAL NOT NULL, `SensorRota` INTEGER NOT NULL, `CalcOdometer` REAL NOT NULL, `SensorAcc` REAL NOT NULL, `InternalTemp` REAL NOT NULL, `SensorTemp1` REAL NOT NULL, `SensorTemp2` REAL NOT NULL, `SensorTemp3` REAL NOT NULL, `SensorTemp4` REAL NOT NULL, `CalcDeleted` INTEGER NOT NULL, `CalcRecState` INTEGER NOT NULL, `GoogleRoadSpeedLimit` INTEGER NOT NULL, `XForceMaxInG` REAL NOT NULL, `XForceMinInG` REAL NOT NULL, `YForceMaxInG` REAL NOT NULL, `YForceMinInG` REAL NOT NULL, `ZForceMaxInG` REAL NOT NULL, `ZForceMinInG` REAL NOT NULL, `ShipmentId` INTEGER NOT NULL, `ShipmentItemId` INTEGER NOT NULL, `LastShipmentItemChangedRecId` INTEGER NOT NULL, `LastChangeInCurrentShipmentItemRecId` INTEGER NOT NULL, `LastCurrentShipmentItemStatus` INTEGER NOT NULL, `LastRecChangedCounter` INTEGER NOT NULL, `IsVirtual` INTEGER NOT NULL, `IsSelected` INTEGER NOT NULL, `IsAvailable` INTEGER NOT NULL, `Range` INTEGER NOT NULL, `ATRec` TEXT, PRIMARY KEY(`ObjId`))");
        // room_master_table keeps one row at a fixed id whose identity_hash is checked on later
        // opens; INSERT OR REPLACE overwrites that row instead of failing when it already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c55d3ba7efec0b8d6cabf413fc5cd059')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays and its row is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `BravaRaData`");
        // mCallbacks can be null when no callback was registered, so each relay loop is guarded;
        // here callbacks learn of the drop only after the table is gone.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Reached after createAllTables has built the schema on a new file, so callbacks already
        // find BravaRaData present.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is recorded before the invalidation tracker starts and before open
        // callbacks run, so anything they trigger through this database object finds it set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps and removes FTS content-sync triggers so they cannot fire
        // while tables are being altered.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Describes the expected table; capacity 60 matches the 60 columns put below. Each Column
        // gives name, affinity, not-null flag, primary-key position (1-based, 0 when outside the
        // key), default value (none here) and origin, and each must agree with the CREATE TABLE
        // text.
        final HashMap<String, TableInfo.Column> _columnsBravaRaData = new HashMap<String, TableInfo.Column>(60);
        _columnsBravaRaData.put("RoadType", new TableInfo.Column("RoadType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("RoadTypeName", new TableInfo.Column("RoadTypeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("RecId", new TableInfo.Column("RecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ObjId alone has key position 1, matching PRIMARY KEY(`ObjId`); a nonzero position on
        // another column would describe a composite key and no longer match the real table.
        _columnsBravaRaData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("RecTime", new TableInfo.Column("RecTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("LastValidGpsTime", new TableInfo.Column("LastValidGpsTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Dir", new TableInfo.Column("Dir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Speed", new TableInfo.Column("Speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("MaxSpeed", new TableInfo.Column("MaxSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GpsSatNum", new TableInfo.Column("GpsSatNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GpsStatus", new TableInfo.Column("GpsStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("IsConnected", new TableInfo.Column("IsConnected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ActiveInputs", new TableInfo.Column("ActiveInputs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Location", new TableInfo.Column("Location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("City", new TableInfo.Column("City", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Street", new TableInfo.Column("Street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ZipCode", new TableInfo.Column("ZipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("DriverName", new TableInfo.Column("DriverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("DriverId", new TableInfo.Column("DriverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GsmSignalLevel", new TableInfo.Column("GsmSignalLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("BatteryLevel", new TableInfo.Column("BatteryLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorDataInputList", new TableInfo.Column("SensorDataInputList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("CalcDist", new TableInfo.Column("CalcDist", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("IsAlarm", new TableInfo.Column("IsAlarm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("RoadSpeedLimit", new TableInfo.Column("RoadSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Speeding", new TableInfo.Column("Speeding", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GpsAccuracy", new TableInfo.Column("GpsAccuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorFuel", new TableInfo.Column("SensorFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorRota", new TableInfo.Column("SensorRota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("CalcOdometer", new TableInfo.Column("CalcOdometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorAcc", new TableInfo.Column("SensorAcc", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("InternalTemp", new TableInfo.Column("InternalTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorTemp1", new TableInfo.Column("SensorTemp1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorTemp2", new TableInfo.Column("SensorTemp2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorTemp3", new TableInfo.Column("SensorTemp3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("SensorTemp4", new TableInfo.Column("SensorTemp4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("CalcDeleted", new TableInfo.Column("CalcDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("CalcRecState", new TableInfo.Column("CalcRecState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("GoogleRoadSpeedLimit", new TableInfo.Column("GoogleRoadSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("XForceMaxInG", new TableInfo.Column("XForceMaxInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("XForceMinInG", new TableInfo.Column("XForceMinInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("YForceMaxInG", new TableInfo.Column("YForceMaxInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("YForceMinInG", new TableInfo.Column("YForceMinInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ZForceMaxInG", new TableInfo.Column("ZForceMaxInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ZForceMinInG", new TableInfo.Column("ZForceMinInG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ShipmentItemId", new TableInfo.Column("ShipmentItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("LastShipmentItemChangedRecId", new TableInfo.Column("LastShipmentItemChangedRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("LastChangeInCurrentShipmentItemRecId", new TableInfo.Column("LastChangeInCurrentShipmentItemRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("LastCurrentShipmentItemStatus", new TableInfo.Column("LastCurrentShipmentItemStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("LastRecChangedCounter", new TableInfo.Column("LastRecChangedCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("IsVirtual", new TableInfo.Column("IsVirtual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("IsSelected", new TableInfo.Column("IsSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("IsAvailable", new TableInfo.Column("IsAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("Range", new TableInfo.Column("Range", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBravaRaData.put("ATRec", new TableInfo.Column("ATRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the table declares no foreign keys or indices, so an index
        // added by hand to an installed file makes the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBravaRaData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBravaRaData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBravaRaData = new TableInfo("BravaRaData", _columnsBravaRaData, _foreignKeysBravaRaData, _indicesBravaRaData);
        // Reads the live table's columns, keys and indices. For example, if an older file stored
        // Lat as REAL, the two Column entries differ in affinity, equals returns false and the
        // invalid result carries both descriptions, which stops the open.
        final TableInfo _existingBravaRaData = TableInfo.read(_db, "BravaRaData");
        if (! _infoBravaRaData.equals(_existingBravaRaData)) {
          return new RoomOpenHelper.ValidationResult(false, "BravaRaData(pl.garbevio.m.comboclientmobile.model.BravaRaData).\n"
                  + " Expected:\n" + _infoBravaRaData + "\n"
                  + " Found:\n" + _existingBravaRaData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c55d3ba7efec0b8d6cabf413fc5cd059", "1374230231fb665d35837ccf45d536d2");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events reach
    // the delegate above; the file name comes from the builder configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory supplied through the configuration builds the concrete helper; the file itself
    // is opened only when a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The table name passed last must match the DDL exactly, because observers of BravaRaData are
    // looked up by that name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only BravaRaData is observed. There are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BravaRaData");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BravaRaData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run even when the DELETE failed. A full WAL checkpoint first copies logged
      // pages into the main file, then VACUUM shrinks it; SQLite refuses VACUUM inside a
      // transaction, so it is skipped when the caller holds an outer one, in which case
      // endTransaction above only closed a nested level.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converter classes that BravaRaDaoImpl reports; Room checks this list
    // against converter instances given to the builder when it initialises.
    _typeConvertersMap.put(BravaRaDao.class, BravaRaDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so a version change needs a migration or destructive
    // fallback set on the builder, otherwise opening an older file fails.
    List<androidx.room.migration.Migration> autoMigrations = Arrays.asList(
        );
    return autoMigrations;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
      ) {
    // Empty because no automatic migration needs a spec; a new set is returned on each call.
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public BravaRaDao getBravaRaDao() {
    // Double-checked locking: the fast path reads the volatile field without locking, and inside
    // the lock the null test repeats so two threads racing here still create only one
    // BravaRaDaoImpl per database instance.
    if (bravaRaDao != null) {
      return bravaRaDao;
    } else {
      synchronized(this) {
        if(bravaRaDao == null) {
          bravaRaDao = new BravaRaDaoImpl(this);
        }
        return bravaRaDao;
      }
    }
  }
}
