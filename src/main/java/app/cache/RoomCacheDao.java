/*
 * Implements CacheDao directly on a Room database: each method binds its arguments to SQL and runs
 * it against the CacheDbData table. Lookups use a pooled RoomSQLiteQuery and read the matching row
 * into a new CacheDbData. Writes use statements prepared once in the constructor, and each runs
 * inside a transaction. Date-time columns are kept as text and converted both ways by
 * DateTimeConverter. Each method that acquires a statement or cursor releases it in a finally
 * block so that later calls can reuse them.
 */
package app.cache;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import pl.cysavo.tools.cache.CacheDbData;

import app.time.DateTimeConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomCacheDao implements CacheDao {
    private final RoomDatabase __db;

    // Writes all five columns with INSERT OR REPLACE, so a row that clashes on a unique or primary
    // key is replaced instead of raising an error.
    private final EntityInsertionAdapter<CacheDbData> __insertionAdapterOfCacheDbData;

    // Prepared UPDATE that binds lastRequestTime, key and tableName, in that order.
    private final SharedSQLiteStatement __updateAdapterOfCacheDbData;

    // A SharedSQLiteStatement compiles its query once and hands out the same statement between
    // acquire and release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByTable;

    public RoomCacheDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCacheDbData = new EntityInsertionAdapter<CacheDbData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CacheDbData` (`key`,`data`,`tableName`,`insertTime`,`lastRequestTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CacheDbData entity) {
                // Null values go through bindNull because bindString does not accept null.
                if (entity.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getKey());
                }

                if (entity.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getData());
                }

                if (entity.getTableName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTableName());
                }

                // DateTimeConverter turns the DateTime into text; a null result is stored as SQL
                // NULL.
                String insertTimeColValue = DateTimeConverter.formatDateTime(entity.getInsertTime());

                if (insertTimeColValue == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, insertTimeColValue);
                }

                String lastRequestTimeColValue = DateTimeConverter.formatDateTime(entity.getLastRequestTime());

                if (lastRequestTimeColValue == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, lastRequestTimeColValue);
                }
            }
        };

        this.__updateAdapterOfCacheDbData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE CacheDbData set lastRequestTime = ? where `key` = ? and tableName = ?";
            }
        };

        this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CacheDbData where `key` = ? and tableName = ?";
            }
        };

        this.__preparedStmtOfDeleteByTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CacheDbData where tableName = ?";
            }
        };
    }

    @Override
    public CacheDbData findEntry(String key, String tableName) {
        // In SQL, = never matches NULL, so a null key or table name still binds but finds no row,
        // and the method returns null.
        final String _sql = "SELECT * FROM CacheDbData where `key` = ? and tableName = ?";

        // Takes a pooled query with room for two arguments; the release in the finally block
        // returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);

        int _argIndex = 1;

        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }

        _argIndex = 2;

        if (tableName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tableName);
        }

        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();

        // false means rows are not copied into memory first; null means there is no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            // Each lookup throws if its column is missing, so a table without these columns fails
            // here rather than returning partial rows.
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");

            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");

            final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");

            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");

            final int _cursorIndexOfLastRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRequestTime");

            final CacheDbData _result;

            // Only the first row is read; with no row the result is null.
            if (_cursor.moveToFirst()) {
                _result = new CacheDbData();

                final String _tmpKey;

                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfKey);
                }

                _result.setKey(_tmpKey);

                final String _tmpData;

                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }

                _result.setData(_tmpData);

                final String _tmpTableName;

                if (_cursor.isNull(_cursorIndexOfTableName)) {
                    _tmpTableName = null;
                } else {
                    _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
                }

                _result.setTableName(_tmpTableName);

                final String _tmpInsertTime;

                if (_cursor.isNull(_cursorIndexOfInsertTime)) {
                    _tmpInsertTime = null;
                } else {
                    _tmpInsertTime = _cursor.getString(_cursorIndexOfInsertTime);
                }

                // Text read back is parsed into a DateTime by DateTimeConverter; a NULL column
                // passes null to it.
                _result.setInsertTime(DateTimeConverter.parseDateTime(_tmpInsertTime));

                final String _tmpLastRequestTime;

                if (_cursor.isNull(_cursorIndexOfLastRequestTime)) {
                    _tmpLastRequestTime = null;
                } else {
                    _tmpLastRequestTime = _cursor.getString(_cursorIndexOfLastRequestTime);
                }

                _result.setLastRequestTime(DateTimeConverter.parseDateTime(_tmpLastRequestTime));
            } else {
                _result = null;
            }

            return _result;
        } finally {
            // Runs on both return and exception, closing the cursor before the query goes back to
            // the pool.
            _cursor.close();

            _statement.release();
        }
    }

    @Override
    public void insert(CacheDbData data) {
        this.__db.assertNotSuspendingTransaction();

        // The insert runs in its own transaction; without setTransactionSuccessful before
        // endTransaction, the write would be rolled back.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfCacheDbData.insert(data);

            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }


    @Override
    public void deleteEntry(String key, String tableName) {
        this.__db.assertNotSuspendingTransaction();

        // Acquires the shared compiled DELETE; the arguments are bound before the transaction
        // opens.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteEntry.acquire();

        int _argIndex = 1;

        if (key == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, key);
        }

        _argIndex = 2;

        if (tableName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, tableName);
        }

        this.__db.beginTransaction();

        try {
            // The count of deleted rows is not used, so deleting a missing key is not an error.
            _stmt.executeUpdateDelete();

            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();

            // Released after endTransaction so the compiled statement can be handed to the next
            // caller.
            this.__preparedStmtOfDeleteEntry.release(_stmt);
        }
    }

    @Override
    public void deleteByTable(String tableName) {
        this.__db.assertNotSuspendingTransaction();

        // Deletes every row that carries this tableName, which clears one named cache and leaves
        // the others in place.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByTable.acquire();

        int _argIndex = 1;

        if (tableName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, tableName);
        }

        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();

            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();

            this.__preparedStmtOfDeleteByTable.release(_stmt);
        }
    }

    // This DAO requires no type converters, so the list is always empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
