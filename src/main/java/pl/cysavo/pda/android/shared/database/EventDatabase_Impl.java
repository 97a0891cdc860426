/*
 * Implements the event database on Room with two tables at schema version 1: ClientSimpleEventData
 * keyed by NewEventRecId and DbEventData keyed by EventId. Room gets the open helper from
 * createOpenHelper, whose delegate creates both tables, drops them for destructive migration,
 * checks each against an expected column map and, on open, hands the database to the invalidation
 * tracker watching both names. getEventDao lazily builds one EventDataDaoImpl for all callers, and
 * clearAllTables empties both tables in one transaction before checkpointing and vacuuming. Table
 * names and column lists must agree across createAllTables, onValidateSchema and the tracker.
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

import app.bravara.EventDao;
import app.bravara.EventDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of EventDatabase with the ClientSimpleEventData and DbEventData tables at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDatabase_Impl extends EventDatabase {
  // Shared DAO; volatile so a thread that sees it non-null also sees it fully constructed.
  private volatile EventDao _eventDao;

  @Override
  public EventDao getEventDao() {
    // Once set, the DAO is returned without locking.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        // Of two threads that both saw null, only the first constructs the DAO; the second finds
        // it set and returns it.
        if(_eventDao == null) {
          _eventDao = new EventDataDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since two deletes
    // and a VACUUM may take long.
    super.assertNotMainThread();
    // Getting the writable database may first create or migrate the file through the open callback
    // built in createOpenHelper.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, if a statement
      // throws, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleEventData`");
      // No foreign keys link the tables, so the order of the two deletes does not matter.
      _db.execSQL("DELETE FROM `DbEventData`");
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure; without the success mark the deletes roll back, and any
      // exception still propagates after the steps below.
      super.endTransaction();
      // A full checkpoint writes the log back into the database file before VACUUM; the returned
      // cursor is closed immediately.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // A caller's outer transaction keeps this true, and VACUUM fails inside a transaction, so
      // the file is then left at its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so the tracker gets only the two table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can watch only the names listed here, and these must match the tables created
    // below.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleEventData", "DbEventData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1; a file of another version goes through migration, and the
    // identity hash passed after the delegate is compared with the one stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // NewEventRecId, not ObjId, is the key, so one object may own many rows, while a second
        // row with an existing NewEventRecId breaks the key unless the DAO's insert replaces or
        // ignores it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleEventData` (`ObjId` INTEGER NOT NULL, `StartTime` TEXT, `StopTime` TEXT, `EventName` TEXT, `DisplayedEventName` TEXT, `Action` INTEGER NOT NULL, `HasRuleAreas` INTEGER NOT NULL, `IsChecked` INTEGER NOT NULL, `StartRecId` INTEGER NOT NULL, `StopRecId` INTEGER NOT NULL, `RuleId` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Lat` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `NewEventRecId` INTEGER NOT NULL, `EventExternalName` TEXT, `LastChange` TEXT, `LastCheckTime` TEXT, `LastCheckUserName` TEXT, `RuleType` INTEGER NOT NULL, `AnalogConditionValueRelation` INTEGER NOT NULL, `RoadSpeedLimit` INTEGER NOT NULL, `EventSpeed` INTEGER NOT NULL, `GpsSpeed` INTEGER NOT NULL, `IsArchived` INTEGER NOT NULL, `IsCorridorInside` INTEGER NOT NULL, `Owner` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `ObjName` TEXT, `IsSelected` INTEGER NOT NULL, `StartRec` TEXT, `StopRec` TEXT, `PosName` TEXT, `EventTypes` TEXT, `StartSensorRota` INTEGER NOT NULL, PRIMARY KEY(`NewEventRecId`))");
        // EventId is the key. EventDist is the only REAL column; for exceed rules ExceedRuleData
        // fills it with the object's high limit and EventType with its char event type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbEventData` (`EventId` INTEGER NOT NULL, `EventObjId` INTEGER NOT NULL, `EventGroupId` INTEGER NOT NULL, `EventCompanyId` INTEGER NOT NULL, `EventObjHardware` INTEGER NOT NULL, `EventType` INTEGER NOT NULL, `EventAction` INTEGER NOT NULL, `EventName` TEXT, `ComplementaryEventName` TEXT, `EventNote` TEXT, `EventLongitude` INTEGER NOT NULL, `EventLatitude` INTEGER NOT NULL, `EventIdent` TEXT, `EventSpeed` INTEGER NOT NULL, `EventSpeedRelation` INTEGER NOT NULL, `EventDist` REAL NOT NULL, `EventSensorBin` TEXT, `EventState` INTEGER NOT NULL, `EventValidityFromDate` TEXT, `EventValidityToDate` TEXT, `EventValidityInDaysOfWeek` TEXT, `EventValidityInGeoArea` TEXT, `EventValidityFromTime` TEXT, `EventValidityToTime` TEXT, `EventValidityTimeMode` INTEGER NOT NULL, `EventInsertTime` TEXT, `EventComboPointId` INTEGER NOT NULL, `EventComboPointGroupId` INTEGER NOT NULL, `EventUserId` INTEGER NOT NULL, `EventInterval` INTEGER NOT NULL, `EventOwner` INTEGER NOT NULL, `EventExecutionPriority` INTEGER NOT NULL, `EventIdlePeriod` INTEGER NOT NULL, `SignalTypeId` INTEGER NOT NULL, `EventPriority` INTEGER NOT NULL, `EventUpDownContinue` INTEGER NOT NULL, `MessageText` TEXT, `CreatedBy` TEXT, `SmsMessageText` TEXT, `ComplSmsMessageText` TEXT, `EmailMessageText` TEXT, `ComplEMailMessageText` TEXT, `EventAnalysisHistoryPeriod` INTEGER NOT NULL, `EventValiditySensors` TEXT, `EventCreationSource` INTEGER NOT NULL, `EventIdlePeriodEventRecMode` INTEGER NOT NULL, `EventAutoEndPeriod` INTEGER NOT NULL, `EventAnalogStopTolerance` INTEGER NOT NULL, `EventSensorBinOperator` INTEGER NOT NULL, `EventAnalysisHistoryPeriodType` INTEGER NOT NULL, `EventSensorBinInputMaskOperationMode` INTEGER NOT NULL, `EventGenerationModeMask` INTEGER NOT NULL, `EventValidityScript` TEXT, `IsEventValidityScriptValid` INTEGER NOT NULL, `EventExternalName` TEXT, `PreventTypeMessageProcessing` INTEGER NOT NULL, `SuccessorEventId` INTEGER NOT NULL, `PredecessorEventId` INTEGER NOT NULL, `EventRecPriority` INTEGER NOT NULL, `EventValidityScriptExecutionMode` INTEGER NOT NULL, `EventNavServerType` INTEGER NOT NULL, PRIMARY KEY(`EventId`))");
        // Created alongside the data tables to hold the identity hash of this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id leaves exactly one hash row, overwritten whenever the
        // tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac4eaeb19ec8953be819542c88611435')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped together, so destructive migration loses every stored event and
        // rule.
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleEventData`");
        _db.execSQL("DROP TABLE IF EXISTS `DbEventData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback added to the builder is told after the drops, before the tables are
            // created again.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Called only for a new file, after createAllTables, so callbacks see two empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept before tracking starts so later Room work uses this database.
        mDatabase = _db;
        // Prepares invalidation tracking on this connection so later writes to either table can be
        // reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run on every open, after tracking is ready.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected ClientSimpleEventData: 35 columns, each with SQL type, not-null flag and key
        // position; NewEventRecId alone has position 1.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleEventData = new HashMap<String, TableInfo.Column>(35);
        // Arguments are name, type, not-null, key position (0 for none), default value and origin;
        // ObjId is required but not part of the key.
        _columnsClientSimpleEventData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // StartTime and StopTime are nullable TEXT, so a row may lack either.
        _columnsClientSimpleEventData.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventName", new TableInfo.Column("EventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("DisplayedEventName", new TableInfo.Column("DisplayedEventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Action", new TableInfo.Column("Action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("HasRuleAreas", new TableInfo.Column("HasRuleAreas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsChecked", new TableInfo.Column("IsChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartRecId", new TableInfo.Column("StartRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopRecId", new TableInfo.Column("StopRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RuleId", new TableInfo.Column("RuleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only key column; a different position or a second key column here would no longer
        // match a table built by createAllTables.
        _columnsClientSimpleEventData.put("NewEventRecId", new TableInfo.Column("NewEventRecId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventExternalName", new TableInfo.Column("EventExternalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastChange", new TableInfo.Column("LastChange", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastCheckTime", new TableInfo.Column("LastCheckTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastCheckUserName", new TableInfo.Column("LastCheckUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RuleType", new TableInfo.Column("RuleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("AnalogConditionValueRelation", new TableInfo.Column("AnalogConditionValueRelation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RoadSpeedLimit", new TableInfo.Column("RoadSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventSpeed", new TableInfo.Column("EventSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("GpsSpeed", new TableInfo.Column("GpsSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsArchived", new TableInfo.Column("IsArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsCorridorInside", new TableInfo.Column("IsCorridorInside", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Owner", new TableInfo.Column("Owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsSelected", new TableInfo.Column("IsSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartRec", new TableInfo.Column("StartRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopRec", new TableInfo.Column("StopRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("PosName", new TableInfo.Column("PosName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventTypes", new TableInfo.Column("EventTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartSensorRota", new TableInfo.Column("StartSensorRota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleEventData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleEventData = new HashSet<TableInfo.Index>(0);
        // Foreign keys are an empty set, so the table in the file must have none for the
        // comparison to pass.
        final TableInfo _infoClientSimpleEventData = new TableInfo("ClientSimpleEventData", _columnsClientSimpleEventData, _foreignKeysClientSimpleEventData, _indicesClientSimpleEventData);
        // A missing table reads back with no columns and so fails the check.
        final TableInfo _existingClientSimpleEventData = TableInfo.read(_db, "ClientSimpleEventData");
        // Checked first: if this table differs, DbEventData is never examined and the message
        // names only ClientSimpleEventData.
        if (! _infoClientSimpleEventData.equals(_existingClientSimpleEventData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleEventData(pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData).\n"
                  + " Expected:\n" + _infoClientSimpleEventData + "\n"
                  + " Found:\n" + _existingClientSimpleEventData);
        }
        // Expected DbEventData: 61 columns with EventId as the single key.
        final HashMap<String, TableInfo.Column> _columnsDbEventData = new HashMap<String, TableInfo.Column>(61);
        _columnsDbEventData.put("EventId", new TableInfo.Column("EventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventObjId", new TableInfo.Column("EventObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventGroupId", new TableInfo.Column("EventGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventCompanyId", new TableInfo.Column("EventCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventObjHardware", new TableInfo.Column("EventObjHardware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Stored as INTEGER NOT NULL, so the char event type ExceedRuleData writes is kept as its
        // numeric code.
        _columnsDbEventData.put("EventType", new TableInfo.Column("EventType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAction", new TableInfo.Column("EventAction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventName", new TableInfo.Column("EventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplementaryEventName", new TableInfo.Column("ComplementaryEventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventNote", new TableInfo.Column("EventNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventLongitude", new TableInfo.Column("EventLongitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventLatitude", new TableInfo.Column("EventLatitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdent", new TableInfo.Column("EventIdent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSpeed", new TableInfo.Column("EventSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSpeedRelation", new TableInfo.Column("EventSpeedRelation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL keeps the fraction of the double high limit ExceedRuleData stores, e.g. 120.5 stays
        // 120.5.
        _columnsDbEventData.put("EventDist", new TableInfo.Column("EventDist", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBin", new TableInfo.Column("EventSensorBin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventState", new TableInfo.Column("EventState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The validity dates, days, area and times are all nullable TEXT, so a row may leave any
        // of them unset.
        _columnsDbEventData.put("EventValidityFromDate", new TableInfo.Column("EventValidityFromDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityToDate", new TableInfo.Column("EventValidityToDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityInDaysOfWeek", new TableInfo.Column("EventValidityInDaysOfWeek", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityInGeoArea", new TableInfo.Column("EventValidityInGeoArea", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityFromTime", new TableInfo.Column("EventValidityFromTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityToTime", new TableInfo.Column("EventValidityToTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityTimeMode", new TableInfo.Column("EventValidityTimeMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventInsertTime", new TableInfo.Column("EventInsertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventComboPointId", new TableInfo.Column("EventComboPointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventComboPointGroupId", new TableInfo.Column("EventComboPointGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventUserId", new TableInfo.Column("EventUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventInterval", new TableInfo.Column("EventInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventOwner", new TableInfo.Column("EventOwner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventExecutionPriority", new TableInfo.Column("EventExecutionPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdlePeriod", new TableInfo.Column("EventIdlePeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("SignalTypeId", new TableInfo.Column("SignalTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventPriority", new TableInfo.Column("EventPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventUpDownContinue", new TableInfo.Column("EventUpDownContinue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("MessageText", new TableInfo.Column("MessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("CreatedBy", new TableInfo.Column("CreatedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("SmsMessageText", new TableInfo.Column("SmsMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplSmsMessageText", new TableInfo.Column("ComplSmsMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EmailMessageText", new TableInfo.Column("EmailMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplEMailMessageText", new TableInfo.Column("ComplEMailMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalysisHistoryPeriod", new TableInfo.Column("EventAnalysisHistoryPeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValiditySensors", new TableInfo.Column("EventValiditySensors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventCreationSource", new TableInfo.Column("EventCreationSource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdlePeriodEventRecMode", new TableInfo.Column("EventIdlePeriodEventRecMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAutoEndPeriod", new TableInfo.Column("EventAutoEndPeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalogStopTolerance", new TableInfo.Column("EventAnalogStopTolerance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBinOperator", new TableInfo.Column("EventSensorBinOperator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalysisHistoryPeriodType", new TableInfo.Column("EventAnalysisHistoryPeriodType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBinInputMaskOperationMode", new TableInfo.Column("EventSensorBinInputMaskOperationMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventGenerationModeMask", new TableInfo.Column("EventGenerationModeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityScript", new TableInfo.Column("EventValidityScript", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("IsEventValidityScriptValid", new TableInfo.Column("IsEventValidityScriptValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventExternalName", new TableInfo.Column("EventExternalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("PreventTypeMessageProcessing", new TableInfo.Column("PreventTypeMessageProcessing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Successor and predecessor ids are plain integers with no foreign key, so the database
        // does not check that the linked event exists.
        _columnsDbEventData.put("SuccessorEventId", new TableInfo.Column("SuccessorEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("PredecessorEventId", new TableInfo.Column("PredecessorEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventRecPriority", new TableInfo.Column("EventRecPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityScriptExecutionMode", new TableInfo.Column("EventValidityScriptExecutionMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventNavServerType", new TableInfo.Column("EventNavServerType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbEventData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbEventData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbEventData = new TableInfo("DbEventData", _columnsDbEventData, _foreignKeysDbEventData, _indicesDbEventData);
        final TableInfo _existingDbEventData = TableInfo.read(_db, "DbEventData");
        // Any difference, e.g. NOT NULL added to EventNote in the file, fails the open with
        // expected and found descriptions in the message.
        if (! _infoDbEventData.equals(_existingDbEventData)) {
          return new RoomOpenHelper.ValidationResult(false, "DbEventData(pl.garbevio.m.comboclientmobile.model.DbEventData).\n"
                  + " Expected:\n" + _infoDbEventData + "\n"
                  + " Found:\n" + _existingDbEventData);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before migrating, removes full-text sync triggers; neither table here is full-text.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "ac4eaeb19ec8953be819542c88611435", "cf58d820da2b2ae25e1f49c9eeab49b7");
    // The file name comes from the builder, and the callback carries the create, migrate and
    // validate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converters its implementation declares, so Room can fail at
    // startup if the builder lacks one.
    _typeConvertersMap.put(EventDao.class, EventDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Empty: no automatic migrations, so leaving version 1 depends on what the builder supplies.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
