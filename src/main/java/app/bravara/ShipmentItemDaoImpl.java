/*
 * Implements ShipmentItemDao with Room over the ShipmentItem table. insertAll writes the whole
 * list with INSERT OR REPLACE inside one transaction, turning times into strings with
 * DateTimeConverter, Recipient into a string with RecipientConverter, and the boolean flag into 1
 * or 0. load returns LiveData whose callable reruns SELECT * whenever Room's invalidation tracker
 * reports a change to ShipmentItem, and maps every row back through the same converters. clear
 * deletes all rows. The single query object created in load is shared by every run of that
 * callable and is released only when the callable is finalized.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converters.RecipientConverter;
import app.time.DateTimeConverter;

import androidx.sqlite.db.SupportSQLiteStatement;

import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShipmentItemDaoImpl implements ShipmentItemDao {
  private final RoomDatabase __db;

  // Binds one ShipmentItem into the 24 placeholders of the insert; the bind positions must match
  // the column list of createQuery one for one.
  private final EntityInsertionAdapter<ShipmentItem> __insertionAdapterOfShipmentItem;

  // One compiled DELETE reused across clear calls and returned to Room after each use.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ShipmentItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShipmentItem = new EntityInsertionAdapter<ShipmentItem>(__db) {
      @Override
      public String createQuery() {
        // Every column name is backtick-quoted, which lets Index, an SQL keyword, serve as a
        // column name.
        return "INSERT OR REPLACE INTO `ShipmentItem` (`ShipmentItemId`,`ShipmentId`,`Id`,`Status`,`StartTime`,`StopTime`,`Title`,`Description`,`PointId`,`Latitude`,`Longitude`,`Index`,`StartOdometer`,`StopOdometer`,`TypeMask`,`UserId`,`CompanyId`,`Range`,`CanBeSetAsCurrentShipmentItem`,`Recipient`,`OptimalRouteDistance`,`OptimalRouteTime`,`OptimalRoutePoints`,`ExternalShipmentItemId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShipmentItem value) {
        // Primitive fields are bound directly, and only reference-typed fields need the null
        // branches below.
        stmt.bindLong(1, value.ShipmentItemId);
        stmt.bindLong(2, value.ShipmentId);
        if (value.Id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Id);
        }
        stmt.bindLong(4, value.Status);
        // Times are stored as text; when formatDateTime returns null, the column gets NULL.
        String _tmp = DateTimeConverter.formatDateTime(value.StartTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        String _tmp_1 = DateTimeConverter.formatDateTime(value.StopTime);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.Title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Title);
        }
        if (value.Description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Description);
        }
        stmt.bindLong(9, value.PointId);
        // Coordinates are integers both ways (bindLong here, getInt in load), so this table keeps
        // no fractional part for them.
        stmt.bindLong(10, value.Latitude);
        stmt.bindLong(11, value.Longitude);
        stmt.bindLong(12, value.Index);
        // Odometer readings are bound as doubles and read back with getDouble.
        stmt.bindDouble(13, value.StartOdometer);
        stmt.bindDouble(14, value.StopOdometer);
        stmt.bindLong(15, value.TypeMask);
        stmt.bindLong(16, value.UserId);
        stmt.bindLong(17, value.CompanyId);
        stmt.bindLong(18, value.Range);
        // The flag is stored as 1 or 0, and load treats any nonzero value as true.
        final int _tmp_2 = value.CanBeSetAsCurrentShipmentItem ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // Recipient is stored as a single string column, NULL when the converter returns null.
        String _tmp_3 = RecipientConverter.fromRecipient(value.Recipient);
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        stmt.bindDouble(21, value.OptimalRouteDistance);
        stmt.bindDouble(22, value.OptimalRouteTime);
        if (value.OptimalRoutePoints == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.OptimalRoutePoints);
        }
        if (value.ExternalShipmentItemId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ExternalShipmentItemId);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ShipmentItem";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<? extends ShipmentItem> shipmentItems) {
    // Room's guard against running this blocking write inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go through one transaction, so if binding or inserting any of them throws, none
      // are committed; an empty list commits an empty transaction.
      __insertionAdapterOfShipmentItem.insert(shipmentItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally, so a failed delete
    // still returns it for reuse.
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
  public LiveData<List<ShipmentItem>> load() {
    final String _sql = "SELECT * FROM ShipmentItem";
    // Created once and captured by the callable, which reuses it on every refresh; this is why it
    // is released in finalize rather than after a query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list drives invalidation: a write to ShipmentItem makes Room rerun the callable
    // while the LiveData is observed, and false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ShipmentItem"}, false, new Callable<List<ShipmentItem>>() {
      @Override
      public List<ShipmentItem> call() throws Exception {
        // Each run opens a new cursor and closes it in finally, but leaves the shared query object
        // open for later runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found by name on each run, and a missing column throws instead of
          // misreading data.
          final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "Index");
          final int _cursorIndexOfStartOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "StartOdometer");
          final int _cursorIndexOfStopOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "StopOdometer");
          final int _cursorIndexOfTypeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "TypeMask");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
          final int _cursorIndexOfCanBeSetAsCurrentShipmentItem = CursorUtil.getColumnIndexOrThrow(_cursor, "CanBeSetAsCurrentShipmentItem");
          final int _cursorIndexOfRecipient = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipient");
          final int _cursorIndexOfOptimalRouteDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRouteDistance");
          final int _cursorIndexOfOptimalRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRouteTime");
          final int _cursorIndexOfOptimalRoutePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRoutePoints");
          final int _cursorIndexOfExternalShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ExternalShipmentItemId");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<ShipmentItem> _result = new ArrayList<ShipmentItem>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row in turn.
          while(_cursor.moveToNext()) {
            final ShipmentItem _item;
            _item = new ShipmentItem();
            _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.Id = null;
            } else {
              _item.Id = _cursor.getString(_cursorIndexOfId);
            }
            _item.Status = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStartTime);
            }
            // The stored text, or null for NULL, is parsed back into the time field by
            // DateTimeConverter.
            _item.StartTime = DateTimeConverter.parseDateTime(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStopTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfStopTime);
            }
            _item.StopTime = DateTimeConverter.parseDateTime(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.Title = null;
            } else {
              _item.Title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.Description = null;
            } else {
              _item.Description = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.PointId = _cursor.getInt(_cursorIndexOfPointId);
            _item.Latitude = _cursor.getInt(_cursorIndexOfLatitude);
            _item.Longitude = _cursor.getInt(_cursorIndexOfLongitude);
            _item.Index = _cursor.getInt(_cursorIndexOfIndex);
            _item.StartOdometer = _cursor.getDouble(_cursorIndexOfStartOdometer);
            _item.StopOdometer = _cursor.getDouble(_cursorIndexOfStopOdometer);
            _item.TypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
            _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.Range = _cursor.getInt(_cursorIndexOfRange);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanBeSetAsCurrentShipmentItem);
            // Nonzero maps to true: a stored 1 gives true and a stored 0 gives false.
            _item.CanBeSetAsCurrentShipmentItem = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRecipient)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRecipient);
            }
            // The stored string, or null for NULL, is turned back into a Recipient by
            // RecipientConverter.
            _item.Recipient = RecipientConverter.toRecipient(_tmp_3);
            _item.OptimalRouteDistance = _cursor.getDouble(_cursorIndexOfOptimalRouteDistance);
            _item.OptimalRouteTime = _cursor.getDouble(_cursorIndexOfOptimalRouteTime);
            if (_cursor.isNull(_cursorIndexOfOptimalRoutePoints)) {
              _item.OptimalRoutePoints = null;
            } else {
              _item.OptimalRoutePoints = _cursor.getString(_cursorIndexOfOptimalRoutePoints);
            }
            if (_cursor.isNull(_cursorIndexOfExternalShipmentItemId)) {
              _item.ExternalShipmentItemId = null;
            } else {
              _item.ExternalShipmentItemId = _cursor.getString(_cursorIndexOfExternalShipmentItemId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the callable is garbage-collected, which ties the query object's lifetime to the
      // LiveData that holds the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Tells Room that no converter instances need to be supplied from outside for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
