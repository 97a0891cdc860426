/*
 * Stores startup parameters in a single ComboStartupParams table at schema version 6, using Room.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, validates and opens that
 * schema, and passes it to the configured SQLite helper factory. When the file opens, the delegate
 * stores the connection in mDatabase and starts the invalidation tracker from
 * createInvalidationTracker, which watches the same table. getStartupDao lazily builds one DAO
 * bound to this database, and clearAllTables empties the table off the main thread. Opening fails
 * unless the hash stored in room_master_table matches a hash given to RoomOpenHelper.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bravara.ComboStartupParamsDao;
import app.bravara.ComboStartupParamsDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StartupDatabase_Impl extends StartupDatabase {
  // Cached DAO. It is volatile so a thread that sees it non-null outside the lock also sees a
  // fully constructed object.
  private volatile ComboStartupParamsDao comboStartupDao;

  @Override
  public ComboStartupParamsDao getStartupDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (this.comboStartupDao != null)
      return this.comboStartupDao; 
    synchronized (this) {
      // Checked again under the lock, so two threads that both passed the first check still create
      // only one DAO for this database instance.
      if (this.comboStartupDao == null)
        this.comboStartupDao = new ComboStartupParamsDaoImpl(this); 
      return this.comboStartupDao;
    } 
  }
  
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // delete, checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than raw _db calls so the invalidation
      // tracker syncs before the delete and refreshes after it, notifying observers of
      // ComboStartupParams.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ComboStartupParams`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the DELETE threw. Without setTransactionSuccessful the delete rolls back, and
      // the exception still propagates after this cleanup. If a caller's outer transaction is
      // still open, inTransaction stays true and VACUUM is skipped.
      super.endTransaction();
      // A FULL checkpoint moves write-ahead-log pages into the main file so VACUUM can shrink it.
      // The returned cursor is closed at once because its rows are never read.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    // ComboStartupParams is the only tracked table.
    HashMap<Object, Object> _shadowTablesMap = new HashMap<Object, Object>(0);
    HashMap<Object, Object> _viewTables = new HashMap<Object, Object>(0);
    return new InvalidationTracker(this, (Map)_shadowTablesMap, (Map)_viewTables, new String[] { "ComboStartupParams" });
  }
  
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 6 is the schema version. A file at a lower version makes RoomOpenHelper look for migrations,
    // then check the result with onValidateSchema below.
    RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
          @Override
          public void createAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("CREATE TABLE IF NOT EXISTS `ComboStartupParams` (`RoomId` INTEGER NOT NULL, `MaxWarningVersion` TEXT, `MinAllowedVersion` TEXT, `ClientInfoCollection` TEXT, `AdditionalData` TEXT, `ExtendedData` TEXT, PRIMARY KEY(`RoomId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 holds the identity hash that RoomOpenHelper compares on each open against the
            // hash arguments passed below, so these strings must change together with the schema.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '13394b88999e000cf541b8c4ca4db49b')");
          }
          
          @Override
          public void dropAllTables(SupportSQLiteDatabase _db) {
            // Called for a destructive migration. The table is dropped, registered callbacks are
            // told, and RoomOpenHelper then calls createAllTables to rebuild it empty.
            _db.execSQL("DROP TABLE IF EXISTS `ComboStartupParams`");
            if (StartupDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = StartupDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)StartupDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);  
          }
          
          @Override
          public void onCreate(SupportSQLiteDatabase _db) {
            if (StartupDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = StartupDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)StartupDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);  
          }
          
          @Override
          public void onOpen(SupportSQLiteDatabase _db) {
            // The connection is stored in the shared RoomDatabase field before the invalidation
            // tracker sets itself up on it and before user onOpen callbacks receive it.
            StartupDatabase_Impl.this.mDatabase = _db;
            StartupDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (StartupDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = StartupDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)StartupDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);  
          }
          
          @Override
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Drops any FTS content-sync triggers in the file before migrations run; this schema
            // declares no FTS tables of its own.
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          @Override
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          @Override
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsComboStartupParams = new HashMap<String, TableInfo.Column>(6);
            // Arguments are name, type affinity, not-null, primary-key position and default.
            // RoomId has position 1 of a one-column key, while each TEXT column has 0 and allows
            // null.
            _columnsComboStartupParams.put("RoomId", new TableInfo.Column("RoomId", "INTEGER", true, 1, null, 1));
            _columnsComboStartupParams.put("MaxWarningVersion", new TableInfo.Column("MaxWarningVersion", "TEXT", false, 0, null, 1));
            _columnsComboStartupParams.put("MinAllowedVersion", new TableInfo.Column("MinAllowedVersion", "TEXT", false, 0, null, 1));
            _columnsComboStartupParams.put("ClientInfoCollection", new TableInfo.Column("ClientInfoCollection", "TEXT", false, 0, null, 1));
            _columnsComboStartupParams.put("AdditionalData", new TableInfo.Column("AdditionalData", "TEXT", false, 0, null, 1));
            _columnsComboStartupParams.put("ExtendedData", new TableInfo.Column("ExtendedData", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysComboStartupParams = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesComboStartupParams = new HashSet<TableInfo.Index>(0);
            TableInfo _infoComboStartupParams = new TableInfo("ComboStartupParams", _columnsComboStartupParams, _foreignKeysComboStartupParams, _indicesComboStartupParams);
            // Reads the live table's columns, foreign keys and indices from the file. A missing
            // column, a changed type or a changed not-null flag makes equals fail.
            TableInfo _existingComboStartupParams = TableInfo.read(_db, "ComboStartupParams");
            // An invalid result makes RoomOpenHelper throw with this text, so the expected and
            // found table shapes show which migration left the schema wrong.
            if (!_infoComboStartupParams.equals(_existingComboStartupParams))
              return new RoomOpenHelper.ValidationResult(false, "ComboStartupParams(pl.garbevio.m.comboclientmobile.model.ComboStartupParams).\n Expected:\n" + _infoComboStartupParams + "\n Found:\n" + _existingComboStartupParams); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        },  "13394b88999e000cf541b8c4ca4db49b", "61d07f4506a455ea349f75c6f839025c");
    // RoomOpenHelper becomes the SQLite callback, so create, upgrade, downgrade and open events
    // from the factory's helper pass through the delegate above.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Object, Object> _typeConvertersMap = new HashMap<Object, Object>();
    // Lists the converter classes the DAO needs, keyed by DAO interface, so Room can check that
    // the builder supplied them.
    _typeConvertersMap.put(ComboStartupParamsDao.class, ComboStartupParamsDaoImpl.getRequiredConverters());
    return (Map)_typeConvertersMap;
  }
  
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so upgrades depend on migrations supplied to the builder.
    return Arrays.asList(new Migration[0]);
  }
  
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }
}
