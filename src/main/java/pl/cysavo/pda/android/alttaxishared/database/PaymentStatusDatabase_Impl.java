/*
 * Implements PaymentStatusDatabase on Room, serving one ClientPaymentStatusDao and one table,
 * ClientPaymentStatusData, at schema version 1. The first DAO request creates the DAO under a
 * lock, and later requests reuse it. createOpenHelper wraps an anonymous delegate in a
 * RoomOpenHelper. That helper calls the delegate to create, drop, open and validate the table. On
 * open, the delegate stores the live database and starts the invalidation tracker, so queries on
 * the table are re-run after writes. clearAllTables empties the table in a Room transaction, then
 * checkpoints and, when possible, vacuums the file. This class contributes no auto-migrations.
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

import app.dao.ClientPaymentStatusDao;
import app.dao.ClientPaymentStatusDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PaymentStatusDatabase_Impl extends PaymentStatusDatabase {
    /**
     * Cached DAO, null until the first getPaymentStatusDao call. It is volatile so a thread that
     * reads it outside the lock sees a fully built instance published by another thread.
     */
    private volatile ClientPaymentStatusDao paymentStatusDao;

    @Override
    public ClientPaymentStatusDao getPaymentStatusDao() {
        // Fast path with no locking once the DAO exists. The second null check inside the lock
        // stops two racing threads from each creating their own DAO.
        if (this.paymentStatusDao != null) {
            return this.paymentStatusDao;
        }
        synchronized (this) {
            if (this.paymentStatusDao == null) {
                this.paymentStatusDao = new ClientPaymentStatusDaoImpl(this);
            }
        }
        return this.paymentStatusDao;
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread unless the builder allowed main-thread queries,
        // because the delete and vacuum below block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // Uses the RoomDatabase transaction methods so the invalidation tracker can refresh
            // observers after commit. If the delete throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the delete back.
            super.beginTransaction();
            database.execSQL("DELETE FROM `ClientPaymentStatusData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, even after a failure. The FULL checkpoint copies write-ahead-log
            // pages into the main file, and the cursor is closed at once because only the side
            // effect matters.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open, for example when clearAllTables is called from inside
            // runInTransaction.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views. Only ClientPaymentStatusData is
        // observed.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "ClientPaymentStatusData");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Delegate(1) declares schema version 1. RoomOpenHelper compares it with the file's stored
        // version to choose between create, migrate and destructive rebuild.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns and constraints here must match what onValidateSchema expects.
                // ShipmentId is the only primary key, so two rows cannot share a ShipmentId.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientPaymentStatusData` (`ShowLinkPayment` INTEGER NOT NULL, `ShowCardPayment` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `AmountToPay` INTEGER NOT NULL, `AmountPaid` INTEGER NOT NULL, `CurrentDateTime` TEXT, `LastChargeDateTime` TEXT, `NextChargePossibleDateTime` TEXT, PRIMARY KEY(`ShipmentId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash that RoomOpenHelper checks on later opens. It must
                // match one of the two hashes passed to the helper below, or opening fails.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63febcab6fe3511a20b31d07214dba83')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Called for a destructive rebuild before createAllTables runs again. Every stored
                // row is lost, and each registered callback is told afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `ClientPaymentStatusData`");
                if (PaymentStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = PaymentStatusDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PaymentStatusDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (PaymentStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = PaymentStatusDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PaymentStatusDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts because the tracker works through it.
                // The callbacks run last, so they see a ready database.
                PaymentStatusDatabase_Impl.this.mDatabase = _db;
                PaymentStatusDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (PaymentStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = PaymentStatusDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PaymentStatusDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any Room FTS content-sync triggers before migrations change the tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, type affinity, not-null flag, primary-key position
                // (1 for ShipmentId, 0 elsewhere), default value and creation source.
                HashMap<String, TableInfo.Column> _columnsClientPaymentStatusData = new HashMap<>(9);
                _columnsClientPaymentStatusData.put("ShowLinkPayment", new TableInfo.Column("ShowLinkPayment", "INTEGER", true, 0, null, 1));
                _columnsClientPaymentStatusData.put("ShowCardPayment", new TableInfo.Column("ShowCardPayment", "INTEGER", true, 0, null, 1));
                _columnsClientPaymentStatusData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, 1));
                _columnsClientPaymentStatusData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, 1));
                _columnsClientPaymentStatusData.put("AmountToPay", new TableInfo.Column("AmountToPay", "INTEGER", true, 0, null, 1));
                _columnsClientPaymentStatusData.put("AmountPaid", new TableInfo.Column("AmountPaid", "INTEGER", true, 0, null, 1));
                _columnsClientPaymentStatusData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, 1));
                _columnsClientPaymentStatusData.put("LastChargeDateTime", new TableInfo.Column("LastChargeDateTime", "TEXT", false, 0, null, 1));
                _columnsClientPaymentStatusData.put("NextChargePossibleDateTime", new TableInfo.Column("NextChargePossibleDateTime", "TEXT", false, 0, null, 1));
                TableInfo _infoClientPaymentStatusData = new TableInfo("ClientPaymentStatusData", _columnsClientPaymentStatusData, new HashSet<>(0), new HashSet<>(0));
                TableInfo _existingClientPaymentStatusData = TableInfo.read(_db, "ClientPaymentStatusData");
                // Matches only if columns, foreign keys and indices all agree. For example, a
                // CurrentDateTime stored as NOT NULL would flip its not-null flag and fail
                // validation.
                if (_infoClientPaymentStatusData.equals(_existingClientPaymentStatusData)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // A false result makes RoomOpenHelper throw with this text, which puts the
                // expected and found table descriptions side by side.
                return new RoomOpenHelper.ValidationResult(false, "ClientPaymentStatusData(pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData).\n" + " Expected:\n" + _infoClientPaymentStatusData + "\n" + " Found:\n" + _existingClientPaymentStatusData);
            }
        }, "63febcab6fe3511a20b31d07214dba83", "e3f8699a0e3636e0eb655ff3426bd2d6");
        // Hands the RoomOpenHelper to the builder's SQLite helper factory as its callback, so
        // every create, upgrade and open event reaches the delegate above.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(roomOpenHelper).build());
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Lists the converter classes the DAO needs, so Room can check at init that each one was
        // supplied to the builder.
        _typeConvertersMap.put(ClientPaymentStatusDao.class, ClientPaymentStatusDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations. The empty array yields an empty, fixed-size list.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A new, empty, mutable set, since no auto-migration spec is needed.
        return new HashSet();
    }
}
