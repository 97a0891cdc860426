/*
 * Implements GroupDatabase with Room for one table, ClientSimpleGroupData, keyed by GroupId.
 * Room's open helper drives the delegate built in createOpenHelper. The delegate creates the table
 * and stores an identity hash on first creation. It checks the live column layout when the file is
 * created or migrated, and it drops and rebuilds the table on a destructive migration.
 * createInvalidationTracker watches that same table so observers learn of writes, and
 * clearAllTables empties it off the main thread. getGroupDao lazily builds one shared
 * ClientSimpleGroupDao bound to this database.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.bravara.ClientGroupDataDao;
import app.bravara.ClientSimpleGroupDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database whose lifecycle hooks, change tracking and DAO accessor are all tied to the
 * single ClientSimpleGroupData table.
 */
public final class GroupDatabase_Impl extends GroupDatabase {
  /**
   * Cached DAO, volatile so that a thread seeing it non-null in getGroupDao's unlocked check also
   * sees a fully constructed object.
   */
  private volatile ClientGroupDataDao groupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The delegate carries schema version 4. The two strings passed after it are the identity
    // hash, which is also written into room_master_table below, and a legacy hash. RoomOpenHelper
    // compares the stored hash with the expected one on open and throws if they differ.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // This statement must agree with the map in onValidateSchema: 53 columns, GroupId as the
        // sole primary key, and only GroupCheckIn, GroupCheckOut, SelneRiaQuestionnaire and
        // ChangeId nullable. IF NOT EXISTS makes a repeated call harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleGroupData` (`GroupUsageCostPerHour` REAL NOT NULL, `GroupUsageCostPerKilometer` REAL NOT NULL, `GroupParkingCostPerHour` REAL NOT NULL, `GroupMinCostOfUsage` REAL NOT NULL, `GroupMaxDailyTimeCost` REAL NOT NULL, `GroupSharingAttributeMask` INTEGER NOT NULL, `GroupCheckIn` TEXT, `GroupCheckOut` TEXT, `GroupDailyTimeCostWithFuelFee` REAL NOT NULL, `GroupFuelCostUnit` REAL NOT NULL, `GroupMinDrivingStyleForDiscount` INTEGER NOT NULL, `GroupDrivingStyleDepositDiscount` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `GroupId` INTEGER NOT NULL, `SelneRiaQuestionnaire` TEXT, `GroupDamageAssuranceCost` REAL NOT NULL, `GroupUsageCostPerHourWithFuel` REAL NOT NULL, `GroupMaxDailyTimeCostWithFuel` REAL NOT NULL, `GroupParkingCostPerHourWithFuel` REAL NOT NULL, `GroupHourlyTimeCost` REAL NOT NULL, `GroupHourlyCostPerKilometer` REAL NOT NULL, `GroupMonthlyTimeCostWithFuelFee` REAL NOT NULL, `GroupDistanceIncludedInMonthlyCost` INTEGER NOT NULL, `GroupWeeklyTimeCostWithFuelFee` REAL NOT NULL, `GroupDistanceIncludedInWeeklyCost` INTEGER NOT NULL, `GroupWeeklyCostPerKilometer` REAL NOT NULL, `GroupMonthlyCostPerKilometer` REAL NOT NULL, `GroupReturnDelayHourlyCost` REAL NOT NULL, `GroupReturnDelayDailyCost` REAL NOT NULL, `GroupReturnDelayDailyCostAfter` INTEGER NOT NULL, `GroupReducedHourlyTimeCost` REAL NOT NULL, `GroupReducedHourlyTimeCostAfter` INTEGER NOT NULL, `GroupDistanceIncludedInHourlyCost` INTEGER NOT NULL, `GroupMinMonthlyWithFuelFeeCostOfUsage` REAL NOT NULL, `GroupMinWeeklyWithFuelFeeCostOfUsage` REAL NOT NULL, `GroupMinDailyWithFuelFeeCostOfUsage` REAL NOT NULL, `GroupMinMonthDailyWithFuelFeeCostOfUsage` REAL NOT NULL, `GroupMonthDailyTimeCostWithFuelFee` REAL NOT NULL, `GroupDistanceIncludedInMonthDailyCost` INTEGER NOT NULL, `GroupMonthDailyCostPerKilometer` REAL NOT NULL, `GroupMinWeekDailyWithFuelFeeCostOfUsage` REAL NOT NULL, `GroupWeekDailyTimeCostWithFuelFee` REAL NOT NULL, `GroupDistanceIncludedInWeekDailyCost` INTEGER NOT NULL, `GroupWeekDailyCostPerKilometer` REAL NOT NULL, `ReservationMinDuration` INTEGER NOT NULL, `ReservationMinStartDate` INTEGER NOT NULL, `ReservationMaxDuration` INTEGER NOT NULL, `ReservationMaxStopDate` INTEGER NOT NULL, `GroupMonthlyNoFuelFeeTimeCost` REAL NOT NULL, `GroupDistanceIncludedInMonthlyNoFuelFeeCost` INTEGER NOT NULL, `GroupMonthlyNoFuelFeeCostPerKilometer` REAL NOT NULL, `GroupMinMonthlyNoFuelFeeCostOfUsage` REAL NOT NULL, `ChangeId` INTEGER, PRIMARY KEY(`GroupId`))");
        // Room's bookkeeping table holds a single row, id 42, with the identity hash. INSERT OR
        // REPLACE overwrites that row rather than adding a second one, so the hash check on later
        // opens reads exactly one value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c448c7406bf1cfa89c5246068ff506e5')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Runs when Room falls back to a destructive migration, and RoomOpenHelper calls
        // createAllTables right after it. Once the table is gone, each registered callback is
        // told, so it can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleGroupData`");
        // mCallbacks may be null when no callbacks were registered, so each dispatch loop guards
        // it before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this after createAllTables and after recording the identity hash,
        // so callbacks already see the table on a brand-new file.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The open handle is stored and invalidation tracking is initialized before any callback
        // runs. That way, user onOpen code can query the database with change tracking already in
        // place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before any migration steps run against the
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs recreating after a migration, because no FTS tables are declared; the
      // shadow-table map in createInvalidationTracker is empty.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Builds the expected layout of ClientSimpleGroupData and compares it with what is
        // actually in the file. The capacity of 53 equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleGroupData = new HashMap<String, TableInfo.Column>(53);
        // Each Column gives the name, the declared type, whether it is NOT NULL, its primary-key
        // position (0 when outside the key) and a null default value.
        _columnsClientSimpleGroupData.put("GroupUsageCostPerHour", new TableInfo.Column("GroupUsageCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupUsageCostPerKilometer", new TableInfo.Column("GroupUsageCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupParkingCostPerHour", new TableInfo.Column("GroupParkingCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinCostOfUsage", new TableInfo.Column("GroupMinCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMaxDailyTimeCost", new TableInfo.Column("GroupMaxDailyTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupSharingAttributeMask", new TableInfo.Column("GroupSharingAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false mirrors a TEXT column created without NOT NULL. A difference in nullability alone
        // is enough to fail validation.
        _columnsClientSimpleGroupData.put("GroupCheckIn", new TableInfo.Column("GroupCheckIn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupCheckOut", new TableInfo.Column("GroupCheckOut", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDailyTimeCostWithFuelFee", new TableInfo.Column("GroupDailyTimeCostWithFuelFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupFuelCostUnit", new TableInfo.Column("GroupFuelCostUnit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinDrivingStyleForDiscount", new TableInfo.Column("GroupMinDrivingStyleForDiscount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDrivingStyleDepositDiscount", new TableInfo.Column("GroupDrivingStyleDepositDiscount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks GroupId as the first and only primary-key column, matching PRIMARY
        // KEY(`GroupId`) in createAllTables.
        _columnsClientSimpleGroupData.put("GroupId", new TableInfo.Column("GroupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("SelneRiaQuestionnaire", new TableInfo.Column("SelneRiaQuestionnaire", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDamageAssuranceCost", new TableInfo.Column("GroupDamageAssuranceCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupUsageCostPerHourWithFuel", new TableInfo.Column("GroupUsageCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMaxDailyTimeCostWithFuel", new TableInfo.Column("GroupMaxDailyTimeCostWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupParkingCostPerHourWithFuel", new TableInfo.Column("GroupParkingCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupHourlyTimeCost", new TableInfo.Column("GroupHourlyTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupHourlyCostPerKilometer", new TableInfo.Column("GroupHourlyCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthlyTimeCostWithFuelFee", new TableInfo.Column("GroupMonthlyTimeCostWithFuelFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInMonthlyCost", new TableInfo.Column("GroupDistanceIncludedInMonthlyCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupWeeklyTimeCostWithFuelFee", new TableInfo.Column("GroupWeeklyTimeCostWithFuelFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInWeeklyCost", new TableInfo.Column("GroupDistanceIncludedInWeeklyCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupWeeklyCostPerKilometer", new TableInfo.Column("GroupWeeklyCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthlyCostPerKilometer", new TableInfo.Column("GroupMonthlyCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupReturnDelayHourlyCost", new TableInfo.Column("GroupReturnDelayHourlyCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupReturnDelayDailyCost", new TableInfo.Column("GroupReturnDelayDailyCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupReturnDelayDailyCostAfter", new TableInfo.Column("GroupReturnDelayDailyCostAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupReducedHourlyTimeCost", new TableInfo.Column("GroupReducedHourlyTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupReducedHourlyTimeCostAfter", new TableInfo.Column("GroupReducedHourlyTimeCostAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInHourlyCost", new TableInfo.Column("GroupDistanceIncludedInHourlyCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinMonthlyWithFuelFeeCostOfUsage", new TableInfo.Column("GroupMinMonthlyWithFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinWeeklyWithFuelFeeCostOfUsage", new TableInfo.Column("GroupMinWeeklyWithFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinDailyWithFuelFeeCostOfUsage", new TableInfo.Column("GroupMinDailyWithFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinMonthDailyWithFuelFeeCostOfUsage", new TableInfo.Column("GroupMinMonthDailyWithFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthDailyTimeCostWithFuelFee", new TableInfo.Column("GroupMonthDailyTimeCostWithFuelFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInMonthDailyCost", new TableInfo.Column("GroupDistanceIncludedInMonthDailyCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthDailyCostPerKilometer", new TableInfo.Column("GroupMonthDailyCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinWeekDailyWithFuelFeeCostOfUsage", new TableInfo.Column("GroupMinWeekDailyWithFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupWeekDailyTimeCostWithFuelFee", new TableInfo.Column("GroupWeekDailyTimeCostWithFuelFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInWeekDailyCost", new TableInfo.Column("GroupDistanceIncludedInWeekDailyCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupWeekDailyCostPerKilometer", new TableInfo.Column("GroupWeekDailyCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("ReservationMinDuration", new TableInfo.Column("ReservationMinDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("ReservationMinStartDate", new TableInfo.Column("ReservationMinStartDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("ReservationMaxDuration", new TableInfo.Column("ReservationMaxDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("ReservationMaxStopDate", new TableInfo.Column("ReservationMaxStopDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthlyNoFuelFeeTimeCost", new TableInfo.Column("GroupMonthlyNoFuelFeeTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupDistanceIncludedInMonthlyNoFuelFeeCost", new TableInfo.Column("GroupDistanceIncludedInMonthlyNoFuelFeeCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMonthlyNoFuelFeeCostPerKilometer", new TableInfo.Column("GroupMonthlyNoFuelFeeCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupMinMonthlyNoFuelFeeCostOfUsage", new TableInfo.Column("GroupMinMonthlyNoFuelFeeCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ChangeId is the last expected column and is nullable. Adding a column to the entity
        // means changing this map and the CREATE statement together, or validation fails on the
        // next created or migrated file.
        _columnsClientSimpleGroupData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleGroupData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleGroupData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientSimpleGroupData = new TableInfo("ClientSimpleGroupData", _columnsClientSimpleGroupData, _foreignKeysClientSimpleGroupData, _indicesClientSimpleGroupData);
        // Reads the columns, foreign keys and indices of the table as it exists in the opened
        // file, after creation or migration has run.
        final TableInfo _existingClientSimpleGroupData = TableInfo.read(_db, "ClientSimpleGroupData");
        // On any difference, validation fails with a message holding both the expected and the
        // found layouts, and RoomOpenHelper raises an error carrying that text.
        if (!_infoClientSimpleGroupData.equals(_existingClientSimpleGroupData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleGroupData(pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData).\n"
                  + " Expected:\n" + _infoClientSimpleGroupData + "\n"
                  + " Found:\n" + _existingClientSimpleGroupData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c448c7406bf1cfa89c5246068ff506e5", "4b7818ea5fe46e06336b6821a50b1eb2");
    // Registers the RoomOpenHelper as the SQLite callback under the configured file name. The
    // platform helper's create, upgrade and open events then reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory supplied in the database configuration decides which concrete helper is built
    // from this configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Only
    // ClientSimpleGroupData is tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleGroupData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, the checkpoint and VACUUM below all
    // do blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so the table is either fully emptied or left
      // untouched if the statement fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleGroupData`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. It sits in finally so that a
      // failed delete still ends the transaction.
      super.endTransaction();
      // A full WAL checkpoint moves pending write-ahead log pages into the main file before
      // VACUUM. The returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction. Otherwise it rebuilds the file to reclaim the space the delete
      // freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO interface to the converter classes that ClientSimpleGroupDao reports. Room
    // checks this list against the converters supplied to its builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClientGroupDataDao.class, ClientSimpleGroupDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required by this database.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations, so version changes depend on migrations registered with the
    // builder or on destructive fallback.
    return Arrays.asList();
  }

  @Override
  public ClientGroupDataDao getGroupDao() {
    // Double-checked locking. The unlocked read serves the common case, and the second check under
    // the lock stops two racing threads from each building a DAO, so every caller gets the same
    // instance.
    if (groupDao != null) {
      return groupDao;
    } else {
      synchronized(this) {
        if(groupDao == null) {
          groupDao = new ClientSimpleGroupDao(this);
        }
        return groupDao;
      }
    }
  }
}
