/*
 * Implements CurrentRentDatabase as a Room database at schema version 6 with one table, RentData,
 * keyed by ShipmentId. createOpenHelper wraps a RoomOpenHelper around an anonymous delegate. That
 * delegate creates, validates or drops the table when the file is opened, and its onOpen hands the
 * connection back to this object and starts the invalidation tracker from
 * createInvalidationTracker. currentRentDao lazily builds one RentDataDaoImpl over this object.
 * clearAllTables empties the table in a transaction, then checkpoints and vacuums the file.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.dao.RentDataDao;
import app.dao.RentDataDaoImpl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The anonymous delegate inside createOpenHelper reads and writes the inherited mCallbacks and
 * mDatabase fields, so schema events and the open connection flow back into this object's
 * RoomDatabase state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CurrentRentDatabase_Impl extends CurrentRentDatabase {
  // Holds the single DAO for this database instance; volatile so a thread reading it outside the
  // lock in currentRentDao sees either null or a fully constructed RentDataDaoImpl.
  private volatile RentDataDao _rentDao;

  @Override
  public RentDataDao currentRentDao() {
    // Fast path: once the DAO exists, callers get it without taking the monitor on this object.
    if (_rentDao != null) {
      return _rentDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads may both have seen null above; only the
        // first to enter builds the DAO, and the second returns that same instance.
        if(_rentDao == null) {
          _rentDao = new RentDataDaoImpl(this);
        }
        return _rentDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed in the builder,
    // since the delete and VACUUM below block until done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through RoomDatabase rather than directly on _db so Room's own
      // transaction handling, including its invalidation bookkeeping, applies to the delete.
      super.beginTransaction();
      // Deletes every RentData row but keeps the table and room_master_table, so the schema and
      // stored identity hash stay valid for the next open.
      _db.execSQL("DELETE FROM `RentData`");
      // If the delete throws, this line is skipped and endTransaction in the finally block rolls
      // the delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Flush the write-ahead log and reclaim space once the table is empty.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no enclosing transaction
      // begun by the caller is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps start empty and the tracker
    // watches just RentData; observers registered for RentData are notified after writes to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RentData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 is the schema version this code expects; RoomOpenHelper compares it with the
    // file's version and runs the configured migrations, or drops and recreates through
    // dropAllTables and createAllTables when destructive fallback is enabled, and otherwise fails
    // to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Creates 59 columns with ShipmentId as the only primary key, so the table holds at most
        // one row per ShipmentId; each NOT NULL here must be notNull true in onValidateSchema, or
        // a freshly created file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RentData` (`PaymentStatus` INTEGER NOT NULL, `ReservationStartDateTime` TEXT, `ReservationStopDateTime` TEXT, `ReservationCancelDateTime` TEXT, `ReservationConsumedDateTime` TEXT, `NextReservationExtensionPossibleDateTime` TEXT, `PaymentStartDateTime` TEXT, `UserStartTime` TEXT, `UserStopTime` TEXT, `UserTimeInMin` INTEGER NOT NULL, `CurrentDateTimeLocal` TEXT, `UsageTimeInSec` INTEGER NOT NULL, `UsageFuel` INTEGER NOT NULL, `UsageDistance` INTEGER NOT NULL, `UserDistanceInKm` INTEGER NOT NULL, `UsageCost` INTEGER NOT NULL, `UsageCostWithoutDiscount` INTEGER NOT NULL, `UsageStartLocation` TEXT, `UsageStopLocation` TEXT, `EncryptionKey` TEXT, `ObjInputMap` TEXT, `MoneyBoxPayment` INTEGER NOT NULL, `BTData` TEXT, `DynamicFare` TEXT, `DrivingStyleSummaryNote` INTEGER, `DrivingStyleSummaryDescriptionCode` INTEGER NOT NULL, `DrivingStyleMoneyBoxDepositDiscount` INTEGER NOT NULL, `OpenabilityStatus` INTEGER NOT NULL, `RemoteControlOpenabilityStatus` INTEGER NOT NULL, `TimeToLeave` TEXT, `UserDrivingTimeInMin` INTEGER NOT NULL, `UserParkingTimeInMin` INTEGER NOT NULL, `FuelCostUnit` INTEGER NOT NULL, `FuelMaintenanceCostUnit` INTEGER NOT NULL, `OverlimitUsageDistance` INTEGER NOT NULL, `CO2Saved` INTEGER NOT NULL, `FuelSaved` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `MasterObjId` INTEGER NOT NULL, `ObjName` TEXT, `MasterObjName` TEXT, `PaymentType` INTEGER NOT NULL, `PaymentKind` INTEGER NOT NULL, `CurrentDateTime` TEXT, `IsConsumed` INTEGER NOT NULL, `IsReservationConsumed` INTEGER NOT NULL, `TypeMask` INTEGER NOT NULL, `IsRemovable` INTEGER NOT NULL, `FareKind` INTEGER NOT NULL, `CanSwitchBetweenPrivateAndCorporate` INTEGER NOT NULL, `UsageStartDateTime` TEXT, `UsageStopDateTime` TEXT, `ReservationApprovalStatus` INTEGER NOT NULL, `ServiceOrderId` INTEGER NOT NULL, `AccountAccepted` INTEGER NOT NULL, `LastSampleRec` TEXT, `ClientCostData` TEXT, PRIMARY KEY(`ShipmentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table stores the identity hash; it must equal the first hash
        // string passed to RoomOpenHelper at the end of this delegate, because Room compares the
        // two on open to detect a schema that differs from this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'acf59567f31fb42b9e82ea663066046b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only RentData is dropped, and room_master_table is left for createAllTables to
        // overwrite; mCallbacks may be null, so each callback loop here is guarded, and callbacks
        // hear of the destructive migration only after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `RentData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after RoomOpenHelper has created a new file through createAllTables, so user
        // callbacks see the tables already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the open connection in RoomDatabase state and prepares the invalidation tracker
        // on it before user onOpen callbacks run, so those callbacks start with a fully
        // initialised database object.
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
        // Builds the expected shape of RentData, with the 59 columns as initial capacity: each
        // entry gives the SQL type, whether the column is NOT NULL, and its primary key position,
        // which is 1 for ShipmentId and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsRentData = new HashMap<String, TableInfo.Column>(59);
        _columnsRentData.put("PaymentStatus", new TableInfo.Column("PaymentStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ReservationStartDateTime", new TableInfo.Column("ReservationStartDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ReservationStopDateTime", new TableInfo.Column("ReservationStopDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ReservationCancelDateTime", new TableInfo.Column("ReservationCancelDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ReservationConsumedDateTime", new TableInfo.Column("ReservationConsumedDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("NextReservationExtensionPossibleDateTime", new TableInfo.Column("NextReservationExtensionPossibleDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("PaymentStartDateTime", new TableInfo.Column("PaymentStartDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserStartTime", new TableInfo.Column("UserStartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserStopTime", new TableInfo.Column("UserStopTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserTimeInMin", new TableInfo.Column("UserTimeInMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("CurrentDateTimeLocal", new TableInfo.Column("CurrentDateTimeLocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageTimeInSec", new TableInfo.Column("UsageTimeInSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageFuel", new TableInfo.Column("UsageFuel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageDistance", new TableInfo.Column("UsageDistance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserDistanceInKm", new TableInfo.Column("UserDistanceInKm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageCost", new TableInfo.Column("UsageCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageCostWithoutDiscount", new TableInfo.Column("UsageCostWithoutDiscount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageStartLocation", new TableInfo.Column("UsageStartLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageStopLocation", new TableInfo.Column("UsageStopLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("EncryptionKey", new TableInfo.Column("EncryptionKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ObjInputMap", new TableInfo.Column("ObjInputMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("MoneyBoxPayment", new TableInfo.Column("MoneyBoxPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("BTData", new TableInfo.Column("BTData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("DynamicFare", new TableInfo.Column("DynamicFare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only INTEGER column without NOT NULL, so notNull is false here; if a migration
        // created it as NOT NULL, the columns would differ and validation would fail.
        _columnsRentData.put("DrivingStyleSummaryNote", new TableInfo.Column("DrivingStyleSummaryNote", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("DrivingStyleSummaryDescriptionCode", new TableInfo.Column("DrivingStyleSummaryDescriptionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("DrivingStyleMoneyBoxDepositDiscount", new TableInfo.Column("DrivingStyleMoneyBoxDepositDiscount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("OpenabilityStatus", new TableInfo.Column("OpenabilityStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("RemoteControlOpenabilityStatus", new TableInfo.Column("RemoteControlOpenabilityStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("TimeToLeave", new TableInfo.Column("TimeToLeave", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserDrivingTimeInMin", new TableInfo.Column("UserDrivingTimeInMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UserParkingTimeInMin", new TableInfo.Column("UserParkingTimeInMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("FuelCostUnit", new TableInfo.Column("FuelCostUnit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("FuelMaintenanceCostUnit", new TableInfo.Column("FuelMaintenanceCostUnit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("OverlimitUsageDistance", new TableInfo.Column("OverlimitUsageDistance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("CO2Saved", new TableInfo.Column("CO2Saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("FuelSaved", new TableInfo.Column("FuelSaved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("MasterObjId", new TableInfo.Column("MasterObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("MasterObjName", new TableInfo.Column("MasterObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("PaymentType", new TableInfo.Column("PaymentType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("PaymentKind", new TableInfo.Column("PaymentKind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("IsConsumed", new TableInfo.Column("IsConsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("IsReservationConsumed", new TableInfo.Column("IsReservationConsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("IsRemovable", new TableInfo.Column("IsRemovable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("FareKind", new TableInfo.Column("FareKind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("CanSwitchBetweenPrivateAndCorporate", new TableInfo.Column("CanSwitchBetweenPrivateAndCorporate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageStartDateTime", new TableInfo.Column("UsageStartDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("UsageStopDateTime", new TableInfo.Column("UsageStopDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ReservationApprovalStatus", new TableInfo.Column("ReservationApprovalStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ServiceOrderId", new TableInfo.Column("ServiceOrderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("AccountAccepted", new TableInfo.Column("AccountAccepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("LastSampleRec", new TableInfo.Column("LastSampleRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRentData.put("ClientCostData", new TableInfo.Column("ClientCostData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The table declares no foreign keys and no indices, so both sets are empty; an index
        // added to the file by a migration would make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRentData = new TableInfo("RentData", _columnsRentData, _foreignKeysRentData, _indicesRentData);
        final TableInfo _existingRentData = TableInfo.read(_db, "RentData");
        // Any difference in column set, type affinity, nullability or key position fails
        // validation, and RoomOpenHelper then stops the open with an error carrying this message,
        // which shows the expected and found tables side by side.
        if (! _infoRentData.equals(_existingRentData)) {
          return new RoomOpenHelper.ValidationResult(false, "RentData(pl.cysavo.pda.android.alttaxishared.data.RentData).\n"
                  + " Expected:\n" + _infoRentData + "\n"
                  + " Found:\n" + _existingRentData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before migrations run; createAllTables makes no FTS
        // table, so a file it created has none.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "acf59567f31fb42b9e82ea663066046b", "d9ac50e37fdddc91d4daef8b524043af");
    // The file name comes from the builder configuration; when it is null, the SQLite open helper
    // opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the concrete SQLite helper; the RoomOpenHelper
    // callback runs creation, validation and migration when that helper opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Maps the DAO to the type converters it requires, keyed by the DAO interface.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RentDataDao.class, RentDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations exist, so each change of schema version up to 6 must be covered by
    // migrations passed to the builder or by destructive fallback.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
