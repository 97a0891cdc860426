/*
 * Connects the coffee database to Room. It supplies the open helper that creates, validates and
 * drops the CoffeeData table at schema version 1, the invalidation tracker that watches that
 * table, and a DAO created lazily. On open, RoomOpenHelper either creates the tables and runs the
 * onCreate callbacks, or compares the stored identity hash and checks the table on disk against
 * the expected columns. onOpen stores the connection and starts invalidation tracking, which the
 * DAO's LiveData from load depends on. clearAllTables empties the table and then compacts the
 * file.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

public final class CoffeeDatabase_Impl extends CoffeeDatabase {
  /**
   * volatile so that a DAO assigned under the lock is seen fully built by threads that read it
   * outside the lock in userDao.
   */
  private volatile CoffeeDao _coffeeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is created with version 1, and the two hash strings after it are compared with
    // what room_master_table holds to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL and CoffeeType is the primary key, which is the key the DAO's
        // INSERT OR REPLACE collides on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CoffeeData` (`CoffeeType` INTEGER NOT NULL, `Name` TEXT NOT NULL, `Price` REAL NOT NULL, `Description` TEXT NOT NULL, `IconHash` TEXT NOT NULL, `Last_update` INTEGER NOT NULL, `IconResId` INTEGER NOT NULL, PRIMARY KEY(`CoffeeType`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash so that a later open can tell whether the schema on disk
        // matches this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4d9c5c8141aa2bee2895854ba104c07')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // After the table is dropped, every registered callback is told about the destructive
        // migration.
        db.execSQL("DROP TABLE IF EXISTS `CoffeeData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before invalidation tracking starts, because the tracker works on this
        // connection.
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
        // Removes FTS sync triggers before a migration changes tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns, each given by name, type, a not-null flag and primary-key position (1
        // for CoffeeType, 0 for the rest), with no default value.
        final HashMap<String, TableInfo.Column> _columnsCoffeeData = new HashMap<String, TableInfo.Column>(7);
        _columnsCoffeeData.put("CoffeeType", new TableInfo.Column("CoffeeType", "INTEGER", true, 1, null, 1));
        _columnsCoffeeData.put("Name", new TableInfo.Column("Name", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Price", new TableInfo.Column("Price", "REAL", true, 0, null, 1));
        _columnsCoffeeData.put("Description", new TableInfo.Column("Description", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("IconHash", new TableInfo.Column("IconHash", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Last_update", new TableInfo.Column("Last_update", "INTEGER", true, 0, null, 1));
        _columnsCoffeeData.put("IconResId", new TableInfo.Column("IconResId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoffeeData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoffeeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoffeeData = new TableInfo("CoffeeData", _columnsCoffeeData, _foreignKeysCoffeeData, _indicesCoffeeData);
        // Reads the table as it actually exists; any difference in columns, foreign keys or
        // indices fails validation, with a message showing both versions.
        final TableInfo _existingCoffeeData = TableInfo.read(db, "CoffeeData");
        if (! _infoCoffeeData.equals(_existingCoffeeData)) {
          return new RoomOpenHelper.ValidationResult(false, "CoffeeData(pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData).\n"
                  + " Expected:\n" + _infoCoffeeData + "\n"
                  + " Found:\n" + _existingCoffeeData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c4d9c5c8141aa2bee2895854ba104c07", "808a2a772d89b2ac72704a1cd19c0569");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory, opened under the configured name with the
    // callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views, so only CoffeeData is
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CoffeeData");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since everything below blocks on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All rows are deleted inside a transaction so the table empties in one step.
      _db.execSQL("DELETE FROM `CoffeeData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run only after the transaction ends; VACUUM cannot run inside a
      // transaction, so it is skipped when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's converter list is empty.
    _typeConvertersMap.put(CoffeeDao.class, CoffeeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so this set and the list below are both empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> autoMigrations = Arrays.asList(new Migration[0]);
    return autoMigrations;
  }

  @Override
  public CoffeeDao userDao() {
    // The fast path skips the lock once the DAO exists; the second null check under the lock stops
    // two threads from each creating a DAO.
    if (_coffeeDao != null) {
      return _coffeeDao;
    } else {
      synchronized(this) {
        if(_coffeeDao == null) {
          _coffeeDao = new CoffeeDao_Impl(this);
        }
        return _coffeeDao;
      }
    }
  }
}
