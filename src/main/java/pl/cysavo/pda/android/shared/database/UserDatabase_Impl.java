/*
 * Persists user account data in a single ClientUserData table of 27 columns at schema version 2,
 * using Room. getClientUserDataDao creates one ClientUserDataDao bound to this database on first
 * use, and every later call returns that same instance. createOpenHelper supplies a RoomOpenHelper
 * delegate that builds, drops and validates the table and records the schema's identity hash in
 * room_master_table. onOpen publishes the connection to mDatabase and initializes the tracker from
 * createInvalidationTracker, so observers of ClientUserData are notified after writes.
 * clearAllTables must run off the main thread; it deletes every row in a transaction, then
 * checkpoints the log and compacts the file.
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

import app.bravara.ClientUserDao;
import app.bravara.ClientUserDataDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDatabase_Impl extends UserDatabase {
  // Holds the lazily built DAO. It is volatile for the unlocked read in the getter, which must
  // never observe a half-initialized object.
  private volatile ClientUserDao clientUserDao;

  @Override
  public ClientUserDao getClientUserDataDao() {
    // Returns without locking once the DAO has been built.
    if (this.clientUserDao != null)
      return this.clientUserDao; 
    synchronized (this) {
      // The second null test under the lock stops two threads that raced past the first check from
      // each creating a DAO.
      if (this.clientUserDao == null)
        this.clientUserDao = new ClientUserDataDao(this); 
      return this.clientUserDao;
    } 
  }
  
  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless main-thread queries were allowed in the builder; the
    // DELETE, the checkpoint and VACUUM all do blocking disk work.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Room's own begin and end methods are used so the invalidation tracker syncs its triggers
      // first and refreshes afterwards, telling ClientUserData observers that rows changed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientUserData`");
      super.setTransactionSuccessful();
    } finally {
      // Reached on success and on failure. If the DELETE threw, the transaction was never marked
      // successful and rolls back, and the exception surfaces once cleanup finishes. A still-open
      // outer transaction from the caller keeps inTransaction true, which skips VACUUM.
      super.endTransaction();
      // Checkpointing with FULL writes the log's pages into the database file first, so the later
      // VACUUM can reclaim the space. The cursor is closed immediately because nothing reads it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction
      if (!_db.inTransaction())
        _db.execSQL("VACUUM"); 
    } 
  }
  
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<Object, Object> _shadowTablesMap = new HashMap<Object, Object>(0);
    HashMap<Object, Object> _viewTables = new HashMap<Object, Object>(0);
    // Only ClientUserData is tracked. The shadow-table and view maps are empty because this schema
    // has neither.
    return new InvalidationTracker(this, (Map)_shadowTablesMap, (Map)_viewTables, new String[] { "ClientUserData" });
  }
  
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. Opening an older file runs migrations, then onValidateSchema must
    // accept the result or opening fails.
    RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
          @Override
          public void createAllTables(SupportSQLiteDatabase _db) {
            // The 21 INTEGER columns are all NOT NULL and the 6 TEXT columns all allow null, with
            // UserId as the sole primary key. These constraints must stay in step with the
            // expected TableInfo in onValidateSchema.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientUserData` (`IsCCMRegisteredUser` INTEGER NOT NULL, `HasRightsToModifyObjName` INTEGER NOT NULL, `HasRightToSendPossitionCommand` INTEGER NOT NULL, `HasRightsToManageAlarms` INTEGER NOT NULL, `HasRightsToManageWarnings` INTEGER NOT NULL, `HasRightsToViewHistory` INTEGER NOT NULL, `HasRightsToReports` INTEGER NOT NULL, `HasRightsToComboClientMobileLogin` INTEGER NOT NULL, `AccountActive` INTEGER NOT NULL, `UserEmail` TEXT, `ReportEmail` TEXT, `UserString` TEXT, `UserName` TEXT, `CompanyName` TEXT, `UserId` INTEGER NOT NULL, `Privilege` INTEGER NOT NULL, `AdminPrivilege` INTEGER NOT NULL, `MapServerType` INTEGER NOT NULL, `MyObjId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `HasRightsToManageMoneyBox` INTEGER NOT NULL, `IsSelneRiaServiceman` INTEGER NOT NULL, `HasRightsToFinancialData` INTEGER NOT NULL, `HasRightsToCreateCorrectionInvoice` INTEGER NOT NULL, `IsServiceModuleEnabledForCompany` INTEGER NOT NULL, `AccountLockedReason` INTEGER NOT NULL, `ServerId` TEXT, PRIMARY KEY(`UserId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 keeps the identity hash. On every open RoomOpenHelper checks it against the
            // hash arguments given below, so the two must be updated together.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f24a8bf043a367c934ad803940436a9e')");
          }
          
          @Override
          public void dropAllTables(SupportSQLiteDatabase _db) {
            // Runs only for a destructive migration. After the drop, each registered callback gets
            // onDestructiveMigration, and RoomOpenHelper recreates the empty table through
            // createAllTables.
            _db.execSQL("DROP TABLE IF EXISTS `ClientUserData`");
            if (UserDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)UserDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);  
          }
          
          @Override
          public void onCreate(SupportSQLiteDatabase _db) {
            // Runs after createAllTables on a fresh file, letting registered callbacks seed or
            // inspect the new database.
            if (UserDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)UserDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);  
          }
          
          @Override
          public void onOpen(SupportSQLiteDatabase _db) {
            // Set first so the invalidation tracker setup on the next line and any user onOpen
            // callback work with this open connection.
            UserDatabase_Impl.this.mDatabase = _db;
            UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (UserDatabase_Impl.this.mCallbacks != null)
              for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                ((RoomDatabase.Callback)UserDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);  
          }
          
          @Override
          public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Clears any FTS content-sync triggers before migration SQL runs; no FTS tables are
            // declared here.
            DBUtil.dropFtsSyncTriggers(_db);
          }
          
          @Override
          public void onPostMigrate(SupportSQLiteDatabase _db) {}
          
          @Override
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // The capacity of 27 equals the number of columns put below.
            HashMap<String, TableInfo.Column> _columnsClientUserData = new HashMap<String, TableInfo.Column>(27);
            _columnsClientUserData.put("IsCCMRegisteredUser", new TableInfo.Column("IsCCMRegisteredUser", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToModifyObjName", new TableInfo.Column("HasRightsToModifyObjName", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightToSendPossitionCommand", new TableInfo.Column("HasRightToSendPossitionCommand", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToManageAlarms", new TableInfo.Column("HasRightsToManageAlarms", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToManageWarnings", new TableInfo.Column("HasRightsToManageWarnings", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToViewHistory", new TableInfo.Column("HasRightsToViewHistory", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToReports", new TableInfo.Column("HasRightsToReports", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToComboClientMobileLogin", new TableInfo.Column("HasRightsToComboClientMobileLogin", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("AccountActive", new TableInfo.Column("AccountActive", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("UserEmail", new TableInfo.Column("UserEmail", "TEXT", false, 0, null, 1));
            _columnsClientUserData.put("ReportEmail", new TableInfo.Column("ReportEmail", "TEXT", false, 0, null, 1));
            _columnsClientUserData.put("UserString", new TableInfo.Column("UserString", "TEXT", false, 0, null, 1));
            _columnsClientUserData.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, 1));
            _columnsClientUserData.put("CompanyName", new TableInfo.Column("CompanyName", "TEXT", false, 0, null, 1));
            // UserId is the only column with primary-key position 1; every other column uses 0,
            // meaning it is not part of the key.
            _columnsClientUserData.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 1, null, 1));
            _columnsClientUserData.put("Privilege", new TableInfo.Column("Privilege", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("AdminPrivilege", new TableInfo.Column("AdminPrivilege", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("MapServerType", new TableInfo.Column("MapServerType", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("MyObjId", new TableInfo.Column("MyObjId", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToManageMoneyBox", new TableInfo.Column("HasRightsToManageMoneyBox", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("IsSelneRiaServiceman", new TableInfo.Column("IsSelneRiaServiceman", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToFinancialData", new TableInfo.Column("HasRightsToFinancialData", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("HasRightsToCreateCorrectionInvoice", new TableInfo.Column("HasRightsToCreateCorrectionInvoice", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("IsServiceModuleEnabledForCompany", new TableInfo.Column("IsServiceModuleEnabledForCompany", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("AccountLockedReason", new TableInfo.Column("AccountLockedReason", "INTEGER", true, 0, null, 1));
            _columnsClientUserData.put("ServerId", new TableInfo.Column("ServerId", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysClientUserData = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesClientUserData = new HashSet<TableInfo.Index>(0);
            TableInfo _infoClientUserData = new TableInfo("ClientUserData", _columnsClientUserData, _foreignKeysClientUserData, _indicesClientUserData);
            // Reads the table as it exists in the file. Any difference in column type,
            // nullability, key position, foreign keys or indices makes equals false.
            TableInfo _existingClientUserData = TableInfo.read(_db, "ClientUserData");
            // A false result makes RoomOpenHelper abort the open with this message, which prints
            // the expected and found shapes for comparison.
            if (!_infoClientUserData.equals(_existingClientUserData))
              return new RoomOpenHelper.ValidationResult(false, "ClientUserData(pl.garbevio.m.comboclientmobile.model.ClientUserData).\n Expected:\n" + _infoClientUserData + "\n Found:\n" + _existingClientUserData); 
            return new RoomOpenHelper.ValidationResult(true, null);
          }
        },  "f24a8bf043a367c934ad803940436a9e", "2cfe5aca59b76116f2edd3f134f603fa");
    // Registering RoomOpenHelper as the callback routes the helper's create, upgrade, downgrade
    // and open events through the delegate defined above.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
    SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
  
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Object, Object> _typeConvertersMap = new HashMap<Object, Object>();
    // Keyed by the DAO interface, while the list comes from its implementation class, so Room can
    // verify that the builder registered each needed converter.
    _typeConvertersMap.put(ClientUserDao.class, ClientUserDataDao.getRequiredConverters());
    return (Map)_typeConvertersMap;
  }
  
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist for this schema; moving an older file to version 2 needs
    // builder-supplied migrations or destructive fallback.
    return Arrays.asList(new Migration[0]);
  }
  
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration needs a spec instance.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }
}
