/*
 * Backs ServiceOrderDatabase with one SQLite table, ServiceOrder, keyed by id, at schema version
 * 3. The RoomOpenHelper delegate built in createOpenHelper creates the table, drops it on
 * destructive recreation, and on open compares the 14 live columns with the expected list. onOpen
 * assigns mDatabase and starts the invalidation tracker before the callbacks run.
 * getServiceOrderDao lazily creates one ServiceOrderDaoImpl bound to this database, and
 * clearAllTables empties the table off the main thread, then checkpoints and vacuums the file.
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

import app.dao.ServiceOrderDao;
import app.dao.ServiceOrderDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderDatabase_Impl extends ServiceOrderDatabase {
  // Read without a lock in getServiceOrderDao; stays null until that method's first call.
  private volatile ServiceOrderDao _serviceOrderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is compared with the version stored in the file to choose between creating,
    // migrating or destructive recreation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Unlike ReservationData, no column here is NOT NULL, not even the primary key id;
        // onValidateSchema mirrors this with notNull false for all 14 columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceOrder` (`service_man_id` TEXT, `max_planned_time` TEXT, `realization_time` TEXT, `vehicle_element` INTEGER, `activate` INTEGER, `inactivate` INTEGER, `problem_ids` TEXT, `problems` TEXT, `cost_of_processing` REAL, `creation_time` TEXT, `id` INTEGER, `obj_id` TEXT, `operator_id` TEXT, `status` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must stay equal to the first hash given to RoomOpenHelper below, because an
        // existing file's stored hash is checked against it on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c3c1e657fd9025253ed0376260be6dd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only ServiceOrder, then tells each registered callback about the destructive
        // change; createAllTables rebuilds the table afterwards.
        db.execSQL("DROP TABLE IF EXISTS `ServiceOrder`");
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
        // Assigned first, so the invalidation tracker and the onOpen callbacks find the database
        // in place.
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
        // Clears FTS sync triggers before migration SQL runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 14 equals the column count; each entry gives name, type, notNull, primary key
        // position and no default.
        final HashMap<String, TableInfo.Column> _columnsServiceOrder = new HashMap<String, TableInfo.Column>(14);
        _columnsServiceOrder.put("service_man_id", new TableInfo.Column("service_man_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("max_planned_time", new TableInfo.Column("max_planned_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("realization_time", new TableInfo.Column("realization_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("vehicle_element", new TableInfo.Column("vehicle_element", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("activate", new TableInfo.Column("activate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("inactivate", new TableInfo.Column("inactivate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("problem_ids", new TableInfo.Column("problem_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("problems", new TableInfo.Column("problems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("cost_of_processing", new TableInfo.Column("cost_of_processing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("creation_time", new TableInfo.Column("creation_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id has primary key position 1 but notNull false, matching the plain INTEGER declared in
        // createAllTables; making either side NOT NULL alone breaks validation.
        _columnsServiceOrder.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("obj_id", new TableInfo.Column("obj_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("operator_id", new TableInfo.Column("operator_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrder.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrder = new TableInfo("ServiceOrder", _columnsServiceOrder, _foreignKeysServiceOrder, _indicesServiceOrder);
        // Any difference from the live table returns false with the expected and found
        // descriptions, which stops the open.
        final TableInfo _existingServiceOrder = TableInfo.read(db, "ServiceOrder");
        if (!_infoServiceOrder.equals(_existingServiceOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "ServiceOrder(pl.cysavo.pda.android.alttaxishared.data.ServiceOrder).\n"
                  + " Expected:\n" + _infoServiceOrder + "\n"
                  + " Found:\n" + _existingServiceOrder);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9c3c1e657fd9025253ed0376260be6dd", "0848b74cbdc409de165ecbf2ab3806bd");
    // The configuration's factory picks the helper implementation, and the callback above supplies
    // all schema handling.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ServiceOrder is observed for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ServiceOrder");
  }

  // Must run off the main thread. It deletes the rows inside a RoomDatabase transaction, then in
  // finally checkpoints the WAL. VACUUM runs only when no outer transaction is still open, since
  // SQLite rejects VACUUM inside one.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServiceOrder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converter classes this DAO needs come from ServiceOrderDaoImpl.getRequiredConverters()
    // and are checked against those given to the builder.
    _typeConvertersMap.put(ServiceOrderDao.class, ServiceOrderDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty: no auto-migration specs are required.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations, so version changes need builder migrations or destructive recreation.
    return Arrays.asList();
  }

  @Override
  public ServiceOrderDao getServiceOrderDao() {
    // Same double-checked locking as the reservation DAO: the lock is taken only while the field
    // is still null, the field is checked again inside, and the single shared instance is
    // returned.
    if (_serviceOrderDao != null) {
      return _serviceOrderDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDao == null) {
          _serviceOrderDao = new ServiceOrderDaoImpl(this);
        }
        return _serviceOrderDao;
      }
    }
  }
}
