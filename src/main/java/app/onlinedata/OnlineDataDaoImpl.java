/*
 * Room data access code for the OnlineDataInfo table, which records a data type with the time it
 * was last loaded. The constructor prepares an INSERT OR REPLACE, which overwrites a conflicting
 * row instead of failing, and a shared DELETE statement. clear and insertBlocking run these inside
 * explicit transactions, while insertSuspend runs the same insert through Room's coroutine helper.
 * get and observe read the first row for a type. The three loaded-time helpers forward to
 * OnlineDataSource.Defaults, which build an ObjEvent and call back into insertBlocking or
 * insertSuspend.
 */
package app.onlinedata;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.onlinedata.converter.DataTypeConverter;
import app.onlinedata.model.ObjEvent;
import app.time.DateTimeConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class OnlineDataDaoImpl implements OnlineDataSource {

    /**
     * Builds both statement helpers once against the given database; every later call reuses them.
     */
    public OnlineDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOnlineDataEntry = new EntityInsertionAdapter<ObjEvent>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes used in bind(): index 1 is DataType
                // and index 2 is LastLoadedTime.
                return "INSERT OR REPLACE INTO `OnlineDataInfo` (`DataType`,`LastLoadedTime`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ObjEvent value) {
                // The data type is stored as the integer from DataTypeConverter.fromDataType, and
                // get and observe turn it back with toDataType, so the two conversions must stay
                // in step.
                statement.bindLong(1, DataTypeConverter.fromDataType(value.dataType));
                final String _tmp;
                _tmp = DateTimeConverter.formatDateTime(value.lastLoadedTime);
                // A null formatted time is stored as SQL NULL rather than as a string.
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it removes every row of the table.
                final String _query = "DELETE FROM OnlineDataInfo";
                return _query;
            }
        };
    }

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ObjEvent> __insertionAdapterOfOnlineDataEntry;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Returns an empty list because the conversions are called directly as static methods in bind
     * and in the readers.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        // Room rejects this blocking call inside a suspending transaction. The statement is
        // acquired before the transaction and released in finally, so it returns to the shared
        // statement even if the delete throws.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insertBlocking(ObjEvent entry) {
        __db.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls
        // the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfOnlineDataEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Object insertSuspend(ObjEvent entry,
                                Continuation<? super Unit> continuation) {
        // true asks Room to run the callable in a transaction context, and the callable still
        // opens its own transaction as insertBlocking does. The returned object is either the
        // suspension marker or the finished result, which Defaults checks.
        return CoroutinesRoom.execute(__db, true,
            new Callable<Unit>() {
                @Override
                public Unit call() {
                    __db.beginTransaction();
                    try {
                        __insertionAdapterOfOnlineDataEntry.insert(entry);
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                }
        }, continuation);
    }

    @Override
    public ObjEvent get(ObjEvent.DataType dataType) {
        final String _sql = "SELECT * FROM OnlineDataInfo WHERE DataType = ?";
        // Acquires a pooled query with one argument slot, filled at index 1 with the converted
        // data type; the query goes back to the pool in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, DataTypeConverter.fromDataType(dataType));
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws if either column is missing, so a schema mismatch
            // surfaces instead of wrong data being read.
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "DataType");
            final int _cursorIndexOfLastLoadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLoadedTime");
            final ObjEvent _result;
            // Only the first matching row is read, and with no row the method returns null. For
            // example, after clear(), get returns null for every type, so callers must handle a
            // missing entry.
            if (_cursor.moveToFirst()) {
                _result = new ObjEvent();
                final ObjEvent.DataType _tmpDataType;
                _tmpDataType = DataTypeConverter.toDataType(_cursor.getInt(_cursorIndexOfDataType));
                _result.dataType = _tmpDataType;
                final org.joda.time.DateTime _tmpLastLoadedTime;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfLastLoadedTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfLastLoadedTime);
                }
                _tmpLastLoadedTime = DateTimeConverter.parseDateTime(_tmp);;
                _result.lastLoadedTime = _tmpLastLoadedTime;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<ObjEvent> observe(ObjEvent.DataType dataType) {
        final String _sql = "SELECT * FROM OnlineDataInfo WHERE DataType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, DataTypeConverter.fromDataType(dataType));
        // The LiveData reruns the callable whenever OnlineDataInfo is invalidated while it has
        // active observers. false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"OnlineDataInfo"}, false, new Callable<ObjEvent>() {
            @Override
            public ObjEvent call() {
                // Unlike in get, the pooled statement is not released after each run, because
                // every invalidation reuses it.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "DataType");
                    final int _cursorIndexOfLastLoadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLoadedTime");
                    final ObjEvent _result;
                    if (_cursor.moveToFirst()) {
                        _result = new ObjEvent();
                        final ObjEvent.DataType _tmpDataType;
                        _tmpDataType = DataTypeConverter.toDataType(_cursor.getInt(_cursorIndexOfDataType));
                        _result.dataType = _tmpDataType;
                        final org.joda.time.DateTime _tmpLastLoadedTime;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfLastLoadedTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfLastLoadedTime);
                        }
                        _tmpLastLoadedTime = DateTimeConverter.parseDateTime(_tmp);
                        _result.lastLoadedTime = _tmpLastLoadedTime;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement returns to the pool only when this callable is garbage-collected.
                _statement.release();
            }
        });
    }

    @Override
    public Object setExpiry(ObjEvent.DataType dataType, Continuation<? super Unit> continuation) {
        // These three methods have no SQL of their own. Each delegates to Defaults with this as
        // the target, so their writes go through insertSuspend or insertBlocking.
        return OnlineDataSource.Defaults.setExpiry(this, dataType, continuation);
    }

    @Override
    public Object setLoadedNow(ObjEvent.DataType dataType, Continuation<? super Unit> continuation) {
        return OnlineDataSource.Defaults.setLoadedNow(this, dataType, continuation);
    }

    @Override
    public void markLoaded(ObjEvent.DataType dataType) {
        OnlineDataSource.Defaults.markLoaded(this, dataType);
    }
}
