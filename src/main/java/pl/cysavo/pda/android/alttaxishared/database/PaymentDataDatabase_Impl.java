/*
 * Opens and checks the one-table ClientPaymentData database through Room and gives out its DAO.
 * createOpenHelper hands Room a version-1 delegate. On first use it creates ClientPaymentData and
 * room_master_table. On each open it compares the file's schema with the expected twelve columns.
 * On destructive migration it drops the table. onOpen saves the database and starts invalidation
 * tracking, so observers learn of writes to ClientPaymentData. getPaymentDataDao makes one
 * ClientPaymentDaoImpl tied to this instance, and clearAllTables empties the table away from the
 * main thread.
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

import app.dao.ClientPaymentDao;
import app.dao.ClientPaymentDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of PaymentDataDatabase with one ClientPaymentData table at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PaymentDataDatabase_Impl extends PaymentDataDatabase {
  // Assigned once inside the synchronized block of getPaymentDataDao. volatile lets lock-free
  // readers see only a fully constructed DAO.
  private volatile ClientPaymentDao _paymentDataDao;

  // The first null check avoids locking once the DAO exists. The second, under the lock, keeps two
  // racing callers from each creating one.
  @Override
  public ClientPaymentDao getPaymentDataDao() {
    if (_paymentDataDao != null) {
      return _paymentDataDao;
    } else {
      synchronized(this) {
        if(_paymentDataDao == null) {
          _paymentDataDao = new ClientPaymentDaoImpl(this);
        }
        return _paymentDataDao;
      }
    }
  }

  // Empties ClientPaymentData in a transaction, then checkpoints and vacuums. assertNotMainThread
  // throws on the main thread unless main-thread queries were enabled.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientPaymentData`");
      super.setTransactionSuccessful();
    } finally {
      // This always runs. Without setTransactionSuccessful having been reached, endTransaction
      // undoes the delete.
      super.endTransaction();
      // Moves the write-ahead log contents into the main file so the vacuum sees the emptied
      // table; the cursor is closed straight away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite does not allow VACUUM inside a transaction, so it is left out while an enclosing
      // transaction is active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Invalidation covers ClientPaymentData only; the empty maps mean there are no shadow tables or
  // views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientPaymentData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is fixed by Delegate(1). The first string after the delegate equals the hash that
    // createAllTables stores, and Room checks it against room_master_table when opening an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // PaymentId is the key. Only CardNumber, SubCompanyFullName and SubCompanyNip may be null,
        // and these flags must match onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientPaymentData` (`PaymentId` INTEGER NOT NULL, `CardNumber` TEXT, `CardExpirationMonth` INTEGER NOT NULL, `CardExpirationYear` INTEGER NOT NULL, `CardStatus` INTEGER NOT NULL, `Type` INTEGER NOT NULL, `Kind` INTEGER NOT NULL, `SubCompanyFullName` TEXT, `SubCompanyNip` TEXT, `isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, `displayDivider` INTEGER NOT NULL, PRIMARY KEY(`PaymentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed key with INSERT OR REPLACE keeps exactly one identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17233f2642355c4b3e70857259f191ce')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called for destructive migration: the table is dropped, then every registered callback
        // hears of it.
        _db.execSQL("DROP TABLE IF EXISTS `ClientPaymentData`");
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
        // Storing the database and starting the tracker before the callbacks lets any callback
        // query with tracking in place.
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
        // The capacity of 12 is the column count. Each Column's boolean is NOT NULL and its int is
        // the key position, so PaymentId, with 1, is the only key column.
        final HashMap<String, TableInfo.Column> _columnsClientPaymentData = new HashMap<String, TableInfo.Column>(12);
        _columnsClientPaymentData.put("PaymentId", new TableInfo.Column("PaymentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("CardNumber", new TableInfo.Column("CardNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("CardExpirationMonth", new TableInfo.Column("CardExpirationMonth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("CardExpirationYear", new TableInfo.Column("CardExpirationYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("CardStatus", new TableInfo.Column("CardStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("Kind", new TableInfo.Column("Kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("SubCompanyFullName", new TableInfo.Column("SubCompanyFullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("SubCompanyNip", new TableInfo.Column("SubCompanyNip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientPaymentData.put("displayDivider", new TableInfo.Column("displayDivider", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientPaymentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientPaymentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientPaymentData = new TableInfo("ClientPaymentData", _columnsClientPaymentData, _foreignKeysClientPaymentData, _indicesClientPaymentData);
        // Reads the actual columns, foreign keys and indices of ClientPaymentData from the file.
        final TableInfo _existingClientPaymentData = TableInfo.read(_db, "ClientPaymentData");
        // A difference makes Room reject the open, with the Expected and Found text to show which
        // column disagrees.
        if (! _infoClientPaymentData.equals(_existingClientPaymentData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientPaymentData(pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData).\n"
                  + " Expected:\n" + _infoClientPaymentData + "\n"
                  + " Found:\n" + _existingClientPaymentData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers ahead of migration; there are no FTS tables, so
        // nothing is rebuilt afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "17233f2642355c4b3e70857259f191ce", "8aa6d8d846c02d591d5d60887a530f7b");
    // The SQLite configuration takes its context and file name from Room's configuration and its
    // callback from above; the configured factory picks the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Ties the DAO interface to the converters ClientPaymentDaoImpl reports, so Room can verify that
  // they were registered.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClientPaymentDao.class, ClientPaymentDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No automatic migrations are defined, so this returns an empty list and the spec set below is
  // empty.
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
