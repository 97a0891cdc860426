/*
 * Opens and checks a one-table SQLite database through Room and hands out its DAO.
 * createOpenHelper gives Room a version-1 delegate. On first use it creates MoneyBox and
 * room_master_table. On each open it compares the file's schema with the expected columns. On
 * destructive migration it drops the table. onOpen stores the database and starts the invalidation
 * tracker, so observers of MoneyBox see writes. getMoneyBoxDao lazily builds one MoneyBoxDaoImpl
 * bound to this instance, and clearAllTables empties the table away from the main thread.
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

import app.dao.MoneyBoxDao;
import app.dao.MoneyBoxDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of MoneyBoxDatabase with one MoneyBox table at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MoneyBoxDatabase_Impl extends MoneyBoxDatabase {
  // This field is written only under the lock in getMoneyBoxDao. Being volatile, it makes the
  // fully built DAO visible to threads that read it without locking.
  private volatile MoneyBoxDao _moneyBoxDao;

  // This is double-checked locking. The unlocked read serves the usual case. The second check
  // inside synchronized stops two threads that both saw null from building two DAOs.
  @Override
  public MoneyBoxDao getMoneyBoxDao() {
    if (_moneyBoxDao != null) {
      return _moneyBoxDao;
    } else {
      synchronized(this) {
        if(_moneyBoxDao == null) {
          _moneyBoxDao = new MoneyBoxDaoImpl(this);
        }
        return _moneyBoxDao;
      }
    }
  }

  // Deletes every MoneyBox row in a transaction, then checkpoints and compacts the file.
  // assertNotMainThread throws on the main thread unless main-thread queries were allowed.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MoneyBox`");
      super.setTransactionSuccessful();
    } finally {
      // This runs even when the delete throws. If setTransactionSuccessful was never reached,
      // endTransaction rolls the delete back.
      super.endTransaction();
      // Flushes the write-ahead log into the main file before compacting. The cursor is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Only MoneyBox is tracked; the empty maps mean there are no shadow tables or views to map onto
  // it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MoneyBox");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes schema version 1. The first string after the delegate must equal the hash
    // written in createAllTables, because Room compares it with room_master_table when opening an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The types and NOT NULL flags here must agree with onValidateSchema, or the next open
        // reports a mismatch. Only EarliestValidityTimestamp and MinDepositTransactionId may be
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MoneyBox` (`MoneyBoxId` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `LastTransactionId` INTEGER NOT NULL, `Balance` REAL NOT NULL, `CashBalance` REAL NOT NULL, `NonCashBalance` REAL NOT NULL, `EarliestValidityTimestamp` TEXT, `EarliestValidityAmount` REAL NOT NULL, `EarliestValidityCashAmount` REAL NOT NULL, `EarliestValidityNonCashAmount` REAL NOT NULL, `MinDepositTransactionId` INTEGER, `ObjCompanyId` INTEGER NOT NULL, `PendingDepositAmount` REAL NOT NULL, PRIMARY KEY(`MoneyBoxId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed key keeps a single row holding the same hash that is passed
        // to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0856917d5c358a4bbc76d45f2705aba9')");
      }

      // Used for destructive migration: drops the table, then tells each registered callback.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `MoneyBox`");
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
        // The database and the invalidation tracker are set before the callbacks run, so a
        // callback that queries already gets tracking.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // If the expected description differs from what TableInfo.read finds, the false result makes
      // Room reject the open, with the Expected and Found text.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 13 is the column count. In each Column the boolean is NOT NULL and the
        // int is the primary-key position, so MoneyBoxId, with 1, is the only key column.
        final HashMap<String, TableInfo.Column> _columnsMoneyBox = new HashMap<String, TableInfo.Column>(13);
        _columnsMoneyBox.put("MoneyBoxId", new TableInfo.Column("MoneyBoxId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("LastTransactionId", new TableInfo.Column("LastTransactionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("Balance", new TableInfo.Column("Balance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("CashBalance", new TableInfo.Column("CashBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("NonCashBalance", new TableInfo.Column("NonCashBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("EarliestValidityTimestamp", new TableInfo.Column("EarliestValidityTimestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("EarliestValidityAmount", new TableInfo.Column("EarliestValidityAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("EarliestValidityCashAmount", new TableInfo.Column("EarliestValidityCashAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("EarliestValidityNonCashAmount", new TableInfo.Column("EarliestValidityNonCashAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("MinDepositTransactionId", new TableInfo.Column("MinDepositTransactionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("ObjCompanyId", new TableInfo.Column("ObjCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMoneyBox.put("PendingDepositAmount", new TableInfo.Column("PendingDepositAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMoneyBox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMoneyBox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMoneyBox = new TableInfo("MoneyBox", _columnsMoneyBox, _foreignKeysMoneyBox, _indicesMoneyBox);
        final TableInfo _existingMoneyBox = TableInfo.read(_db, "MoneyBox");
        if (! _infoMoneyBox.equals(_existingMoneyBox)) {
          return new RoomOpenHelper.ValidationResult(false, "MoneyBox(pl.cysavo.pda.android.alttaxishared.data.MoneyBox).\n"
                  + " Expected:\n" + _infoMoneyBox + "\n"
                  + " Found:\n" + _existingMoneyBox);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Drops any full-text-search sync triggers before migrating. There are no FTS tables here,
      // so onPostMigrate has nothing to restore.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "0856917d5c358a4bbc76d45f2705aba9", "64f5fac85ee455004e6074b6865ed549");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Maps the DAO to the converters MoneyBoxDaoImpl declares, so Room can check that they were
  // supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MoneyBoxDao.class, MoneyBoxDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No automatic migrations exist, so this list is empty and the spec set below is empty too.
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
