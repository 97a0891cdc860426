/*
 * Provides the concrete Room database for a single table, ClientObjDataExtended, keyed by ObjId.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite helper factory. On
 * first use the delegate creates the table and stores the schema identity hash; on every open it
 * compares the live table against the expected 101-column layout and reports a mismatch. getObjDao
 * hands out one shared DAO bound to this instance. The invalidation tracker watches only
 * ClientObjDataExtended, so any write there notifies observers. clearAllTables empties that table.
 * No auto-migrations or migration specs are declared, so schema changes depend on whatever the
 * DatabaseConfiguration supplies.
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

import app.bravara.ObjDao;
import app.bravara.ObjDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema version 10; the column layout written in createAllTables must stay identical to the one
 * checked in onValidateSchema.
 */
public final class ObjDatabase_Impl extends ObjDatabase {
  /**
   * Written at most once, under the lock in getObjDao; volatile so the unlocked read there sees a
   * fully built DAO that another thread published.
   */
  private volatile ObjDao objDao;

  /**
   * Uses double-checked locking: the first null test skips the lock once the DAO exists, and the
   * test inside the lock stops two threads that both saw null from each building one, so every
   * caller gets the same instance.
   */
  @Override
  public ObjDao getObjDao() {
    if (objDao != null) {
      return objDao;
    } else {
      synchronized(this) {
        // Re-checked because another thread may have created the DAO while this one waited for the
        // monitor.
        if(objDao == null) {
          objDao = new ObjDaoImpl(this);
        }
        return objDao;
      }
    }
  }

