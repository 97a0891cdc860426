/*
 * Builds and opens the SQLite database behind ShipmentItemDatabase through Room for a single
 * ShipmentItem table at schema version 1. createOpenHelper passes a RoomOpenHelper delegate to the
 * configured helper factory, and the delegate creates, drops, validates and opens the schema while
 * relaying each event to any registered callbacks. onOpen records the connection and starts the
 * tracker from createInvalidationTracker, which watches ShipmentItem only. The DDL, the column map
 * in onValidateSchema and the hash written into room_master_table describe the same schema and
 * have to change together.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bravara.ShipmentItemDao;
import app.bravara.ShipmentItemDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShipmentItemDatabase_Impl extends ShipmentItemDatabase {
  /**
   * Cached DAO; volatile so the unlocked read in getShipmentItemDao sees a fully constructed
   * instance.
   */
  private volatile ShipmentItemDao shipmentItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(
      androidx.room.DatabaseConfiguration configuration) {
    // The hash stored in room_master_table must equal one of the two strings passed after the
    // delegate or the open throws; the first is the same literal that createAllTables writes.
    final RoomOpenHelper _openHelper =
        new RoomOpenHelper(configuration,
            new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ShipmentItemId is the primary key, so there is one row per item id. Column names are
        // backtick-quoted; `Index` in particular is an SQL keyword, and any hand-written query
        // naming it needs the same quoting. INTEGER and REAL columns are NOT NULL, TEXT columns
        // nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShipmentItem` (`ShipmentItemId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `Id` TEXT, `Status` INTEGER NOT NULL, `StartTime` TEXT, `StopTime` TEXT, `Title` TEXT, `Description` TEXT, `PointId` INTEGER NOT NULL, `Latitude` INTEGER NOT NULL, `Longitude` INTEGER NOT NULL, `Index` INTEGER NOT NULL, `StartOdometer` REAL NOT NULL, `StopOdometer` REAL NOT NULL, `TypeMask` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `Range` INTEGER NOT NULL, `CanBeSetAsCurrentShipmentItem` INTEGER NOT NULL, `Recipient` TEXT, `OptimalRouteDistance` REAL NOT NULL, `OptimalRouteTime` REAL NOT NULL, `OptimalRoutePoints` TEXT, `ExternalShipmentItemId` TEXT, PRIMARY KEY(`ShipmentItemId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id when tables are recreated after a
        // destructive migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfacc1b9c8dc32fcb9b69c4b137e8ede')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table goes and room_master_table is kept; callbacks are told after the
        // drop.
        _db.execSQL("DROP TABLE IF EXISTS `ShipmentItem`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when none were registered, hence the same guard in every relay.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Recorded first so the invalidation tracker and the open callbacks run with the
        // connection already set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS content-sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expects 24 columns, the same as the DDL; each entry gives name, affinity, not-null flag,
        // primary-key position (0 when outside the key), default and origin.
        final HashMap<String, TableInfo.Column> _columnsShipmentItem = new HashMap<String, TableInfo.Column>(24);
        // Position 1 marks ShipmentItemId as the whole primary key.
        _columnsShipmentItem.put("ShipmentItemId", new TableInfo.Column("ShipmentItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Id", new TableInfo.Column("Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("PointId", new TableInfo.Column("PointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Latitude", new TableInfo.Column("Latitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Longitude", new TableInfo.Column("Longitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Index", new TableInfo.Column("Index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("StartOdometer", new TableInfo.Column("StartOdometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("StopOdometer", new TableInfo.Column("StopOdometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Range", new TableInfo.Column("Range", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("CanBeSetAsCurrentShipmentItem", new TableInfo.Column("CanBeSetAsCurrentShipmentItem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("Recipient", new TableInfo.Column("Recipient", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("OptimalRouteDistance", new TableInfo.Column("OptimalRouteDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("OptimalRouteTime", new TableInfo.Column("OptimalRouteTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("OptimalRoutePoints", new TableInfo.Column("OptimalRoutePoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItem.put("ExternalShipmentItemId", new TableInfo.Column("ExternalShipmentItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShipmentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShipmentItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShipmentItem = new TableInfo("ShipmentItem", _columnsShipmentItem, _foreignKeysShipmentItem, _indicesShipmentItem);
        // Compares with the live table: a file where Latitude was REAL, or that carries an extra
        // index, makes equals false and the open fails with both descriptions in the message.
        final TableInfo _existingShipmentItem = TableInfo.read(_db, "ShipmentItem");
        if (! _infoShipmentItem.equals(_existingShipmentItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ShipmentItem(pl.garbevio.m.comboclientmobile.model.ShipmentItem).\n"
                  + " Expected:\n" + _infoShipmentItem + "\n"
                  + " Found:\n" + _existingShipmentItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cfacc1b9c8dc32fcb9b69c4b137e8ede", "6ca73d4d83fb3e143664866b7dbdf74f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory picks the concrete helper; the wrapped callback routes lifecycle
    // events to the delegate.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are looked up by this name, so it must match the DDL table name.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ShipmentItem");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ShipmentItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if the DELETE failed; the checkpoint flushes the WAL into the main file, and
      // VACUUM, which SQLite refuses inside a transaction, is skipped while an outer transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converter dependencies come from ShipmentItemDaoImpl.getRequiredConverters, for Room to
    // check against the converters given to the builder.
    _typeConvertersMap.put(ShipmentItemDao.class, ShipmentItemDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist, so moving past version 1 needs a migration or destructive
    // fallback from the builder.
    List<androidx.room.migration.Migration> autoMigrations = Arrays.asList(
        );
    return autoMigrations;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
      ) {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public ShipmentItemDao getShipmentItemDao() {
    // Double-checked locking yields one ShipmentItemDaoImpl per database instance even when first
    // calls race.
    if (shipmentItemDao != null) {
      return shipmentItemDao;
    } else {
      synchronized(this) {
        if(shipmentItemDao == null) {
          shipmentItemDao = new ShipmentItemDaoImpl(this);
        }
        return shipmentItemDao;
      }
    }
  }
}
