/*
 * Implements ErrorDatabase as a Room database at schema version 1 with one table, ErrorData, which
 * holds an integer errorCode for each integer _key. createOpenHelper wires a RoomOpenHelper whose
 * delegate builds, checks or drops that table and whose onOpen returns the connection and
 * invalidation tracking to this object. getErrorDao lazily builds one ErrorDataDaoImpl over it.
 * clearAllTables deletes every row, then checkpoints and vacuums the file.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.dao.ErrorDataDao;
import app.dao.ErrorDataDaoImpl;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ErrorDatabase_Impl extends ErrorDatabase {
  // Volatile so the unlocked read in getErrorDao sees either null or a finished ErrorDataDaoImpl.
  private volatile ErrorDataDao _errorDao;

  @Override
  public ErrorDataDao getErrorDao() {
    if (_errorDao != null) {
      return _errorDao;
    } else {
      synchronized(this) {
        // The second null check under the lock keeps concurrent first calls from building two
        // DAOs.
        if(_errorDao == null) {
          _errorDao = new ErrorDataDaoImpl(this);
        }
        return _errorDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // A failure here skips setTransactionSuccessful, so endTransaction in the finally block
      // rolls the delete back and the table keeps its rows.
      _db.execSQL("DELETE FROM `ErrorData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Flush the write-ahead log and reclaim space once the table is empty.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // enclosing one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ErrorData is watched, since no shadow tables or views exist.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ErrorData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 1 with the file's version before choosing the create,
    // migrate or open path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _key is the sole primary key, so at most one row exists per _key; both columns are NOT
        // NULL, matching notNull true in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ErrorData` (`errorCode` INTEGER NOT NULL, `_key` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to RoomOpenHelper below, or
        // opening reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3baadcf5a96a130299ed662c35e5995e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only ErrorData is dropped before callbacks hear of the destructive migration;
        // room_master_table is rewritten later by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `ErrorData`");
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
        // The connection is stored and tracking is prepared before user onOpen callbacks run.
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
        // The expected layout is two INTEGER NOT NULL columns, with _key at primary key position 1
        // and errorCode at 0; any other shape read from the file fails validation, with both
        // layouts in the message.
        final HashMap<String, TableInfo.Column> _columnsErrorData = new HashMap<String, TableInfo.Column>(2);
        _columnsErrorData.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorData.put("_key", new TableInfo.Column("_key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrorData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrorData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrorData = new TableInfo("ErrorData", _columnsErrorData, _foreignKeysErrorData, _indicesErrorData);
        final TableInfo _existingErrorData = TableInfo.read(_db, "ErrorData");
        if (! _infoErrorData.equals(_existingErrorData)) {
          return new RoomOpenHelper.ValidationResult(false, "ErrorData(pl.cysavo.pda.android.alttaxishared.data.ErrorData).\n"
                  + " Expected:\n" + _infoErrorData + "\n"
                  + " Found:\n" + _existingErrorData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // No FTS tables exist here, so this only clears any Room FTS triggers a migration finds in
        // the file.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "3baadcf5a96a130299ed662c35e5995e", "dc6e17a0f11cd3fc0c2f78fc0dd6e7de");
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
    _typeConvertersMap.put(ErrorDataDao.class, ErrorDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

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