  /**
   * Deletes every row but keeps the table and schema, then compacts the file when no outer
   * transaction is open.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    // The connection is taken before the transaction starts so the finally block can still
    // checkpoint and vacuum through it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the RoomDatabase transaction methods rather than the raw connection so Room's
      // own transaction handling and change tracking apply to the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientObjDataExtended`");
      // Without this mark, endTransaction rolls back and the table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when the DELETE throws, so the transaction is always closed, rolled back in that
      // case.
      super.endTransaction();
      // Forces the write-ahead log back into the main database file; the result cursor is not
      // needed, so it is closed at once to avoid leaking it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had already opened one,
      // endTransaction only closed the nested level, so the file is left uncompacted rather than
      // throwing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tracks one table, with no shadow (full-text-search) tables and no views, so both maps stay
   * empty.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Table names given here are the only ones whose writes trigger invalidation callbacks; a new
    // entity table would have to be listed too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientObjDataExtended");
  }

  /**
   * Builds the SQLite helper whose open callback creates, migrates and validates the schema. The
   * identity hash passed after the delegate must equal the one stored in createAllTables, or
   * opening an existing file counts as a schema mismatch.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 10 is compared with the version stored in the database file; a difference sends
    // RoomOpenHelper to the configured migrations or, if allowed, to dropAllTables followed by
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already holds the table. Columns without NOT
        // NULL, such as forcedActiveMapIcon, CatalogPrice, AskingPrice and the TEXT columns,
        // accept NULL; every other column must be given a value on insert. Types and nullability
        // here must match the map in onValidateSchema one for one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientObjDataExtended` (`forcedActiveMapIcon` INTEGER, `UnconfirmedEventsCount` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, `isMyObj` INTEGER NOT NULL, `isDistanceValid` INTEGER NOT NULL, `distance` REAL NOT NULL, `timeInMinutes` REAL NOT NULL, `IsNotAvailableForUser` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `ObjName` TEXT, `GroupId` INTEGER NOT NULL, `GroupName` TEXT, `ObjType` INTEGER NOT NULL, `ObjInputData` TEXT, `IsConfigEditable` INTEGER NOT NULL, `Sensors` TEXT, `SN` INTEGER NOT NULL, `IsTagEnabled` INTEGER NOT NULL, `ObjHardware` INTEGER NOT NULL, `ObjPhone` TEXT, `Version` TEXT, `IsTagOrSensorEnabled` INTEGER NOT NULL, `IsGsmCommand` INTEGER NOT NULL, `IsGpsAccuracyCircleEnabled` INTEGER NOT NULL, `IsFuelVehicle` INTEGER NOT NULL, `IsSensorRota` INTEGER NOT NULL, `IsSIMCard` INTEGER NOT NULL, `HasCanTotalOdometer` INTEGER NOT NULL, `HasMaxAcceleration` INTEGER NOT NULL, `HasSensorAcc` INTEGER NOT NULL, `HasCanTotalFuel` INTEGER NOT NULL, `IsInternalTemperature` INTEGER NOT NULL, `IsTempFirstSensor` INTEGER NOT NULL, `IsTempSecondSensor` INTEGER NOT NULL, `IsTempThirdSensor` INTEGER NOT NULL, `IsTempFourthSensor` INTEGER NOT NULL, `InternalTempInputName` TEXT, `InternalTempUnit` TEXT, `Temp1InputName` TEXT, `Temp1Unit` TEXT, `Temp2InputName` TEXT, `Temp2Unit` TEXT, `Temp3InputName` TEXT, `Temp3Unit` TEXT, `Temp4InputName` TEXT, `Temp4Unit` TEXT, `FuelTank` REAL NOT NULL, `HasBattery` INTEGER NOT NULL, `ObjExtName` TEXT, `ObjFuelUseCity` REAL NOT NULL, `ObjFuelUseHighway` REAL NOT NULL, `ObjFuelUseMixed` REAL NOT NULL, `MonthlyAvgFuelPerDistance` REAL NOT NULL, `ObjLimitData` TEXT, `HighRotaValue` INTEGER NOT NULL, `AdminDesc` TEXT, `UsageCostPerHour` REAL NOT NULL, `UsageCostPerKilometer` REAL NOT NULL, `UsageCostPerUse` REAL NOT NULL, `GroupUsageCostPerHour` REAL NOT NULL, `GroupUsageCostPerKilometer` REAL NOT NULL, `GroupMinCostOfUsage` REAL NOT NULL, `GroupParkingCostPerHour` REAL NOT NULL, `GroupMaxDailyTimeCost` REAL NOT NULL, `GroupUsageCostPerHourWithFuel` REAL NOT NULL, `GroupMaxDailyTimeCostWithFuel` REAL NOT NULL, `GroupParkingCostPerHourWithFuel` REAL NOT NULL, `VehicleClass` TEXT, `ObjBasePointId` INTEGER NOT NULL, `ObjBasePointName` TEXT, `ObjSharingType` INTEGER NOT NULL, `UUID` TEXT, `OwnerContactPhone` TEXT, `IntercomCode` TEXT, `ObjNote` TEXT, `ObjRegistrationNumber` TEXT, `ObjMake` TEXT, `ObjModel` TEXT, `CompanyId` INTEGER NOT NULL, `BrandCompanyName` TEXT, `ObjLockingModeMask` INTEGER NOT NULL, `MinPersons` INTEGER NOT NULL, `MaxPersons` INTEGER NOT NULL, `ClientCostData` TEXT, `CustomIconBase64Hash` TEXT, `CustomMapIconBase64Hash` TEXT, `ParkingNMSOrUUIDS` TEXT, `FuelCardPIN` TEXT, `ObjSharingAttributeMask` INTEGER NOT NULL, `OpeningHoursFrom` TEXT, `OpeningHoursTo` TEXT, `ObjAttributeMask` INTEGER NOT NULL, `Priority` INTEGER NOT NULL, `CatalogPrice` REAL, `AskingPrice` REAL, `Damages` TEXT, `ObjProductionYear` INTEGER NOT NULL, `Odometer` REAL NOT NULL, `ChangeId` INTEGER NOT NULL, `MediaType2Count` TEXT, PRIMARY KEY(`ObjId`))");
        // Holds a single row recording which schema the file was created with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is a fixed key and INSERT OR REPLACE overwrites it, so the table never holds
        // more than one row; the stored hash is what later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c7cb63c27e8af45e70f53d5f36cc83f5')");
      }

      // Used for destructive migration: drops the one entity table, then tells each registered
      // callback that the data was discarded.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ClientObjDataExtended`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          // The size is read once; the loop walks the list by index in registration order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a brand-new file, so callbacks see an empty, fully created
      // table.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters: the connection is stored and change tracking is set up on it before user
      // callbacks run, so a callback that queries or writes sees tracking already active.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any full-text-search sync triggers before migrations touch tables; this schema
      // declares no such tables, so normally there is nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because there are no full-text-search tables or views whose triggers would need
      // rebuilding after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Describes the expected table, reads the real one from the open database and compares them;
      // only the single table is checked. Each Column takes name, type affinity, not-null flag,
      // primary-key position (0 when not part of the key), default value (none here) and origin.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 101 equals the number of columns put below, so the map never resizes while
        // being filled.
        final HashMap<String, TableInfo.Column> _columnsClientObjDataExtended = new HashMap<String, TableInfo.Column>(101);
        // Example: forcedActiveMapIcon is INTEGER with not-null false, matching its declaration
        // without NOT NULL in createAllTables.
        _columnsClientObjDataExtended.put("forcedActiveMapIcon", new TableInfo.Column("forcedActiveMapIcon", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UnconfirmedEventsCount", new TableInfo.Column("UnconfirmedEventsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isMyObj", new TableInfo.Column("isMyObj", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isDistanceValid", new TableInfo.Column("isDistanceValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("timeInMinutes", new TableInfo.Column("timeInMinutes", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsNotAvailableForUser", new TableInfo.Column("IsNotAvailableForUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ObjId is the only column with key position 1, matching PRIMARY KEY(`ObjId`); a composite
        // key would number its columns 1, 2 and so on.
        _columnsClientObjDataExtended.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupId", new TableInfo.Column("GroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjType", new TableInfo.Column("ObjType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjInputData", new TableInfo.Column("ObjInputData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsConfigEditable", new TableInfo.Column("IsConfigEditable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Sensors", new TableInfo.Column("Sensors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("SN", new TableInfo.Column("SN", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTagEnabled", new TableInfo.Column("IsTagEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjHardware", new TableInfo.Column("ObjHardware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjPhone", new TableInfo.Column("ObjPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Version", new TableInfo.Column("Version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTagOrSensorEnabled", new TableInfo.Column("IsTagOrSensorEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsGsmCommand", new TableInfo.Column("IsGsmCommand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsGpsAccuracyCircleEnabled", new TableInfo.Column("IsGpsAccuracyCircleEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsFuelVehicle", new TableInfo.Column("IsFuelVehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsSensorRota", new TableInfo.Column("IsSensorRota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsSIMCard", new TableInfo.Column("IsSIMCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasCanTotalOdometer", new TableInfo.Column("HasCanTotalOdometer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasMaxAcceleration", new TableInfo.Column("HasMaxAcceleration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasSensorAcc", new TableInfo.Column("HasSensorAcc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasCanTotalFuel", new TableInfo.Column("HasCanTotalFuel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsInternalTemperature", new TableInfo.Column("IsInternalTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempFirstSensor", new TableInfo.Column("IsTempFirstSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempSecondSensor", new TableInfo.Column("IsTempSecondSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempThirdSensor", new TableInfo.Column("IsTempThirdSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempFourthSensor", new TableInfo.Column("IsTempFourthSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("InternalTempInputName", new TableInfo.Column("InternalTempInputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("InternalTempUnit", new TableInfo.Column("InternalTempUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp1InputName", new TableInfo.Column("Temp1InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp1Unit", new TableInfo.Column("Temp1Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp2InputName", new TableInfo.Column("Temp2InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp2Unit", new TableInfo.Column("Temp2Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp3InputName", new TableInfo.Column("Temp3InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp3Unit", new TableInfo.Column("Temp3Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp4InputName", new TableInfo.Column("Temp4InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp4Unit", new TableInfo.Column("Temp4Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("FuelTank", new TableInfo.Column("FuelTank", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasBattery", new TableInfo.Column("HasBattery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjExtName", new TableInfo.Column("ObjExtName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseCity", new TableInfo.Column("ObjFuelUseCity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseHighway", new TableInfo.Column("ObjFuelUseHighway", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseMixed", new TableInfo.Column("ObjFuelUseMixed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MonthlyAvgFuelPerDistance", new TableInfo.Column("MonthlyAvgFuelPerDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjLimitData", new TableInfo.Column("ObjLimitData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HighRotaValue", new TableInfo.Column("HighRotaValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("AdminDesc", new TableInfo.Column("AdminDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerHour", new TableInfo.Column("UsageCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerKilometer", new TableInfo.Column("UsageCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerUse", new TableInfo.Column("UsageCostPerUse", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerHour", new TableInfo.Column("GroupUsageCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerKilometer", new TableInfo.Column("GroupUsageCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMinCostOfUsage", new TableInfo.Column("GroupMinCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupParkingCostPerHour", new TableInfo.Column("GroupParkingCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMaxDailyTimeCost", new TableInfo.Column("GroupMaxDailyTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerHourWithFuel", new TableInfo.Column("GroupUsageCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMaxDailyTimeCostWithFuel", new TableInfo.Column("GroupMaxDailyTimeCostWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupParkingCostPerHourWithFuel", new TableInfo.Column("GroupParkingCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("VehicleClass", new TableInfo.Column("VehicleClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjBasePointId", new TableInfo.Column("ObjBasePointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjBasePointName", new TableInfo.Column("ObjBasePointName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjSharingType", new TableInfo.Column("ObjSharingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UUID", new TableInfo.Column("UUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OwnerContactPhone", new TableInfo.Column("OwnerContactPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IntercomCode", new TableInfo.Column("IntercomCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjNote", new TableInfo.Column("ObjNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjRegistrationNumber", new TableInfo.Column("ObjRegistrationNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjMake", new TableInfo.Column("ObjMake", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjModel", new TableInfo.Column("ObjModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("BrandCompanyName", new TableInfo.Column("BrandCompanyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjLockingModeMask", new TableInfo.Column("ObjLockingModeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MinPersons", new TableInfo.Column("MinPersons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MaxPersons", new TableInfo.Column("MaxPersons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ClientCostData", new TableInfo.Column("ClientCostData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CustomIconBase64Hash", new TableInfo.Column("CustomIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CustomMapIconBase64Hash", new TableInfo.Column("CustomMapIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ParkingNMSOrUUIDS", new TableInfo.Column("ParkingNMSOrUUIDS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("FuelCardPIN", new TableInfo.Column("FuelCardPIN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjSharingAttributeMask", new TableInfo.Column("ObjSharingAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OpeningHoursFrom", new TableInfo.Column("OpeningHoursFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OpeningHoursTo", new TableInfo.Column("OpeningHoursTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjAttributeMask", new TableInfo.Column("ObjAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Priority", new TableInfo.Column("Priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // CatalogPrice and AskingPrice are the only REAL columns marked nullable; the other REAL
        // columns carry NOT NULL in createAllTables.
        _columnsClientObjDataExtended.put("CatalogPrice", new TableInfo.Column("CatalogPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("AskingPrice", new TableInfo.Column("AskingPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Damages", new TableInfo.Column("Damages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjProductionYear", new TableInfo.Column("ObjProductionYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Odometer", new TableInfo.Column("Odometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MediaType2Count", new TableInfo.Column("MediaType2Count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are declared, so both expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientObjDataExtended = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientObjDataExtended = new HashSet<TableInfo.Index>(0);
        // Bundles the expected columns, keys and indices under the table name used in
        // createAllTables.
        final TableInfo _infoClientObjDataExtended = new TableInfo("ClientObjDataExtended", _columnsClientObjDataExtended, _foreignKeysClientObjDataExtended, _indicesClientObjDataExtended);
        final TableInfo _existingClientObjDataExtended = TableInfo.read(_db, "ClientObjDataExtended");
        // Any difference in a column's type, nullability or key position, or an extra or missing
        // column, makes the two descriptions unequal.
        if (! _infoClientObjDataExtended.equals(_existingClientObjDataExtended)) {
          // Returns a failed result whose message names the entity class and prints both layouts,
          // so the mismatching column can be found by comparing Expected with Found.
          return new RoomOpenHelper.ValidationResult(false, "ClientObjDataExtended(pl.cysavo.pda.android.shared.data.ClientObjDataExtended).\n"
                  + " Expected:\n" + _infoClientObjDataExtended + "\n"
                  + " Found:\n" + _existingClientObjDataExtended);
        }
        // A match means the file's schema equals what createAllTables would build.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c7cb63c27e8af45e70f53d5f36cc83f5", "b0ba9b4e64f1f1479d9e6b5cba064b00");
    // Name and context come from the caller's configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory also comes from the configuration, so the SQLite implementation is chosen by
    // whoever builds the database, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Maps each DAO class to the type converter classes it uses, so Room can check at build time
   * that instances of each were supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Delegates to the DAO implementation, so adding a converter there needs no change in this
    // class.
    _typeConvertersMap.put(ObjDao.class, ObjDaoImpl.getTypeConverters());
    return _typeConvertersMap;
  }

  /**
   * Declares no automatic migrations, so the spec map passed in is ignored and an empty list is
   * returned.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * No automatic-migration spec classes are required, so a new empty set is returned and none need
   * be registered on the builder.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
