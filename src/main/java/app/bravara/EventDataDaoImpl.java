/*
 * Stores two record types, ClientSimpleEventData and DbEventData, in two SQLite tables through
 * Room and reads them back as plain objects. Writes go through insertion adapters that bind each
 * field to a fixed placeholder position. DateTime values become text through DateTimeConverter,
 * StartRec and StopRec through RecConverter and EventTypes through EventTypesConverter, while
 * booleans become 1 or 0 and char fields become their numeric code. Readers apply the reverse
 * conversions column by column, either as a blocking list or as LiveData. Composite operations
 * hand control to the EventDao interface's default bodies, wrapped in a blocking or suspending
 * transaction on the shared database.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.EventTypesConverter;
import app.converters.RecConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

import app.time.DateTimeConverter;

/**
 * EventDao implementation bound to one RoomDatabase. The two insertion adapters and the two shared
 * delete statements are built once in the constructor and reused by later calls on the same
 * instance, so one DAO object should be kept per database rather than recreated per call.
 */
public final class EventDataDaoImpl implements EventDao {
    /**
     * Database that every query, statement and transaction in this class runs against. It is also
     * handed to each adapter and shared statement, so they all compile against the same database.
     */
    private final RoomDatabase __db;

    /**
     * Writes ClientSimpleEventData rows using the INSERT OR REPLACE statement and the bind mapping
     * defined in the constructor. Within this class, only insertClientEvents uses it.
     */
    private final EntityInsertionAdapter<ClientSimpleEventData> __insertionAdapterOfClientSimpleEventData;

    /**
     * Writes DbEventData rows using the 61-column INSERT OR REPLACE statement defined in the
     * constructor. Within this class, only insertDbEvents uses it.
     */
    private final EntityInsertionAdapter<DbEventData> __insertionAdapterOfDbEventData;

    /**
     * Holds the unconditional delete over ClientSimpleEventData that clearClientEvents acquires
     * and releases, so the SQL is compiled once rather than on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfClientEventDeleteStatement;

    /**
     * Counterpart of the field above for DbEventData, used by clearDbEvents.
     */
    private final SharedSQLiteStatement __preparedStmtOfDbEventDeleteStatement;

