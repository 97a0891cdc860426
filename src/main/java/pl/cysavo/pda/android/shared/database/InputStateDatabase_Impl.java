/*
 * Implements the input-state database on Room: it lazily builds one shared InputStateDao, empties
 * the three state tables on request, tracks changes to them, and supplies the open helper that
 * creates, drops and validates their schema. Room calls createOpenHelper and
 * createInvalidationTracker while setting the database up. The helper's delegate then runs
 * createAllTables when the file is first created, onValidateSchema when checking an existing file,
 * and onOpen on each open, which hands the live connection to the base class. ObjInputStateData
 * and ApiInputStateData share one 21-column layout, while BTInputStateData has 18 columns, and
 * every table is keyed by ObjId.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bravara.InputStateDao;
import app.bravara.InputStateDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InputStateDatabase_Impl extends InputStateDatabase {
  /**
   * Cached DAO. It is volatile so that a thread which sees it non-null through the unlocked check
   * also sees a fully constructed instance.
   */
  private volatile InputStateDao objDao;

  /**
   * Returns the single DAO for this database, creating it on the first call.
   */
  @Override
  public InputStateDao getInputStateDao() {
    // Fast path that takes no lock once the DAO exists, so every later call returns the same
    // instance.
    if (this.objDao != null)
      return this.objDao; 
    synchronized (this) {
      // Checked again under the lock so that two threads racing past the first check still create
      // only one InputStateDaoImpl.
      if (this.objDao == null)
        this.objDao = new InputStateDaoImpl(this); 
      return this.objDao;
    } 
  }
  
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the deletes, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    // The deletes and maintenance statements run on the writable connection directly, while the
    // transaction is managed through the base class.
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction, so a failure part way through leaves every table
      // as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ObjInputStateData`");
      _db.execSQL("DELETE FROM `BTInputStateData`");
      _db.execSQL("DELETE FROM `ApiInputStateData`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded. If setTransactionSuccessful was
      // not reached, the deletes are rolled back.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the emptied pages reach the main file before
      // it is compacted. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when the caller still holds an outer
      // transaction the file is left uncompacted.
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty and only the three
    // named tables are watched for changes.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[] { "ObjInputStateData", "BTInputStateData", "ApiInputStateData" });
  }
  
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 6 is the schema version the delegate reports. RoomOpenHelper weighs it against the
    // configured migrations to decide whether to create, migrate, or drop and recreate the tables.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
          @Override
          public void createAllTables(SupportSQLiteDatabase _db) {
            // Each table is created only if it is absent. Column names, types and NOT NULL flags
            // here must match what onValidateSchema expects, or validation of the file fails.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `ObjInputStateData` (`RecId` INTEGER NOT NULL, `IsLowFuel` INTEGER NOT NULL, `IsChargerNotPluggedInButRequired` INTEGER NOT NULL, `GpsTime` TEXT, `ObjId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `DoorsClosed` INTEGER NOT NULL, `WindowsClosed` INTEGER NOT NULL, `EngineOff` INTEGER NOT NULL, `IgnitionOff` INTEGER NOT NULL, `StarterLock` INTEGER NOT NULL, `LocksOpen` INTEGER NOT NULL, `AccessoryIgnition` INTEGER NOT NULL, `HazardLights` INTEGER NOT NULL, `DippedBeam` INTEGER NOT NULL, `ParkingBrake` INTEGER NOT NULL, `EngineHoodOpen` INTEGER NOT NULL, `AutoGearboxStateP` INTEGER NOT NULL, `KeyProtected` INTEGER NOT NULL, `IsRemoteControlActive` INTEGER NOT NULL, `SourceBytes` BLOB, PRIMARY KEY(`ObjId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `BTInputStateData` (`GpsTime` TEXT, `ObjId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `DoorsClosed` INTEGER NOT NULL, `WindowsClosed` INTEGER NOT NULL, `EngineOff` INTEGER NOT NULL, `IgnitionOff` INTEGER NOT NULL, `StarterLock` INTEGER NOT NULL, `LocksOpen` INTEGER NOT NULL, `AccessoryIgnition` INTEGER NOT NULL, `HazardLights` INTEGER NOT NULL, `DippedBeam` INTEGER NOT NULL, `ParkingBrake` INTEGER NOT NULL, `EngineHoodOpen` INTEGER NOT NULL, `AutoGearboxStateP` INTEGER NOT NULL, `KeyProtected` INTEGER NOT NULL, `IsRemoteControlActive` INTEGER NOT NULL, `SourceBytes` BLOB, PRIMARY KEY(`ObjId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `ApiInputStateData` (`RecId` INTEGER NOT NULL, `IsLowFuel` INTEGER NOT NULL, `IsChargerNotPluggedInButRequired` INTEGER NOT NULL, `GpsTime` TEXT, `ObjId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `DoorsClosed` INTEGER NOT NULL, `WindowsClosed` INTEGER NOT NULL, `EngineOff` INTEGER NOT NULL, `IgnitionOff` INTEGER NOT NULL, `StarterLock` INTEGER NOT NULL, `LocksOpen` INTEGER NOT NULL, `AccessoryIgnition` INTEGER NOT NULL, `HazardLights` INTEGER NOT NULL, `DippedBeam` INTEGER NOT NULL, `ParkingBrake` INTEGER NOT NULL, `EngineHoodOpen` INTEGER NOT NULL, `AutoGearboxStateP` INTEGER NOT NULL, `KeyProtected` INTEGER NOT NULL, `IsRemoteControlActive` INTEGER NOT NULL, `SourceBytes` BLOB, PRIMARY KEY(`ObjId`))");
            // room_master_table stores the schema identity hash, which is the same string passed
            // as the first hash to RoomOpenHelper below. The two must change together with any
            // table definition.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04fc493f015231943907da639a7d69d9')");
          }
          
          @Override
          public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `ObjInputStateData`");
            _db.execSQL("DROP TABLE IF EXISTS `BTInputStateData`");
            _db.execSQL("DROP TABLE IF EXISTS `ApiInputStateData`");
            // Registered callbacks are told of the destructive migration only after all three
            // drops, each receiving the same connection. A null list means no callbacks were
            // registered.
            if (InputStateDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = InputStateDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)InputStateDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);  
          }
          
          @Override
          public void onCreate(SupportSQLiteDatabase _db) {
            // Runs after the tables exist, so registered callbacks can seed or inspect the new
            // database.
            if (InputStateDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = InputStateDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)InputStateDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);  
          }
          
          @Override
          public void onOpen(SupportSQLiteDatabase _db) {
            // The connection is stored and the invalidation tracker initialised before the
            // callbacks run, so tracking is ready before any callback uses the database.
            InputStateDatabase_Impl.this.mDatabase = _db;
            InputStateDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (InputStateDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = InputStateDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)InputStateDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);  
          }
          
          @Override
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes any FTS sync triggers before migrations alter the tables.
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          @Override
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          @Override
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // Builds the expected columns of each table and compares them with what TableInfo.read
            // finds in the file. The first table that differs ends validation. Column arguments
            // are name, type, not-null flag, primary-key position, default value and origin. The
            // map capacity of 21 equals the column count.
            HashMap<String, TableInfo.Column> _columnsObjInputStateData = new HashMap<String, TableInfo.Column>(21);
            _columnsObjInputStateData.put("RecId", new TableInfo.Column("RecId", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("IsLowFuel", new TableInfo.Column("IsLowFuel", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("IsChargerNotPluggedInButRequired", new TableInfo.Column("IsChargerNotPluggedInButRequired", "INTEGER", true, 0, null, 1));
            // GpsTime and SourceBytes are the only nullable columns, matching the NOT NULL pattern
            // in the CREATE statements.
            _columnsObjInputStateData.put("GpsTime", new TableInfo.Column("GpsTime", "TEXT", false, 0, null, 1));
            // Primary-key position 1 marks ObjId as the sole key column; every other column uses
            // 0.
            _columnsObjInputStateData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, 1));
            _columnsObjInputStateData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("DoorsClosed", new TableInfo.Column("DoorsClosed", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("WindowsClosed", new TableInfo.Column("WindowsClosed", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("EngineOff", new TableInfo.Column("EngineOff", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("IgnitionOff", new TableInfo.Column("IgnitionOff", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("StarterLock", new TableInfo.Column("StarterLock", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("LocksOpen", new TableInfo.Column("LocksOpen", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("AccessoryIgnition", new TableInfo.Column("AccessoryIgnition", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("HazardLights", new TableInfo.Column("HazardLights", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("DippedBeam", new TableInfo.Column("DippedBeam", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("ParkingBrake", new TableInfo.Column("ParkingBrake", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("EngineHoodOpen", new TableInfo.Column("EngineHoodOpen", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("AutoGearboxStateP", new TableInfo.Column("AutoGearboxStateP", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("KeyProtected", new TableInfo.Column("KeyProtected", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("IsRemoteControlActive", new TableInfo.Column("IsRemoteControlActive", "INTEGER", true, 0, null, 1));
            _columnsObjInputStateData.put("SourceBytes", new TableInfo.Column("SourceBytes", "BLOB", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysObjInputStateData = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesObjInputStateData = new HashSet<TableInfo.Index>(0);
            TableInfo _infoObjInputStateData = new TableInfo("ObjInputStateData", _columnsObjInputStateData, _foreignKeysObjInputStateData, _indicesObjInputStateData);
            // Reads the live table's columns, foreign keys and indices. Equality fails on any
            // missing, extra or differently declared column.
            TableInfo _existingObjInputStateData = TableInfo.read(_db, "ObjInputStateData");
            // On a mismatch the result carries false and a message naming the table and entity
            // class, with the expected and found layouts. Room uses that message in the error it
            // raises.
            if (!_infoObjInputStateData.equals(_existingObjInputStateData))
              return new RoomOpenHelper.ValidationResult(false, "ObjInputStateData(pl.cysavo.pda.android.shared.data.ObjInputStateData).\n Expected:\n" + _infoObjInputStateData + "\n Found:\n" + _existingObjInputStateData); 
            // BTInputStateData expects 18 columns: the ObjInputStateData layout without RecId,
            // IsLowFuel and IsChargerNotPluggedInButRequired.
            HashMap<String, TableInfo.Column> _columnsBTInputStateData = new HashMap<String, TableInfo.Column>(18);
            _columnsBTInputStateData.put("GpsTime", new TableInfo.Column("GpsTime", "TEXT", false, 0, null, 1));
            _columnsBTInputStateData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, 1));
            _columnsBTInputStateData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("DoorsClosed", new TableInfo.Column("DoorsClosed", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("WindowsClosed", new TableInfo.Column("WindowsClosed", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("EngineOff", new TableInfo.Column("EngineOff", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("IgnitionOff", new TableInfo.Column("IgnitionOff", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("StarterLock", new TableInfo.Column("StarterLock", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("LocksOpen", new TableInfo.Column("LocksOpen", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("AccessoryIgnition", new TableInfo.Column("AccessoryIgnition", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("HazardLights", new TableInfo.Column("HazardLights", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("DippedBeam", new TableInfo.Column("DippedBeam", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("ParkingBrake", new TableInfo.Column("ParkingBrake", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("EngineHoodOpen", new TableInfo.Column("EngineHoodOpen", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("AutoGearboxStateP", new TableInfo.Column("AutoGearboxStateP", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("KeyProtected", new TableInfo.Column("KeyProtected", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("IsRemoteControlActive", new TableInfo.Column("IsRemoteControlActive", "INTEGER", true, 0, null, 1));
            _columnsBTInputStateData.put("SourceBytes", new TableInfo.Column("SourceBytes", "BLOB", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysBTInputStateData = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesBTInputStateData = new HashSet<TableInfo.Index>(0);
            TableInfo _infoBTInputStateData = new TableInfo("BTInputStateData", _columnsBTInputStateData, _foreignKeysBTInputStateData, _indicesBTInputStateData);
            TableInfo _existingBTInputStateData = TableInfo.read(_db, "BTInputStateData");
            if (!_infoBTInputStateData.equals(_existingBTInputStateData))
              return new RoomOpenHelper.ValidationResult(false, "BTInputStateData(pl.cysavo.pda.android.shared.data.BTInputStateData).\n Expected:\n" + _infoBTInputStateData + "\n Found:\n" + _existingBTInputStateData); 
            // ApiInputStateData expects exactly the same 21 columns as ObjInputStateData.
            HashMap<String, TableInfo.Column> _columnsApiInputStateData = new HashMap<String, TableInfo.Column>(21);
            _columnsApiInputStateData.put("RecId", new TableInfo.Column("RecId", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("IsLowFuel", new TableInfo.Column("IsLowFuel", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("IsChargerNotPluggedInButRequired", new TableInfo.Column("IsChargerNotPluggedInButRequired", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("GpsTime", new TableInfo.Column("GpsTime", "TEXT", false, 0, null, 1));
            _columnsApiInputStateData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, 1));
            _columnsApiInputStateData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("DoorsClosed", new TableInfo.Column("DoorsClosed", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("WindowsClosed", new TableInfo.Column("WindowsClosed", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("EngineOff", new TableInfo.Column("EngineOff", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("IgnitionOff", new TableInfo.Column("IgnitionOff", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("StarterLock", new TableInfo.Column("StarterLock", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("LocksOpen", new TableInfo.Column("LocksOpen", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("AccessoryIgnition", new TableInfo.Column("AccessoryIgnition", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("HazardLights", new TableInfo.Column("HazardLights", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("DippedBeam", new TableInfo.Column("DippedBeam", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("ParkingBrake", new TableInfo.Column("ParkingBrake", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("EngineHoodOpen", new TableInfo.Column("EngineHoodOpen", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("AutoGearboxStateP", new TableInfo.Column("AutoGearboxStateP", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("KeyProtected", new TableInfo.Column("KeyProtected", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("IsRemoteControlActive", new TableInfo.Column("IsRemoteControlActive", "INTEGER", true, 0, null, 1));
            _columnsApiInputStateData.put("SourceBytes", new TableInfo.Column("SourceBytes", "BLOB", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysApiInputStateData = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesApiInputStateData = new HashSet<TableInfo.Index>(0);
            TableInfo _infoApiInputStateData = new TableInfo("ApiInputStateData", _columnsApiInputStateData, _foreignKeysApiInputStateData, _indicesApiInputStateData);
            TableInfo _existingApiInputStateData = TableInfo.read(_db, "ApiInputStateData");
            if (!_infoApiInputStateData.equals(_existingApiInputStateData))
              return new RoomOpenHelper.ValidationResult(false, "ApiInputStateData(pl.cysavo.pda.android.shared.data.ApiInputStateData).\n Expected:\n" + _infoApiInputStateData + "\n Found:\n" + _existingApiInputStateData); 
            // Reached only when all three tables match their expected layouts.
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        },"04fc493f015231943907da639a7d69d9", "5b791b768378d778b870fb4bd558900c");
    // The helper is configured with the database name and the RoomOpenHelper above as its
    // callback. The two strings passed to RoomOpenHelper are the identity hash and the legacy hash
    // that are checked against room_master_table.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory carried by the configuration creates the actual helper, so the SQLite
    // implementation is chosen by whoever built that configuration.
    SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO class to the converter classes it declares, so Room can check that each one was
    // supplied before the DAO is used.
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InputStateDao.class, InputStateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
  
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are defined. Arrays.asList returns a fixed-size list, so callers
    // cannot add to it.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }
  
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so an empty set is returned.
    HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
