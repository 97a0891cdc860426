/*
 * Opens, creates, validates and clears the SQLite store behind ReservationDatabase, whose one
 * table, ReservationData, is keyed by ShipmentId. createOpenHelper wraps a RoomOpenHelper delegate
 * at schema version 7 in the helper made by the configuration's factory. That delegate creates the
 * table, drops it on destructive recreation, compares the live columns with the 41 it expects, and
 * forwards lifecycle events to registered callbacks. onOpen stores the opened database in
 * mDatabase and starts the invalidation tracker, which watches only ReservationData. The DAO is
 * built lazily once and reused, and clearAllTables deletes all rows off the main thread.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao.ReservationDao;
import app.dao.ReservationDaoImpl;

/**
 * Concrete database for ReservationDatabase; getReservationDao passes this same instance to
 * ReservationDaoImpl, so the DAO and the helper built in createOpenHelper belong to one object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDatabase_Impl extends ReservationDatabase {
  // Volatile so the unlocked first check in getReservationDao sees a DAO only after its
  // construction inside the synchronized block has finished; stays null until the first call.
  private volatile ReservationDao _reservationDao;

  // Builds the open helper for one configuration: the RoomOpenHelper callback below carries all
  // schema handling, while the configuration's sqliteOpenHelperFactory decides the concrete helper
  // implementation.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 7 is compared with the version stored in the file; an older file is migrated, or is
    // dropped and recreated through dropAllTables when the configuration allows that.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags here must agree with onValidateSchema below. For
        // example, PaymentId is INTEGER NOT NULL here and is expected as INTEGER with notNull true
        // there, so changing only one side makes validation fail on the next open. IF NOT EXISTS
        // lets the statement run against a file that already holds the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ReservationData` (`PaymentId` INTEGER NOT NULL, `InvoicePayerDescriptorId` TEXT, `StartTime` TEXT, `StopTime` TEXT, `Notes` TEXT, `ObjType` TEXT, `StartLocation` TEXT, `StartLongitude` INTEGER NOT NULL, `StartLatitude` INTEGER NOT NULL, `ReservationTimeCost` INTEGER NOT NULL, `CostPerKm` REAL NOT NULL, `CostPerDrivingMinute` REAL NOT NULL, `CostPerStopMinute` REAL NOT NULL, `MoneyBoxId` INTEGER NOT NULL, `DynamicFareId` INTEGER NOT NULL, `PersonCount` INTEGER NOT NULL, `Description` TEXT, `AdditionalServices` TEXT, `Code` TEXT, `ShipmentId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `MasterObjId` INTEGER NOT NULL, `ObjName` TEXT, `MasterObjName` TEXT, `PaymentType` INTEGER NOT NULL, `PaymentKind` INTEGER NOT NULL, `CurrentDateTime` TEXT, `IsConsumed` INTEGER NOT NULL, `IsReservationConsumed` INTEGER NOT NULL, `TypeMask` INTEGER NOT NULL, `IsRemovable` INTEGER NOT NULL, `FareKind` INTEGER NOT NULL, `CanSwitchBetweenPrivateAndCorporate` INTEGER NOT NULL, `UsageStartDateTime` TEXT, `UsageStopDateTime` TEXT, `ReservationApprovalStatus` INTEGER NOT NULL, `ServiceOrderId` INTEGER NOT NULL, `AccountAccepted` INTEGER NOT NULL, `LastSampleRec` TEXT, `ClientCostData` TEXT, PRIMARY KEY(`ShipmentId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id keeps exactly one identity row. The stored hash
        // must equal the first hash passed to RoomOpenHelper at the end of this delegate, or
        // opening an existing file fails the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8c250d32fc9d83746ac4792f38e2b29')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only ReservationData is dropped; room_master_table stays, and its identity row is
        // rewritten when createAllTables runs again.
        db.execSQL("DROP TABLE IF EXISTS `ReservationData`");
        // mCallbacks is null when no callbacks were registered, hence the guard; after the drop
        // each callback hears onDestructiveMigration in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs once, right after createAllTables on a new file, and gives each registered callback
        // onCreate in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the invalidation tracker is initialized and before the user
        // onOpen callbacks run, so code in those steps finds the database already in place.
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
        // Removes FTS sync triggers before any migration SQL runs, so the migration statements do
        // not fire them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because nothing is recreated after a migration finishes.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected schema, one entry per column giving name, SQL type, NOT NULL flag, primary key
        // position (0 for none) and no default value; the capacity of 41 equals the number of
        // columns.
        final HashMap<String, TableInfo.Column> _columnsReservationData = new HashMap<String, TableInfo.Column>(41);
        _columnsReservationData.put("PaymentId", new TableInfo.Column("PaymentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("InvoicePayerDescriptorId", new TableInfo.Column("InvoicePayerDescriptorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ObjType", new TableInfo.Column("ObjType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("StartLocation", new TableInfo.Column("StartLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("StartLongitude", new TableInfo.Column("StartLongitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("StartLatitude", new TableInfo.Column("StartLatitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ReservationTimeCost", new TableInfo.Column("ReservationTimeCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CostPerKm", new TableInfo.Column("CostPerKm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CostPerDrivingMinute", new TableInfo.Column("CostPerDrivingMinute", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CostPerStopMinute", new TableInfo.Column("CostPerStopMinute", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("MoneyBoxId", new TableInfo.Column("MoneyBoxId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("DynamicFareId", new TableInfo.Column("DynamicFareId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("PersonCount", new TableInfo.Column("PersonCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("AdditionalServices", new TableInfo.Column("AdditionalServices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("Code", new TableInfo.Column("Code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ShipmentId is the only column with primary key position 1, which mirrors PRIMARY
        // KEY(`ShipmentId`) in createAllTables; a composite key would number its columns 1, 2 and
        // so on.
        _columnsReservationData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("MasterObjId", new TableInfo.Column("MasterObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("MasterObjName", new TableInfo.Column("MasterObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("PaymentType", new TableInfo.Column("PaymentType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("PaymentKind", new TableInfo.Column("PaymentKind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("IsConsumed", new TableInfo.Column("IsConsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("IsReservationConsumed", new TableInfo.Column("IsReservationConsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("IsRemovable", new TableInfo.Column("IsRemovable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("FareKind", new TableInfo.Column("FareKind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("CanSwitchBetweenPrivateAndCorporate", new TableInfo.Column("CanSwitchBetweenPrivateAndCorporate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("UsageStartDateTime", new TableInfo.Column("UsageStartDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("UsageStopDateTime", new TableInfo.Column("UsageStopDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ReservationApprovalStatus", new TableInfo.Column("ReservationApprovalStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ServiceOrderId", new TableInfo.Column("ServiceOrderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("AccountAccepted", new TableInfo.Column("AccountAccepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("LastSampleRec", new TableInfo.Column("LastSampleRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationData.put("ClientCostData", new TableInfo.Column("ClientCostData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that the table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservationData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservationData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservationData = new TableInfo("ReservationData", _columnsReservationData, _foreignKeysReservationData, _indicesReservationData);
        // Reads the live table description from the opened file and compares it by equality. A
        // mismatch returns false with both descriptions in the message, which makes the open fail
        // instead of using the table.
        final TableInfo _existingReservationData = TableInfo.read(db, "ReservationData");
        if (!_infoReservationData.equals(_existingReservationData)) {
          return new RoomOpenHelper.ValidationResult(false, "ReservationData(pl.cysavo.pda.android.alttaxishared.data.ReservationData).\n"
                  + " Expected:\n" + _infoReservationData + "\n"
                  + " Found:\n" + _existingReservationData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8c250d32fc9d83746ac4792f38e2b29", "f81c296aaa7890d5f4548c94562466d9");
    // configuration.name may be null, which the support library treats as an in-memory database
    // rather than a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tracks changes to ReservationData only; the empty maps mean there are no FTS shadow tables and
  // no views whose underlying tables must be followed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReservationData");
  }

  // Deletes every row but keeps the table, the identity row and the schema version.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, the checkpoint and VACUUM can
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase's own methods, so its transaction handling,
      // including invalidation notifications, applies to the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ReservationData`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup sits in finally, so it runs even if the DELETE throws. The checkpoint moves
      // write-ahead log pages into the main file before VACUUM rebuilds and shrinks it.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this method is called within an outer
      // transaction, the deletion joins that transaction and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps the DAO type to the converter classes it needs; RoomDatabase checks at setup that each
  // listed converter was given to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReservationDao.class, ReservationDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  // No auto-migration specs or auto-migrations exist, so upgrades rely only on migrations added to
  // the builder or on destructive recreation.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList() with no arguments gives an empty, fixed-size list.
    return Arrays.asList();
  }

  @Override
  public ReservationDao getReservationDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock. The second
    // null check inside the lock stops two threads that both saw null from each building a DAO, so
    // every caller gets the same instance.
    if (_reservationDao != null) {
      return _reservationDao;
    } else {
      synchronized(this) {
        if(_reservationDao == null) {
          _reservationDao = new ReservationDaoImpl(this);
        }
        return _reservationDao;
      }
    }
  }
}
