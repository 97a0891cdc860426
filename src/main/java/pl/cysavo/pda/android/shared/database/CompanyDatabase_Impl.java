/*
 * Implements the company database on Room with one ClientSimpleCompanyData table keyed by
 * CompanyId at schema version 1. Room builds the open helper from createOpenHelper, whose delegate
 * creates, drops, validates and opens the table; onOpen stores the database and starts
 * invalidation tracking. getCompanyDao lazily builds a single DAO shared by all callers, and
 * clearAllTables empties the table inside a transaction, then checkpoints and vacuums the file. No
 * automatic migrations are declared.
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

import app.bravara.CompanyDataDao;
import app.bravara.CompanyDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of CompanyDatabase with the ClientSimpleCompanyData table at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CompanyDatabase_Impl extends CompanyDatabase {
  // volatile so the double-checked locking in getCompanyDao hands other threads a fully built DAO.
  private volatile CompanyDataDao _companyDao;

  @Override
  public CompanyDataDao getCompanyDao() {
    // Once the DAO exists it is returned without taking the lock.
    if (_companyDao != null) {
      return _companyDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null build only one DAO.
        if(_companyDao == null) {
          _companyDao = new CompanyDataDaoImpl(this);
        }
        return _companyDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the delete
    // and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in Room's own transaction, so invalidation observers learn of the change
      // when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleCompanyData`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when the delete throws; without the success mark the delete is rolled back.
      super.endTransaction();
      // A full checkpoint moves the write-ahead log into the main file before VACUUM; the cursor
      // is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in a
      // caller's open transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables or views exist, so only the table name is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleCompanyData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version; the two strings after the delegate are the identity
    // hash and legacy hash RoomOpenHelper compares with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns, types, nullability and key here must agree with the map in onValidateSchema,
        // since both describe the same table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleCompanyData` (`CompanyId` INTEGER NOT NULL, `FullName` TEXT, `BrandName` TEXT, `IconBase64Hash` TEXT, `ObjIconBase64Hash` TEXT, `Info` TEXT, `CompanyAttributeMask` INTEGER NOT NULL, `ChangeId` INTEGER, PRIMARY KEY(`CompanyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps one hash row, overwritten each time the tables are
        // created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eddbd239dc3ad204c15eceef58b786b6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration: the table and its rows are lost, then each registered
        // callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleCompanyData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only for a new file, after createAllTables, so callbacks see the empty table.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before tracking starts so Room's later work uses this open database.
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
        // Each Column gives name, SQL type, not-null flag and key position (0 for none); only
        // CompanyId has position 1, and CompanyAttributeMask is the other not-null column.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleCompanyData = new HashMap<String, TableInfo.Column>(8);
        _columnsClientSimpleCompanyData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("FullName", new TableInfo.Column("FullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("BrandName", new TableInfo.Column("BrandName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("IconBase64Hash", new TableInfo.Column("IconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("ObjIconBase64Hash", new TableInfo.Column("ObjIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("Info", new TableInfo.Column("Info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("CompanyAttributeMask", new TableInfo.Column("CompanyAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleCompanyData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleCompanyData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientSimpleCompanyData = new TableInfo("ClientSimpleCompanyData", _columnsClientSimpleCompanyData, _foreignKeysClientSimpleCompanyData, _indicesClientSimpleCompanyData);
        // Reads the table as it is in the file; a missing table reads as empty and fails the
        // comparison, whose message lists expected and found.
        final TableInfo _existingClientSimpleCompanyData = TableInfo.read(_db, "ClientSimpleCompanyData");
        if (! _infoClientSimpleCompanyData.equals(_existingClientSimpleCompanyData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleCompanyData(pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData).\n"
                  + " Expected:\n" + _infoClientSimpleCompanyData + "\n"
                  + " Found:\n" + _existingClientSimpleCompanyData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before each migration; no full-text tables are declared here, so it finds no such
        // triggers of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "eddbd239dc3ad204c15eceef58b786b6", "fa30126afa948bf7a2e0e4e3e3f51aa0");
    // The file name comes from the builder configuration, and the callback above drives creation,
    // migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters the DAO declares so Room can check at startup that the builder supplied
    // them.
    _typeConvertersMap.put(CompanyDataDao.class, CompanyDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Empty: no automatic migrations are declared.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No migration specs are required, so the set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