    /**
     * Only builds the adapters and shared statements. Each createQuery supplies the SQL text that
     * a statement is compiled from once a method below acquires it.
     */
    public EventDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Anonymous adapter whose createQuery and bind must agree on column order: bind fills
        // placeholder positions 1 to 35 in exactly the order the columns are named in the INSERT.
        this.__insertionAdapterOfClientSimpleEventData = new EntityInsertionAdapter<ClientSimpleEventData>(__db) {
            @Override
            public String createQuery() {
                // Placeholder n receives the nth column named here, so the 35 names must stay in
                // step with the bind indexes below. INSERT OR REPLACE makes a row that clashes on
                // a uniqueness constraint with a stored one replace it instead of failing the
                // insert.
                return "INSERT OR REPLACE INTO `ClientSimpleEventData` (`ObjId`,`StartTime`,`StopTime`,`EventName`,`DisplayedEventName`,`Action`,`HasRuleAreas`,`IsChecked`,`StartRecId`,`StopRecId`,`RuleId`,`Lon`,`Lat`,`ChangeId`,`NewEventRecId`,`EventExternalName`,`LastChange`,`LastCheckTime`,`LastCheckUserName`,`RuleType`,`AnalogConditionValueRelation`,`RoadSpeedLimit`,`EventSpeed`,`GpsSpeed`,`IsArchived`,`IsCorridorInside`,`Owner`,`UserId`,`ObjName`,`IsSelected`,`StartRec`,`StopRec`,`PosName`,`EventTypes`,`StartSensorRota`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClientSimpleEventData value) {
                // Position 1 is ObjId. A field added to the column list needs its own bind at the
                // matching index, and every later index shifts up by one.
                stmt.bindLong(1, value.ObjId);
                // DateTimeConverter.formatDateTime turns the DateTime into the text stored in the
                // column. A null result is bound as SQL NULL, because bindString rejects a null
                // argument.
                final String _tmp = DateTimeConverter.formatDateTime(value.StartTime);

                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final String _tmp_1 = DateTimeConverter.formatDateTime(value.StopTime);

                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                // Nullable String fields follow one pattern: null becomes SQL NULL, and any other
                // value is bound as text unchanged. The readers restore null from NULL with an
                // isNull check.
                if (value.EventName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.EventName);
                }
                if (value.DisplayedEventName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.DisplayedEventName);
                }
                // Action goes through bindLong. The readers fetch it back with getInt, so only
                // values in the int range round-trip unchanged.
                stmt.bindLong(6, value.Action);
                // Booleans are stored as 1 for true and 0 for false. The readers treat any
                // non-zero stored value as true, so a stored 2 would also read back as true.
                final int _tmp_2 = value.HasRuleAreas ? 1 : 0;
                stmt.bindLong(7, _tmp_2);
                final int _tmp_3 = value.IsChecked ? 1 : 0;
                stmt.bindLong(8, _tmp_3);
                // StartRecId, StopRecId, ChangeId and NewEventRecId are read back with getLong,
                // while RuleId, Lon and Lat come back through getInt.
                stmt.bindLong(9, value.StartRecId);
                stmt.bindLong(10, value.StopRecId);
                stmt.bindLong(11, value.RuleId);
                // Lon and Lat are bound as whole numbers and read with getInt, so whatever scale
                // the fields use, storage holds integers and not floating-point values.
                stmt.bindLong(12, value.Lon);
                stmt.bindLong(13, value.Lat);
                stmt.bindLong(14, value.ChangeId);
                stmt.bindLong(15, value.NewEventRecId);
                if (value.EventExternalName == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.EventExternalName);
                }
                // LastChange and LastCheckTime go through the same formatDateTime call as
                // StartTime and StopTime, so all four time columns share one text format and parse
                // back the same way.
                final String _tmp_4 = DateTimeConverter.formatDateTime(value.LastChange);

                if (_tmp_4 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_4);
                }
                final String _tmp_5 = DateTimeConverter.formatDateTime(value.LastCheckTime);

                if (_tmp_5 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_5);
                }
                // LastCheckUserName follows the nullable-text pattern: null is stored as NULL, and
                // any other value is stored as given.
                if (value.LastCheckUserName == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.LastCheckUserName);
                }
                // RuleType and AnalogConditionValueRelation are chars stored as their numeric
                // code. For example, 'A' binds as 65, and the readers turn 65 back into 'A' with a
                // (char) cast.
                stmt.bindLong(20, (int) value.RuleType);
                stmt.bindLong(21, (int) value.AnalogConditionValueRelation);
                // The three speed fields are stored as plain integers and read back with getInt.
                // No unit conversion happens in either direction.
                stmt.bindLong(22, value.RoadSpeedLimit);
                stmt.bindLong(23, value.EventSpeed);
                stmt.bindLong(24, value.GpsSpeed);
                // IsArchived and IsCorridorInside use the 1/0 boolean encoding described above.
                final int _tmp_6 = value.IsArchived ? 1 : 0;
                stmt.bindLong(25, _tmp_6);
                final int _tmp_7 = value.IsCorridorInside ? 1 : 0;
                stmt.bindLong(26, _tmp_7);
                // Owner and UserId are bound as integers and read back with getInt into the same
                // fields.
                stmt.bindLong(27, value.Owner);
                stmt.bindLong(28, value.UserId);
                if (value.ObjName == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.ObjName);
                }
                final int _tmp_8 = value.IsSelected ? 1 : 0;
                stmt.bindLong(30, _tmp_8);
                // StartRec and StopRec are stored as text from RecConverter. The readers pass that
                // text, or null, to RecConverter.fromJson.
                final String _tmp_9 = RecConverter.toJson(value.StartRec);

                if (_tmp_9 == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, _tmp_9);
                }
                // StopRec is converted by the same RecConverter.toJson call as StartRec, and a
                // null result becomes SQL NULL.
                final String _tmp_10 = RecConverter.toJson(value.StopRec);

                if (_tmp_10 == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, _tmp_10);
                }
                // PosName is stored as text, or as NULL when the field is null.
                if (value.PosName == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.PosName);
                }
                // EventTypes is turned into a single text value by EventTypesConverter.toText and
                // restored by EventTypesConverter.fromText when rows are read. A null text is
                // stored as NULL.
                final String _tmp_11 = EventTypesConverter.toText(value.EventTypes);

                if (_tmp_11 == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, _tmp_11);
                }
                // Index 35 is the final placeholder, matching the 35 columns named in createQuery.
                // Both sides must change together if the table gains or loses a column.
                stmt.bindLong(35, value.StartSensorRota);
            }
        };
        // Adapter for DbEventData, using the same scheme as the client adapter: positions 1 to 61
        // follow the column list in createQuery, with converters for times, chars and booleans.
        this.__insertionAdapterOfDbEventData = new EntityInsertionAdapter<DbEventData>(__db) {
            @Override
            public String createQuery() {
                // The 61 column names fix the meaning of each placeholder index used in bind.
                // INSERT OR REPLACE again replaces a stored row that clashes on a uniqueness
                // constraint.
                return "INSERT OR REPLACE INTO `DbEventData` (`EventId`,`EventObjId`,`EventGroupId`,`EventCompanyId`,`EventObjHardware`,`EventType`,`EventAction`,`EventName`,`ComplementaryEventName`,`EventNote`,`EventLongitude`,`EventLatitude`,`EventIdent`,`EventSpeed`,`EventSpeedRelation`,`EventDist`,`EventSensorBin`,`EventState`,`EventValidityFromDate`,`EventValidityToDate`,`EventValidityInDaysOfWeek`,`EventValidityInGeoArea`,`EventValidityFromTime`,`EventValidityToTime`,`EventValidityTimeMode`,`EventInsertTime`,`EventComboPointId`,`EventComboPointGroupId`,`EventUserId`,`EventInterval`,`EventOwner`,`EventExecutionPriority`,`EventIdlePeriod`,`SignalTypeId`,`EventPriority`,`EventUpDownContinue`,`MessageText`,`CreatedBy`,`SmsMessageText`,`ComplSmsMessageText`,`EmailMessageText`,`ComplEMailMessageText`,`EventAnalysisHistoryPeriod`,`EventValiditySensors`,`EventCreationSource`,`EventIdlePeriodEventRecMode`,`EventAutoEndPeriod`,`EventAnalogStopTolerance`,`EventSensorBinOperator`,`EventAnalysisHistoryPeriodType`,`EventSensorBinInputMaskOperationMode`,`EventGenerationModeMask`,`EventValidityScript`,`IsEventValidityScriptValid`,`EventExternalName`,`PreventTypeMessageProcessing`,`SuccessorEventId`,`PredecessorEventId`,`EventRecPriority`,`EventValidityScriptExecutionMode`,`EventNavServerType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbEventData value) {
                // The first five columns are integer identifiers bound directly. loadDbEvents
                // reads them back with getInt.
                stmt.bindLong(1, value.EventId);
                stmt.bindLong(2, value.EventObjId);
                stmt.bindLong(3, value.EventGroupId);
                stmt.bindLong(4, value.EventCompanyId);
                stmt.bindLong(5, value.EventObjHardware);
                // EventType and EventAction are chars widened to their int code. For example, '1'
                // binds as 49 and is restored by a (char) cast in loadDbEvents.
                stmt.bindLong(6, (int) value.EventType);
                stmt.bindLong(7, (int) value.EventAction);
                // EventName, ComplementaryEventName and EventNote each store NULL for null and
                // text otherwise.
                if (value.EventName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.EventName);
                }
                if (value.ComplementaryEventName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.ComplementaryEventName);
                }
                if (value.EventNote == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.EventNote);
                }
                // EventLongitude and EventLatitude are stored as integers, like Lon and Lat in the
                // client table.
                stmt.bindLong(11, value.EventLongitude);
                stmt.bindLong(12, value.EventLatitude);
                if (value.EventIdent == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.EventIdent);
                }
                stmt.bindLong(14, value.EventSpeed);
                // EventSpeedRelation is another char stored as its numeric code.
                stmt.bindLong(15, (int) value.EventSpeedRelation);
                // EventDist is the only floating-point column in either table. It is bound with
                // bindDouble and read with getDouble.
                stmt.bindDouble(16, value.EventDist);
                if (value.EventSensorBin == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.EventSensorBin);
                }
                // EventState is bound as an integer and read back with getInt.
                stmt.bindLong(18, value.EventState);
                // EventValidityFromDate, EventValidityToDate, EventValidityFromTime,
                // EventValidityToTime and EventInsertTime all go through formatDateTime, and a
                // null result is stored as NULL.
                final String _tmp = DateTimeConverter.formatDateTime(value.EventValidityFromDate);

                if (_tmp == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmp);
                }
                final String _tmp_1 = DateTimeConverter.formatDateTime(value.EventValidityToDate);

                if (_tmp_1 == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, _tmp_1);
                }
                // Days-of-week and geo-area validity are stored as text exactly as held in the
                // object, with no parsing here.
                if (value.EventValidityInDaysOfWeek == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.EventValidityInDaysOfWeek);
                }
                if (value.EventValidityInGeoArea == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.EventValidityInGeoArea);
                }
                final String _tmp_2 = DateTimeConverter.formatDateTime(value.EventValidityFromTime);

                if (_tmp_2 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, _tmp_2);
                }
                final String _tmp_3 = DateTimeConverter.formatDateTime(value.EventValidityToTime);

                if (_tmp_3 == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmp_3);
                }
                // EventValidityTimeMode is a char stored as its int code between the time fields.
                stmt.bindLong(25, (int) value.EventValidityTimeMode);
                final String _tmp_4 = DateTimeConverter.formatDateTime(value.EventInsertTime);

                if (_tmp_4 == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, _tmp_4);
                }
                stmt.bindLong(27, value.EventComboPointId);
                stmt.bindLong(28, value.EventComboPointGroupId);
                stmt.bindLong(29, value.EventUserId);
                stmt.bindLong(30, value.EventInterval);
                stmt.bindLong(31, value.EventOwner);
                stmt.bindLong(32, value.EventExecutionPriority);
                stmt.bindLong(33, value.EventIdlePeriod);
                stmt.bindLong(34, value.SignalTypeId);
                // EventPriority is widened to long here. loadDbEvents reads it with getShort and
                // casts to byte, so only values from -128 to 127 come back unchanged.
                stmt.bindLong(35, value.EventPriority);
                // EventUpDownContinue is a char stored as its numeric code.
                stmt.bindLong(36, (int) value.EventUpDownContinue);
                // The message, creator and SMS or e-mail text fields all follow the nullable-text
                // pattern.
                if (value.MessageText == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.MessageText);
                }
                if (value.CreatedBy == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.CreatedBy);
                }
                if (value.SmsMessageText == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.SmsMessageText);
                }
                if (value.ComplSmsMessageText == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.ComplSmsMessageText);
                }
                if (value.EmailMessageText == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.EmailMessageText);
                }
                if (value.ComplEMailMessageText == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.ComplEMailMessageText);
                }
                // EventAnalysisHistoryPeriod is an integer. Its companion period type at index 50
                // is stored as a char code.
                stmt.bindLong(43, value.EventAnalysisHistoryPeriod);
                if (value.EventValiditySensors == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.EventValiditySensors);
                }
                stmt.bindLong(45, value.EventCreationSource);
                stmt.bindLong(46, value.EventIdlePeriodEventRecMode);
                stmt.bindLong(47, value.EventAutoEndPeriod);
                stmt.bindLong(48, value.EventAnalogStopTolerance);
                // EventSensorBinOperator, EventAnalysisHistoryPeriodType and
                // EventSensorBinInputMaskOperationMode are chars stored as int codes.
                stmt.bindLong(49, (int) value.EventSensorBinOperator);
                stmt.bindLong(50, (int) value.EventAnalysisHistoryPeriodType);
                stmt.bindLong(51, (int) value.EventSensorBinInputMaskOperationMode);
                // EventGenerationModeMask is stored as a plain integer, with no bit manipulation
                // here.
                stmt.bindLong(52, value.EventGenerationModeMask);
                if (value.EventValidityScript == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.EventValidityScript);
                }
                // IsEventValidityScriptValid and PreventTypeMessageProcessing use the 1/0 boolean
                // encoding.
                final int _tmp_5 = value.IsEventValidityScriptValid ? 1 : 0;
                stmt.bindLong(54, _tmp_5);
                if (value.EventExternalName == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindString(55, value.EventExternalName);
                }
                final int _tmp_6 = value.PreventTypeMessageProcessing ? 1 : 0;
                stmt.bindLong(56, _tmp_6);
                stmt.bindLong(57, value.SuccessorEventId);
                stmt.bindLong(58, value.PredecessorEventId);
                stmt.bindLong(59, value.EventRecPriority);
                stmt.bindLong(60, value.EventValidityScriptExecutionMode);
                // Index 61 is the last placeholder, matching the 61 columns named in createQuery.
                stmt.bindLong(61, value.EventNavServerType);
            }
        };
        // Statement with no WHERE clause, so executing it empties ClientSimpleEventData.
        this.__preparedStmtOfClientEventDeleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ClientSimpleEventData";
                return _query;
            }
        };
        // Same unconditional delete for DbEventData, used by clearDbEvents.
        this.__preparedStmtOfDbEventDeleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM DbEventData";
                return _query;
            }
        };
    }

    /**
     * Runs the interface's default clearAll body inside one blocking transaction, so whatever that
     * body changes commits together or not at all.
     */
    @Override
    public void clearAll() {
        // If the default body throws before setTransactionSuccessful, endTransaction in the
        // finally block rolls back every change it made.
        __db.beginTransaction();
        try {
            // The default body receives this instance. Any DAO method it calls dispatches back
            // into this class on the same thread and runs inside the transaction opened above.
            EventDao.DefaultImpls.clearAll(EventDataDaoImpl.this);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the highest ChangeId stored in ClientSimpleEventData. For example, rows with
     * ChangeId 4, 9 and 7 give 9.
     */
    @Override
    public long count() {
        final String _sql = "SELECT Max(ChangeId) FROM ClientSimpleEventData";
        // Acquires a pooled query object with zero bound arguments. It goes back to the pool
        // through release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's check against running this blocking read in the wrong context while a suspending
        // transaction is open.
        __db.assertNotSuspendingTransaction();
        // Runs the query with no cancellation signal, so the read cannot be cancelled from outside
        // once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // MAX is an aggregate, so SQLite returns one row even for an empty table, holding NULL
            // in that case. The 0L branch runs only if the cursor comes back with no row at all.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            // Both the cursor and the pooled query are released in finally, so an exception while
            // reading still frees them.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every ClientSimpleEventData row into a new list on the calling thread. There is no
     * ORDER BY, so callers must not rely on row order.
     */
    @Override
    public List<ClientSimpleEventData> get() {
        final String _sql = "SELECT * FROM ClientSimpleEventData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a name is missing, so a renamed column fails here instead of filling the
            // wrong field.
            final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
            final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
            final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
            final int _cursorIndexOfDisplayedEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayedEventName");
            final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "Action");
            final int _cursorIndexOfHasRuleAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRuleAreas");
            final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
            final int _cursorIndexOfStartRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRecId");
            final int _cursorIndexOfStopRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRecId");
            final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleId");
            final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
            final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
            final int _cursorIndexOfNewEventRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "NewEventRecId");
            final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
            final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChange");
            final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckTime");
            final int _cursorIndexOfLastCheckUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckUserName");
            final int _cursorIndexOfRuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleType");
            final int _cursorIndexOfAnalogConditionValueRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "AnalogConditionValueRelation");
            final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
            final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
            final int _cursorIndexOfGpsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSpeed");
            final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "IsArchived");
            final int _cursorIndexOfIsCorridorInside = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCorridorInside");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
            final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
            final int _cursorIndexOfStartRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRec");
            final int _cursorIndexOfStopRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRec");
            final int _cursorIndexOfPosName = CursorUtil.getColumnIndexOrThrow(_cursor, "PosName");
            final int _cursorIndexOfEventTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "EventTypes");
            final int _cursorIndexOfStartSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "StartSensorRota");
            // The list is presized to the cursor's row count. An empty table returns an empty list
            // rather than null.
            final List<ClientSimpleEventData> _result = new ArrayList<ClientSimpleEventData>(_cursor.getCount());
            // Each step of moveToNext yields one row and one new object. The loop ends when the
            // cursor passes the last row.
            while(_cursor.moveToNext()) {
                final ClientSimpleEventData _item;
                _item = new ClientSimpleEventData();
                _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
                final String _tmp;
                // A NULL StartTime column hands null to DateTimeConverter.parseDateTime. What
                // StartTime becomes then depends on that converter.
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStartTime);
                }
                _item.StartTime = DateTimeConverter.parseDateTime(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfStopTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfStopTime);
                }
                _item.StopTime = DateTimeConverter.parseDateTime(_tmp_1);
                if (_cursor.isNull(_cursorIndexOfEventName)) {
                    _item.EventName = null;
                } else {
                    _item.EventName = _cursor.getString(_cursorIndexOfEventName);
                }
                if (_cursor.isNull(_cursorIndexOfDisplayedEventName)) {
                    _item.DisplayedEventName = null;
                } else {
                    _item.DisplayedEventName = _cursor.getString(_cursorIndexOfDisplayedEventName);
                }
                _item.Action = _cursor.getInt(_cursorIndexOfAction);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasRuleAreas);
                // Any non-zero stored value reads as true. For example, 1 gives true and 0 gives
                // false, mirroring the 1/0 written by the adapter.
                _item.HasRuleAreas = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsChecked);
                _item.IsChecked = _tmp_3 != 0;
                // Record ids and ChangeId are read with getLong, matching the long-range columns
                // bound by the adapter.
                _item.StartRecId = _cursor.getLong(_cursorIndexOfStartRecId);
                _item.StopRecId = _cursor.getLong(_cursorIndexOfStopRecId);
                _item.RuleId = _cursor.getInt(_cursorIndexOfRuleId);
                _item.Lon = _cursor.getInt(_cursorIndexOfLon);
                _item.Lat = _cursor.getInt(_cursorIndexOfLat);
                _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
                _item.NewEventRecId = _cursor.getLong(_cursorIndexOfNewEventRecId);
                if (_cursor.isNull(_cursorIndexOfEventExternalName)) {
                    _item.EventExternalName = null;
                } else {
                    _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
                }
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfLastChange)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfLastChange);
                }
                _item.LastChange = DateTimeConverter.parseDateTime(_tmp_4);
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfLastCheckTime)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfLastCheckTime);
                }
                _item.LastCheckTime = DateTimeConverter.parseDateTime(_tmp_5);
                if (_cursor.isNull(_cursorIndexOfLastCheckUserName)) {
                    _item.LastCheckUserName = null;
                } else {
                    _item.LastCheckUserName = _cursor.getString(_cursorIndexOfLastCheckUserName);
                }
                // The (char) cast restores the character from its stored code. For example, 65
                // becomes 'A', and an int outside 0 to 65535 keeps only its low 16 bits.
                _item.RuleType = (char)_cursor.getInt(_cursorIndexOfRuleType);
                _item.AnalogConditionValueRelation = (char)_cursor.getInt(_cursorIndexOfAnalogConditionValueRelation);
                _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
                _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
                _item.GpsSpeed = _cursor.getInt(_cursorIndexOfGpsSpeed);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsArchived);
                _item.IsArchived = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsCorridorInside);
                _item.IsCorridorInside = _tmp_7 != 0;
                _item.Owner = _cursor.getInt(_cursorIndexOfOwner);
                _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
                if (_cursor.isNull(_cursorIndexOfObjName)) {
                    _item.ObjName = null;
                } else {
                    _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
                }
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsSelected);
                _item.IsSelected = _tmp_8 != 0;
                // StartRec and StopRec are rebuilt from their stored text by
                // RecConverter.fromJson, the inverse of the toJson call used when binding.
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfStartRec)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfStartRec);
                }
                // A NULL StartRec column reaches RecConverter.fromJson as null; what that yields
                // is up to the converter.
                _item.StartRec = RecConverter.fromJson(_tmp_9);
                final String _tmp_10;
                if (_cursor.isNull(_cursorIndexOfStopRec)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getString(_cursorIndexOfStopRec);
                }
                _item.StopRec = RecConverter.fromJson(_tmp_10);
                if (_cursor.isNull(_cursorIndexOfPosName)) {
                    _item.PosName = null;
                } else {
                    _item.PosName = _cursor.getString(_cursorIndexOfPosName);
                }
                final String _tmp_11;
                if (_cursor.isNull(_cursorIndexOfEventTypes)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getString(_cursorIndexOfEventTypes);
                }
                // EventTypes is rebuilt from its stored text by EventTypesConverter.fromText. A
                // NULL column reaches the converter as null.
                _item.EventTypes = EventTypesConverter.fromText(_tmp_11);
                _item.StartSensorRota = _cursor.getInt(_cursorIndexOfStartSensorRota);
                // The item is added only after every field is set, so a converter exception leaves
                // it out and propagates out of get().
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs whether the loop completes or throws, returning the pooled query and closing
            // the cursor.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData whose value is recomputed with the same row mapping as get() whenever
     * ClientSimpleEventData changes while the LiveData is observed.
     */
    @Override
    public LiveData<List<ClientSimpleEventData>> load() {
        final String _sql = "SELECT * FROM ClientSimpleEventData";
        // The statement is acquired once here and reused by every rerun of call(), so it cannot be
        // released inside call().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table name array tells Room's invalidation tracker which table's changes trigger a
        // new query. false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleEventData"}, false, new Callable<List<ClientSimpleEventData>>() {
            @Override
            public List<ClientSimpleEventData> call() throws Exception {
                // Each rerun opens a fresh cursor on the same statement. Rows written since the
                // last run are seen because the query runs again in full.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
                    final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
                    final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
                    final int _cursorIndexOfDisplayedEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayedEventName");
                    final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "Action");
                    final int _cursorIndexOfHasRuleAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRuleAreas");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
                    final int _cursorIndexOfStartRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRecId");
                    final int _cursorIndexOfStopRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRecId");
                    final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleId");
                    final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
                    final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
                    final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
                    final int _cursorIndexOfNewEventRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "NewEventRecId");
                    final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
                    final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChange");
                    final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckTime");
                    final int _cursorIndexOfLastCheckUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckUserName");
                    final int _cursorIndexOfRuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleType");
                    final int _cursorIndexOfAnalogConditionValueRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "AnalogConditionValueRelation");
                    final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
                    final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
                    final int _cursorIndexOfGpsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSpeed");
                    final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "IsArchived");
                    final int _cursorIndexOfIsCorridorInside = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCorridorInside");
                    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
                    final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
                    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
                    final int _cursorIndexOfStartRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRec");
                    final int _cursorIndexOfStopRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRec");
                    final int _cursorIndexOfPosName = CursorUtil.getColumnIndexOrThrow(_cursor, "PosName");
                    final int _cursorIndexOfEventTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "EventTypes");
                    final int _cursorIndexOfStartSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "StartSensorRota");
                    // Each rerun builds a new list, so observers receive a fresh object rather
                    // than a mutated earlier one.
                    final List<ClientSimpleEventData> _result = new ArrayList<ClientSimpleEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ClientSimpleEventData _item;
                        _item = new ClientSimpleEventData();
                        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfStartTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfStartTime);
                        }
                        _item.StartTime = DateTimeConverter.parseDateTime(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfStopTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfStopTime);
                        }
                        _item.StopTime = DateTimeConverter.parseDateTime(_tmp_1);
                        if (_cursor.isNull(_cursorIndexOfEventName)) {
                            _item.EventName = null;
                        } else {
                            _item.EventName = _cursor.getString(_cursorIndexOfEventName);
                        }
                        if (_cursor.isNull(_cursorIndexOfDisplayedEventName)) {
                            _item.DisplayedEventName = null;
                        } else {
                            _item.DisplayedEventName = _cursor.getString(_cursorIndexOfDisplayedEventName);
                        }
                        _item.Action = _cursor.getInt(_cursorIndexOfAction);
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfHasRuleAreas);
                        _item.HasRuleAreas = _tmp_2 != 0;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsChecked);
                        _item.IsChecked = _tmp_3 != 0;
                        _item.StartRecId = _cursor.getLong(_cursorIndexOfStartRecId);
                        _item.StopRecId = _cursor.getLong(_cursorIndexOfStopRecId);
                        _item.RuleId = _cursor.getInt(_cursorIndexOfRuleId);
                        _item.Lon = _cursor.getInt(_cursorIndexOfLon);
                        _item.Lat = _cursor.getInt(_cursorIndexOfLat);
                        _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
                        _item.NewEventRecId = _cursor.getLong(_cursorIndexOfNewEventRecId);
                        if (_cursor.isNull(_cursorIndexOfEventExternalName)) {
                            _item.EventExternalName = null;
                        } else {
                            _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
                        }
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfLastChange)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfLastChange);
                        }
                        _item.LastChange = DateTimeConverter.parseDateTime(_tmp_4);
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfLastCheckTime)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfLastCheckTime);
                        }
                        _item.LastCheckTime = DateTimeConverter.parseDateTime(_tmp_5);
                        if (_cursor.isNull(_cursorIndexOfLastCheckUserName)) {
                            _item.LastCheckUserName = null;
                        } else {
                            _item.LastCheckUserName = _cursor.getString(_cursorIndexOfLastCheckUserName);
                        }
                        _item.RuleType = (char)_cursor.getInt(_cursorIndexOfRuleType);
                        _item.AnalogConditionValueRelation = (char)_cursor.getInt(_cursorIndexOfAnalogConditionValueRelation);
                        _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
                        _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
                        _item.GpsSpeed = _cursor.getInt(_cursorIndexOfGpsSpeed);
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfIsArchived);
                        _item.IsArchived = _tmp_6 != 0;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfIsCorridorInside);
                        _item.IsCorridorInside = _tmp_7 != 0;
                        _item.Owner = _cursor.getInt(_cursorIndexOfOwner);
                        _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
                        if (_cursor.isNull(_cursorIndexOfObjName)) {
                            _item.ObjName = null;
                        } else {
                            _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
                        }
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfIsSelected);
                        _item.IsSelected = _tmp_8 != 0;
                        final String _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfStartRec)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getString(_cursorIndexOfStartRec);
                        }
                        _item.StartRec = RecConverter.fromJson(_tmp_9);
                        final String _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfStopRec)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getString(_cursorIndexOfStopRec);
                        }
                        _item.StopRec = RecConverter.fromJson(_tmp_10);
                        if (_cursor.isNull(_cursorIndexOfPosName)) {
                            _item.PosName = null;
                        } else {
                            _item.PosName = _cursor.getString(_cursorIndexOfPosName);
                        }
                        final String _tmp_11;
                        if (_cursor.isNull(_cursorIndexOfEventTypes)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor.getString(_cursorIndexOfEventTypes);
                        }
                        _item.EventTypes = EventTypesConverter.fromText(_tmp_11);
                        _item.StartSensorRota = _cursor.getInt(_cursorIndexOfStartSensorRota);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement stays acquired for the next
                    // rerun.
                    _cursor.close();
                }
            }

            // Releases the shared statement when the collector finalizes this callable, which can
            // happen only after the LiveData and its callable are no longer referenced.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Empties ClientSimpleEventData in its own blocking transaction, reusing the compiled
     * statement held in the field.
     */
    @Override
    public void clearClientEvents() {
        __db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, which must be handed back with release in the
        // finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClientEventDeleteStatement.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows, which this method does not
            // keep.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after endTransaction and in finally, so it is returned
            // even when the delete throws.
            __preparedStmtOfClientEventDeleteStatement.release(_stmt);
        }
    }

    /**
     * Same sequence as clearClientEvents, applied to DbEventData with its own shared statement.
     */
    @Override
    public void clearDbEvents() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDbEventDeleteStatement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDbEventDeleteStatement.release(_stmt);
        }
    }

    /**
     * LiveData over all DbEventData rows, refreshed when that table changes and mapped field by
     * field in call().
     */
    @Override
    public LiveData<List<DbEventData>> loadDbEvents() {
        final String _sql = "SELECT * FROM DbEventData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only changes to DbEventData trigger a refresh. Writes to ClientSimpleEventData leave
        // this LiveData untouched.
        return __db.getInvalidationTracker().createLiveData(new String[]{"DbEventData"}, false, new Callable<List<DbEventData>>() {
            @Override
            public List<DbEventData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The 61 column positions are resolved once per run, and a missing column
                    // makes the run throw.
                    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventId");
                    final int _cursorIndexOfEventObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventObjId");
                    final int _cursorIndexOfEventGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventGroupId");
                    final int _cursorIndexOfEventCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventCompanyId");
                    final int _cursorIndexOfEventObjHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "EventObjHardware");
                    final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventType");
                    final int _cursorIndexOfEventAction = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAction");
                    final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
                    final int _cursorIndexOfComplementaryEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplementaryEventName");
                    final int _cursorIndexOfEventNote = CursorUtil.getColumnIndexOrThrow(_cursor, "EventNote");
                    final int _cursorIndexOfEventLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "EventLongitude");
                    final int _cursorIndexOfEventLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "EventLatitude");
                    final int _cursorIndexOfEventIdent = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdent");
                    final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
                    final int _cursorIndexOfEventSpeedRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeedRelation");
                    final int _cursorIndexOfEventDist = CursorUtil.getColumnIndexOrThrow(_cursor, "EventDist");
                    final int _cursorIndexOfEventSensorBin = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBin");
                    final int _cursorIndexOfEventState = CursorUtil.getColumnIndexOrThrow(_cursor, "EventState");
                    final int _cursorIndexOfEventValidityFromDate = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityFromDate");
                    final int _cursorIndexOfEventValidityToDate = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityToDate");
                    final int _cursorIndexOfEventValidityInDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityInDaysOfWeek");
                    final int _cursorIndexOfEventValidityInGeoArea = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityInGeoArea");
                    final int _cursorIndexOfEventValidityFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityFromTime");
                    final int _cursorIndexOfEventValidityToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityToTime");
                    final int _cursorIndexOfEventValidityTimeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityTimeMode");
                    final int _cursorIndexOfEventInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventInsertTime");
                    final int _cursorIndexOfEventComboPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventComboPointId");
                    final int _cursorIndexOfEventComboPointGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventComboPointGroupId");
                    final int _cursorIndexOfEventUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventUserId");
                    final int _cursorIndexOfEventInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "EventInterval");
                    final int _cursorIndexOfEventOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "EventOwner");
                    final int _cursorIndexOfEventExecutionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExecutionPriority");
                    final int _cursorIndexOfEventIdlePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdlePeriod");
                    final int _cursorIndexOfSignalTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "SignalTypeId");
                    final int _cursorIndexOfEventPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventPriority");
                    final int _cursorIndexOfEventUpDownContinue = CursorUtil.getColumnIndexOrThrow(_cursor, "EventUpDownContinue");
                    final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "MessageText");
                    final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedBy");
                    final int _cursorIndexOfSmsMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "SmsMessageText");
                    final int _cursorIndexOfComplSmsMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplSmsMessageText");
                    final int _cursorIndexOfEmailMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "EmailMessageText");
                    final int _cursorIndexOfComplEMailMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplEMailMessageText");
                    final int _cursorIndexOfEventAnalysisHistoryPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalysisHistoryPeriod");
                    final int _cursorIndexOfEventValiditySensors = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValiditySensors");
                    final int _cursorIndexOfEventCreationSource = CursorUtil.getColumnIndexOrThrow(_cursor, "EventCreationSource");
                    final int _cursorIndexOfEventIdlePeriodEventRecMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdlePeriodEventRecMode");
                    final int _cursorIndexOfEventAutoEndPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAutoEndPeriod");
                    final int _cursorIndexOfEventAnalogStopTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalogStopTolerance");
                    final int _cursorIndexOfEventSensorBinOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBinOperator");
                    final int _cursorIndexOfEventAnalysisHistoryPeriodType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalysisHistoryPeriodType");
                    final int _cursorIndexOfEventSensorBinInputMaskOperationMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBinInputMaskOperationMode");
                    final int _cursorIndexOfEventGenerationModeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "EventGenerationModeMask");
                    final int _cursorIndexOfEventValidityScript = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityScript");
                    final int _cursorIndexOfIsEventValidityScriptValid = CursorUtil.getColumnIndexOrThrow(_cursor, "IsEventValidityScriptValid");
                    final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
                    final int _cursorIndexOfPreventTypeMessageProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "PreventTypeMessageProcessing");
                    final int _cursorIndexOfSuccessorEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "SuccessorEventId");
                    final int _cursorIndexOfPredecessorEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "PredecessorEventId");
                    final int _cursorIndexOfEventRecPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventRecPriority");
                    final int _cursorIndexOfEventValidityScriptExecutionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityScriptExecutionMode");
                    final int _cursorIndexOfEventNavServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventNavServerType");
                    final List<DbEventData> _result = new ArrayList<DbEventData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DbEventData _item;
                        _item = new DbEventData();
                        // Integer identifiers are read with getInt into the matching fields, in
                        // the order they were bound.
                        _item.EventId = _cursor.getInt(_cursorIndexOfEventId);
                        _item.EventObjId = _cursor.getInt(_cursorIndexOfEventObjId);
                        _item.EventGroupId = _cursor.getInt(_cursorIndexOfEventGroupId);
                        _item.EventCompanyId = _cursor.getInt(_cursorIndexOfEventCompanyId);
                        _item.EventObjHardware = _cursor.getInt(_cursorIndexOfEventObjHardware);
                        // EventType and EventAction are restored from int codes with a (char)
                        // cast. For example, 49 becomes '1'.
                        _item.EventType = (char)_cursor.getInt(_cursorIndexOfEventType);
                        _item.EventAction = (char)_cursor.getInt(_cursorIndexOfEventAction);
                        if (_cursor.isNull(_cursorIndexOfEventName)) {
                            _item.EventName = null;
                        } else {
                            _item.EventName = _cursor.getString(_cursorIndexOfEventName);
                        }
                        if (_cursor.isNull(_cursorIndexOfComplementaryEventName)) {
                            _item.ComplementaryEventName = null;
                        } else {
                            _item.ComplementaryEventName = _cursor.getString(_cursorIndexOfComplementaryEventName);
                        }
                        if (_cursor.isNull(_cursorIndexOfEventNote)) {
                            _item.EventNote = null;
                        } else {
                            _item.EventNote = _cursor.getString(_cursorIndexOfEventNote);
                        }
                        _item.EventLongitude = _cursor.getInt(_cursorIndexOfEventLongitude);
                        _item.EventLatitude = _cursor.getInt(_cursorIndexOfEventLatitude);
                        if (_cursor.isNull(_cursorIndexOfEventIdent)) {
                            _item.EventIdent = null;
                        } else {
                            _item.EventIdent = _cursor.getString(_cursorIndexOfEventIdent);
                        }
                        _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
                        _item.EventSpeedRelation = (char)_cursor.getInt(_cursorIndexOfEventSpeedRelation);
                        // EventDist is the one column read with getDouble, matching the bindDouble
                        // used when writing.
                        _item.EventDist = _cursor.getDouble(_cursorIndexOfEventDist);
                        if (_cursor.isNull(_cursorIndexOfEventSensorBin)) {
                            _item.EventSensorBin = null;
                        } else {
                            _item.EventSensorBin = _cursor.getString(_cursorIndexOfEventSensorBin);
                        }
                        _item.EventState = _cursor.getInt(_cursorIndexOfEventState);
                        // The five DateTime fields in this table follow the same path: NULL
                        // becomes null, and the text goes to DateTimeConverter.parseDateTime.
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfEventValidityFromDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfEventValidityFromDate);
                        }
                        _item.EventValidityFromDate = DateTimeConverter.parseDateTime(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfEventValidityToDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfEventValidityToDate);
                        }
                        _item.EventValidityToDate = DateTimeConverter.parseDateTime(_tmp_1);
                        if (_cursor.isNull(_cursorIndexOfEventValidityInDaysOfWeek)) {
                            _item.EventValidityInDaysOfWeek = null;
                        } else {
                            _item.EventValidityInDaysOfWeek = _cursor.getString(_cursorIndexOfEventValidityInDaysOfWeek);
                        }
                        if (_cursor.isNull(_cursorIndexOfEventValidityInGeoArea)) {
                            _item.EventValidityInGeoArea = null;
                        } else {
                            _item.EventValidityInGeoArea = _cursor.getString(_cursorIndexOfEventValidityInGeoArea);
                        }
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfEventValidityFromTime)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfEventValidityFromTime);
                        }
                        _item.EventValidityFromTime = DateTimeConverter.parseDateTime(_tmp_2);
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfEventValidityToTime)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfEventValidityToTime);
                        }
                        _item.EventValidityToTime = DateTimeConverter.parseDateTime(_tmp_3);
                        // EventValidityTimeMode is restored from its code with a (char) cast.
                        _item.EventValidityTimeMode = (char)_cursor.getInt(_cursorIndexOfEventValidityTimeMode);
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfEventInsertTime)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfEventInsertTime);
                        }
                        _item.EventInsertTime = DateTimeConverter.parseDateTime(_tmp_4);
                        _item.EventComboPointId = _cursor.getInt(_cursorIndexOfEventComboPointId);
                        _item.EventComboPointGroupId = _cursor.getInt(_cursorIndexOfEventComboPointGroupId);
                        _item.EventUserId = _cursor.getInt(_cursorIndexOfEventUserId);
                        _item.EventInterval = _cursor.getInt(_cursorIndexOfEventInterval);
                        _item.EventOwner = _cursor.getInt(_cursorIndexOfEventOwner);
                        _item.EventExecutionPriority = _cursor.getInt(_cursorIndexOfEventExecutionPriority);
                        _item.EventIdlePeriod = _cursor.getInt(_cursorIndexOfEventIdlePeriod);
                        _item.SignalTypeId = _cursor.getInt(_cursorIndexOfSignalTypeId);
                        // getShort followed by a byte cast narrows the value. For example, a
                        // stored 200 reads as 200 and then becomes -56 in EventPriority.
                        _item.EventPriority = (byte)_cursor.getShort(_cursorIndexOfEventPriority);
                        _item.EventUpDownContinue = (char)_cursor.getInt(_cursorIndexOfEventUpDownContinue);
                        if (_cursor.isNull(_cursorIndexOfMessageText)) {
                            _item.MessageText = null;
                        } else {
                            _item.MessageText = _cursor.getString(_cursorIndexOfMessageText);
                        }
                        if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
                            _item.CreatedBy = null;
                        } else {
                            _item.CreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
                        }
                        if (_cursor.isNull(_cursorIndexOfSmsMessageText)) {
                            _item.SmsMessageText = null;
                        } else {
                            _item.SmsMessageText = _cursor.getString(_cursorIndexOfSmsMessageText);
                        }
                        if (_cursor.isNull(_cursorIndexOfComplSmsMessageText)) {
                            _item.ComplSmsMessageText = null;
                        } else {
                            _item.ComplSmsMessageText = _cursor.getString(_cursorIndexOfComplSmsMessageText);
                        }
                        if (_cursor.isNull(_cursorIndexOfEmailMessageText)) {
                            _item.EmailMessageText = null;
                        } else {
                            _item.EmailMessageText = _cursor.getString(_cursorIndexOfEmailMessageText);
                        }
                        if (_cursor.isNull(_cursorIndexOfComplEMailMessageText)) {
                            _item.ComplEMailMessageText = null;
                        } else {
                            _item.ComplEMailMessageText = _cursor.getString(_cursorIndexOfComplEMailMessageText);
                        }
                        _item.EventAnalysisHistoryPeriod = _cursor.getInt(_cursorIndexOfEventAnalysisHistoryPeriod);
                        if (_cursor.isNull(_cursorIndexOfEventValiditySensors)) {
                            _item.EventValiditySensors = null;
                        } else {
                            _item.EventValiditySensors = _cursor.getString(_cursorIndexOfEventValiditySensors);
                        }
                        _item.EventCreationSource = _cursor.getInt(_cursorIndexOfEventCreationSource);
                        _item.EventIdlePeriodEventRecMode = _cursor.getInt(_cursorIndexOfEventIdlePeriodEventRecMode);
                        _item.EventAutoEndPeriod = _cursor.getInt(_cursorIndexOfEventAutoEndPeriod);
                        _item.EventAnalogStopTolerance = _cursor.getInt(_cursorIndexOfEventAnalogStopTolerance);
                        // The three char-coded operator and mode fields come back through (char)
                        // casts of their stored int.
                        _item.EventSensorBinOperator = (char)_cursor.getInt(_cursorIndexOfEventSensorBinOperator);
                        _item.EventAnalysisHistoryPeriodType = (char)_cursor.getInt(_cursorIndexOfEventAnalysisHistoryPeriodType);
                        _item.EventSensorBinInputMaskOperationMode = (char)_cursor.getInt(_cursorIndexOfEventSensorBinInputMaskOperationMode);
                        _item.EventGenerationModeMask = _cursor.getInt(_cursorIndexOfEventGenerationModeMask);
                        if (_cursor.isNull(_cursorIndexOfEventValidityScript)) {
                            _item.EventValidityScript = null;
                        } else {
                            _item.EventValidityScript = _cursor.getString(_cursorIndexOfEventValidityScript);
                        }
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsEventValidityScriptValid);
                        // Any non-zero stored value sets IsEventValidityScriptValid to true.
                        _item.IsEventValidityScriptValid = _tmp_5 != 0;
                        if (_cursor.isNull(_cursorIndexOfEventExternalName)) {
                            _item.EventExternalName = null;
                        } else {
                            _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
                        }
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfPreventTypeMessageProcessing);
                        _item.PreventTypeMessageProcessing = _tmp_6 != 0;
                        _item.SuccessorEventId = _cursor.getInt(_cursorIndexOfSuccessorEventId);
                        _item.PredecessorEventId = _cursor.getInt(_cursorIndexOfPredecessorEventId);
                        _item.EventRecPriority = _cursor.getInt(_cursorIndexOfEventRecPriority);
                        _item.EventValidityScriptExecutionMode = _cursor.getInt(_cursorIndexOfEventValidityScriptExecutionMode);
                        // EventNavServerType is the last of the 61 columns read back.
                        _item.EventNavServerType = _cursor.getInt(_cursorIndexOfEventNavServerType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor closes here. The statement is released by finalize below.
                    _cursor.close();
                }
            }

            // Returns the statement shared by every rerun once the collector finalizes this
            // callable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list. The converters used in this class are called through static methods,
     * so no converter instance is listed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Suspends while writing the whole samples list to DbEventData in one transaction, and resumes
     * the caller through $completion once the transaction ends.
     */
    @Override
    public Object insertDbEvents(final List<? extends DbEventData> samples,
            final Continuation<? super Unit> $completion) {
        // true asks Room to run the callable in its transaction context instead of the plain query
        // one.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The explicit transaction makes the list all-or-nothing: an exception on any
                // element rolls back the rows inserted before it.
                __db.beginTransaction();
                try {
                    // The adapter binds and executes each element in iteration order. A later
                    // element that clashes with an earlier one replaces it, because of INSERT OR
                    // REPLACE.
                    __insertionAdapterOfDbEventData.insert(samples);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Deletes ClientSimpleEventData rows whose NewEventRecId appears in chunk, in one statement
     * and one transaction.
     */
    @Override
    public Object deleteEventsChunk(final List<Long> chunk, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                // The SQL is built per call because the number of placeholders depends on the list
                // size.
                _stringBuilder.append("DELETE FROM ClientSimpleEventData where NewEventRecId in (");
                final int _inputSize = chunk.size();
                // Appends one placeholder per element. For example, 3 ids give "in (?,?,?)", and
                // an empty list gives "in ()", which SQLite accepts and which matches no row.
                // SQLite's cap on bound parameters limits how large one chunk may be.
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // A new statement is compiled on each call, since the placeholder count can differ
                // between calls.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                // Binding follows the list's iteration order starting at index 1. A null element
                // binds NULL, which never equals any NewEventRecId and so deletes nothing.
                for (Long _item : chunk) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The delete runs inside a transaction, so a failure rolls it back in full.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Deletes ClientSimpleEventData rows whose RuleId is in ids, in one statement.
     */
    @Override
    public Object deleteByRuleIds(final List<Integer> ids, final Continuation<? super Unit> $completion) {
        // Same build, bind and transaction steps as deleteEventsChunk, but the Integer ids are
        // matched against RuleId.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                // The lower-case table and column names still match ClientSimpleEventData and
                // RuleId, because SQLite compares identifiers without regard to case.
                _stringBuilder.append("delete from clientsimpleeventdata where ruleId in (");
                final int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                // Each Integer widens to long for bindLong. A null element binds NULL and matches
                // no row.
                for (Integer _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Defers entirely to the interface's default body with this instance. No transaction or thread
     * check is added here.
     */
    @Override
    public DateTime getLastChangeTime() {
        return EventDao.DefaultImpls.getLastChangeTime(this);
    }

    /**
     * Suspends while inserting every element of samples into ClientSimpleEventData in one
     * transaction, using the client adapter.
     */
    @Override
    public Object insertClientEvents(final List<? extends ClientSimpleEventData> samples,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Rows are written in list order through INSERT OR REPLACE, and an exception
                    // partway rolls back the whole list.
                    __insertionAdapterOfClientSimpleEventData.insert(samples);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Runs the interface's default deleteRules body inside a suspending Room transaction, and
     * resumes the caller once it commits or fails.
     */
    @Override
    public Object deleteRules(final List<Integer> ruleIds, final Continuation<? super Unit> $completion) {
        // withTransaction lets DAO calls on this database made by the body share one transaction.
        // If the body throws, they roll back together.
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                // The default body gets this instance and the ruleIds list unchanged, so its DAO
                // calls run through this class.
                return EventDao.DefaultImpls.deleteRules(EventDataDaoImpl.this, ruleIds, __cont);
            }
        }, $completion);
    }

    /**
     * Persists clientEvents and dbEvents through the default save body inside one suspending
     * transaction, so the writes for both lists commit or roll back as a unit.
     */
    @Override
    public Object save(final List<? extends ClientSimpleEventData> clientEvents,
            final List<? extends DbEventData> dbEvents, final Continuation<? super Unit> $completion) {
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                // Both lists are passed through unchanged, together with this instance as the DAO
                // the body works on.
                return EventDao.DefaultImpls.save(EventDataDaoImpl.this, clientEvents, dbEvents, __cont);
            }
        }, $completion);
    }

    @Override
    public Object deleteOlderThan(final DateTime dateTime, final Continuation<? super Unit> $completion) {
        // The default deleteOlderThan body runs in a single suspending transaction, so a failure
        // part-way leaves no partial update.
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                // dateTime is passed through unchanged. The default body receives this instance,
                // so any DAO method it calls runs through this class.
                return EventDao.DefaultImpls.deleteOlderThan(EventDataDaoImpl.this, dateTime, __cont);
            }
        }, $completion);
    }

    /**
     * Deletes DbEventData rows whose EventId appears in chunk, using the same placeholder-list
     * pattern as the other chunk deletes.
     */
    @Override
    public Object deleteRulesChunk(final List<Integer> chunk,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                // For example, 2 ids build "DELETE FROM DbEventData where EventId in (?,?)". An
                // empty chunk yields "in ()" and deletes nothing.
                _stringBuilder.append("DELETE FROM DbEventData where EventId in (");
                final int _inputSize = chunk.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                // Each Integer is bound with bindLong in iteration order. A null element binds
                // NULL and matches no EventId.
                for (Integer _item : chunk) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Executes the delete in a transaction, so it either fully applies or is rolled
                // back.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Runs the default deleteEvents body for eventRecIds inside a suspending transaction on the
     * shared database.
     */
    @Override
    public Object deleteEvents(final List<Long> eventRecIds, final Continuation<? super Unit> $completion) {
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                // The ids list is forwarded unchanged together with this instance.
                return EventDao.DefaultImpls.deleteEvents(EventDataDaoImpl.this, eventRecIds, __cont);
            }
        }, $completion);
    }

    /**
     * ruleIds arrives as a HashSet, so the default body never sees duplicate ids.
     */
    @Override
    public Object deleteForOtherObjs(final HashSet<Integer> ruleIds, final Continuation<? super Unit> $completion) {
        // The default deleteForOtherObjs body runs in one suspending transaction, so its reads and writes
        // see one consistent state and commit together.
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> __cont) {
                // This instance and the set are forwarded unchanged, so the body's DAO calls run
                // through this class inside the transaction.
                return EventDao.DefaultImpls.deleteForOtherObjs(EventDataDaoImpl.this, ruleIds, __cont);
            }
        }, $completion);
    }
}
