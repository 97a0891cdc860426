/*
 * Implements PromoDepositDefinitionDatabase on Room, serving one PromoDepositDefinitionDao and one
 * table, PromoDepositDefinitionData, at schema version 1. The first call to
 * getPromoDepositDefinitionDao creates the DAO under a lock, and later calls reuse it.
 * createOpenHelper builds a RoomOpenHelper around an anonymous delegate, which creates, drops,
 * opens and checks the table when the helper asks. Opening records the live database and starts
 * the invalidation tracker, so queries on the table are refreshed after writes. clearAllTables
 * deletes every row in a Room transaction, then checkpoints the log and vacuums when no
 * transaction is open.
 */
package pl.cysavo.pda.android.alttaxishared.database;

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

import app.dao.PromoDepositDefinitionDao;
import app.dao.PromoDepositDefinitionDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PromoDepositDefinitionDatabase_Impl extends PromoDepositDefinitionDatabase {
    /**
     * Lazily created DAO, shared by all callers of getPromoDepositDefinitionDao. It is volatile so
     * a reader outside the lock never sees a partly built instance.
     */
    private volatile PromoDepositDefinitionDao promoDepositDefinitionDao;

    @Override
    public PromoDepositDefinitionDao getPromoDepositDefinitionDao() {
        // The unlocked check returns the cached DAO cheaply. The locked re-check ensures only one
        // DAO is created when two threads arrive together.
        if (this.promoDepositDefinitionDao != null) {
            return this.promoDepositDefinitionDao;
        }
        synchronized (this) {
            if (this.promoDepositDefinitionDao == null) {
                this.promoDepositDefinitionDao = new PromoDepositDefinitionDaoImpl(this);
            }
        }
        return this.promoDepositDefinitionDao;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed it, since clearing and
        // vacuuming do blocking disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // Room's own transaction methods let the invalidation tracker notify observers once
            // the delete commits. An exception before setTransactionSuccessful leaves the table
            // unchanged after endTransaction.
            super.beginTransaction();
            database.execSQL("DELETE FROM `PromoDepositDefinitionData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs whether or not the delete succeeded. The FULL checkpoint moves write-ahead-log
            // contents into the database file, and the result cursor is closed right away because
            // it carries nothing needed.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when clearAllTables was
            // called while an enclosing transaction is still active.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow-table or view mappings, the tracker watches only
        // PromoDepositDefinitionData.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "PromoDepositDefinitionData");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Version 1 is the schema version RoomOpenHelper checks against the file to decide whether
        // to create, migrate or rebuild.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Must stay in step with onValidateSchema. The four amounts are REAL NOT NULL, the
                // timestamps and brand name are nullable TEXT, and PromoDepositDefId alone is the
                // primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PromoDepositDefinitionData` (`PromoDepositDefId` INTEGER NOT NULL, `InsertTime` TEXT, `CompanyId` INTEGER NOT NULL, `ObjCompanyId` INTEGER NOT NULL, `PromoActivationTimestamp` TEXT, `PromoExpirationTimestamp` TEXT, `DepositAmount` REAL NOT NULL, `MoneyBoxAmount` REAL NOT NULL, `MoneyBoxCashAmount` REAL NOT NULL, `MoneyBoxNonCashAmount` REAL NOT NULL, `MoneyBoxCashValidityExtens` INTEGER NOT NULL, `MoneyBoxNonCashValidityExtens` INTEGER NOT NULL, `Status` INTEGER NOT NULL, `ObjCompanyBrandName` TEXT, PRIMARY KEY(`PromoDepositDefId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash that later opens compare with the hashes given to
                // RoomOpenHelper below. If they differ, opening fails instead of reading a changed
                // schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '325a8b5f02da08d87ffac32849a8c047')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive rebuilds: the table and all its rows are dropped before
                // createAllTables recreates it, and each callback then gets
                // onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `PromoDepositDefinitionData`");
                if (PromoDepositDefinitionDatabase_Impl.this.mCallbacks != null) {
                    int _size = PromoDepositDefinitionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PromoDepositDefinitionDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the file was just created, after createAllTables, so callbacks
                // can seed the empty table.
                if (PromoDepositDefinitionDatabase_Impl.this.mCallbacks != null) {
                    int _size = PromoDepositDefinitionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PromoDepositDefinitionDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the database before initializing the tracker, which depends on it, and
                // calls user callbacks last.
                PromoDepositDefinitionDatabase_Impl.this.mDatabase = _db;
                PromoDepositDefinitionDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (PromoDepositDefinitionDatabase_Impl.this.mCallbacks != null) {
                    int _size = PromoDepositDefinitionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PromoDepositDefinitionDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears any Room FTS content-sync triggers so that migrations can alter tables
                // without them firing.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema of 14 columns. Each Column records the name, affinity, not-null
                // flag, primary-key position (1 only for PromoDepositDefId), default value and
                // creation source.
                HashMap<String, TableInfo.Column> _columnsPromoDepositDefinitionData = new HashMap<>(14);
                _columnsPromoDepositDefinitionData.put("PromoDepositDefId", new TableInfo.Column("PromoDepositDefId", "INTEGER", true, 1, null, 1));
                _columnsPromoDepositDefinitionData.put("InsertTime", new TableInfo.Column("InsertTime", "TEXT", false, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("ObjCompanyId", new TableInfo.Column("ObjCompanyId", "INTEGER", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("PromoActivationTimestamp", new TableInfo.Column("PromoActivationTimestamp", "TEXT", false, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("PromoExpirationTimestamp", new TableInfo.Column("PromoExpirationTimestamp", "TEXT", false, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("DepositAmount", new TableInfo.Column("DepositAmount", "REAL", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("MoneyBoxAmount", new TableInfo.Column("MoneyBoxAmount", "REAL", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("MoneyBoxCashAmount", new TableInfo.Column("MoneyBoxCashAmount", "REAL", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("MoneyBoxNonCashAmount", new TableInfo.Column("MoneyBoxNonCashAmount", "REAL", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("MoneyBoxCashValidityExtens", new TableInfo.Column("MoneyBoxCashValidityExtens", "INTEGER", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("MoneyBoxNonCashValidityExtens", new TableInfo.Column("MoneyBoxNonCashValidityExtens", "INTEGER", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, 1));
                _columnsPromoDepositDefinitionData.put("ObjCompanyBrandName", new TableInfo.Column("ObjCompanyBrandName", "TEXT", false, 0, null, 1));
                TableInfo _infoPromoDepositDefinitionData = new TableInfo("PromoDepositDefinitionData", _columnsPromoDepositDefinitionData, new HashSet<>(0), new HashSet<>(0));
                TableInfo _existingPromoDepositDefinitionData = TableInfo.read(_db, "PromoDepositDefinitionData");
                // The comparison covers columns, foreign keys and indices. For example, if
                // DepositAmount were stored with INTEGER affinity instead of REAL, the column
                // entries differ and the check fails.
                if (_infoPromoDepositDefinitionData.equals(_existingPromoDepositDefinitionData)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // On a mismatch RoomOpenHelper throws, using this text to show the entity class
                // with the expected and found table descriptions.
                return new RoomOpenHelper.ValidationResult(false, "PromoDepositDefinitionData(pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData).\n" + " Expected:\n" + _infoPromoDepositDefinitionData + "\n" + " Found:\n" + _existingPromoDepositDefinitionData);
            }
        }, "325a8b5f02da08d87ffac32849a8c047", "ea73caf859df092303d7e7d112287f7b");
        // The builder's helper factory creates the SQLite helper with the configured context and
        // file name, and with the RoomOpenHelper as the callback that drives every step above.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(roomOpenHelper).build());
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Pairs the DAO class with the converters it requires, so Room can fail at init if the
        // builder did not supply one.
        _typeConvertersMap.put(PromoDepositDefinitionDao.class, PromoDepositDefinitionDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are defined, so the returned list is always empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration spec classes are required, so the set is empty.
        return new HashSet();
    }
}
