/*
 * Implements ParkingDataDao over the ParkingData table of a Room database. insertAll upserts a
 * batch inside one transaction, delete clears the table, and load exposes all rows as LiveData
 * that reruns after writes. Two blocking queries read derived values, the distinct IconId values
 * and the largest ChangeId; they run on the caller's thread and release their statement at once,
 * while load keeps its statement for every rerun.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ParkingDataDaoImpl implements ParkingDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ParkingData> __insertionAdapterOfParkingData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ParkingDataDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParkingData = new EntityInsertionAdapter<ParkingData>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders in column-list order; OR REPLACE overwrites a stored row whose key
        // conflicts instead of failing the batch.
        return "INSERT OR REPLACE INTO `ParkingData` (`Name`,`Lat`,`Lon`,`Kml`,`IconId`,`ChangeId`,`PointId`,`isSelected`,`isSelectable`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParkingData value) {
        if (value.Name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.Name);
        }
        // Lat and Lon are bound as integers and read back with getInt, so coordinates are stored
        // as integer values, not as floating point.
        stmt.bindLong(2, value.Lat);
        stmt.bindLong(3, value.Lon);
        if (value.Kml == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Kml);
        }
        stmt.bindLong(5, value.IconId);
        stmt.bindLong(6, value.ChangeId);
        stmt.bindLong(7, value.PointId);
        final int _tmp;
        // The selection flags go through the getters here and the setters in load, and are stored
        // as 1 or 0.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelectable() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ParkingData";
        return _query;
      }
    };
  }

  @Override
  public List<Long> getParkingIds() {
    // DISTINCT collapses repeats: IconId values 5, 5 and 9 give two elements, 5 and 9. With no
    // ORDER BY, the list order is whatever SQLite returns.
    final String _sql = "SELECT distinct IconId FROM ParkingData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This blocking query runs on the caller's thread; the check rejects a call made from inside a
    // coroutine-based transaction.
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        // A NULL IconId becomes a null element rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This is a one-shot query, so the statement goes back to Room's pool as soon as the cursor
      // is closed.
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<? extends ParkingData> items) {
    this.__db.assertNotSuspendingTransaction();
    // The whole batch runs in one transaction, so a failure on any item rolls back every item of
    // this call.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfParkingData.insert(items);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  // Highest stored ChangeId, or 0 when the table is empty.
  @Override
  public long count() {
    // This aggregate query returns one row even for an empty table, so the else branch below
    // covers only a cursor with no rows at all.
    final String _sql = "SELECT Max(ChangeId) FROM ParkingData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0l;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    this.__db.assertNotSuspendingTransaction();
    // Held from acquire until the finally block, which releases it for the next delete after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
    this.__db.beginTransaction();
    try {
      // Removes all parking rows, after which observers of load receive an empty list.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParkingData>> load() {
    final String _sql = "SELECT * FROM ParkingData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While the LiveData is observed, the tracker reruns call on Room's query executor after each
    // write to ParkingData; the statement is reused across runs and released in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ParkingData"}, false, new Callable<List<ParkingData>>() {
      @Override
      public List<ParkingData> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; a missing column
          // throws.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
          final int _cursorIndexOfKml = CursorUtil.getColumnIndexOrThrow(_cursor, "Kml");
          final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
          final List<ParkingData> _result = new ArrayList<ParkingData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParkingData _item;
            _item = new ParkingData();
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.Name = null;
            } else {
              _item.Name = _cursor.getString(_cursorIndexOfName);
            }
            _item.Lat = _cursor.getInt(_cursorIndexOfLat);
            _item.Lon = _cursor.getInt(_cursorIndexOfLon);
            if (_cursor.isNull(_cursorIndexOfKml)) {
              _item.Kml = null;
            } else {
              _item.Kml = _cursor.getString(_cursorIndexOfKml);
            }
            // IconId, ChangeId and PointId are read as long, matching the long values that
            // getParkingIds and count return.
            _item.IconId = _cursor.getLong(_cursorIndexOfIconId);
            _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            _item.PointId = _cursor.getLong(_cursorIndexOfPointId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            // Any nonzero stored value sets the flag to true.
            _item.setSelected(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelectable);
            _item.setSelectable(_tmp_1 != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because every rerun of call needs the
        // query.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
