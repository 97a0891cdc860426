/*
 * Implements ClientPaymentStatusDao on a Room database for the ClientPaymentStatusData table,
 * which load treats as holding one status record. insert upserts one object inside a transaction,
 * delete clears the table, and load exposes the row with the lowest RowId as LiveData that reruns
 * after any write to the table. Three date-time fields pass through DateTimeConverter: they are
 * formatted to strings on write and parsed back on read, so both directions must keep using the
 * same converter.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.time.DateTimeConverter;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientPaymentStatusDaoImpl implements ClientPaymentStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClientPaymentStatusData> __insertionAdapterOfClientPaymentStatusData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ClientPaymentStatusDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientPaymentStatusData = new EntityInsertionAdapter<ClientPaymentStatusData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an incoming row with a conflicting key overwrite the stored row; the
        // nine placeholders follow the order of the column list.
        return "INSERT OR REPLACE INTO `ClientPaymentStatusData` (`ShowLinkPayment`,`ShowCardPayment`,`ShipmentId`,`ObjId`,`AmountToPay`,`AmountPaid`,`CurrentDateTime`,`LastChargeDateTime`,`NextChargePossibleDateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientPaymentStatusData value) {
        final int _tmp;
        // Booleans are stored as 1 or 0, and load reads any nonzero value as true.
        _tmp = value.ShowLinkPayment ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ShowCardPayment ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        // ShipmentId and ObjId are read back with getInt, while the two amounts are read with
        // getLong and so keep the full long range.
        stmt.bindLong(3, value.ShipmentId);
        stmt.bindLong(4, value.ObjId);
        stmt.bindLong(5, value.AmountToPay);
        stmt.bindLong(6, value.AmountPaid);
        // Dates are stored as the text that DateTimeConverter produces; a null result is bound as
        // SQL NULL, so the column holds no string at all.
        final String _tmp_2 = DateTimeConverter.formatDateTime(value.CurrentDateTime);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = DateTimeConverter.formatDateTime(value.LastChargeDateTime);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4 = DateTimeConverter.formatDateTime(value.NextChargePossibleDateTime);
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientPaymentStatusData";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ClientPaymentStatusData paymentStatusData) {
    this.__db.assertNotSuspendingTransaction();
    // Even this single-row write runs in a transaction, so a failed insert leaves the table as it
    // was.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfClientPaymentStatusData.insert(paymentStatusData);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is held from here until the finally block, which returns it after the
    // transaction has ended.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
    this.__db.beginTransaction();
    try {
      // Removes every row, after which load emits null.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<ClientPaymentStatusData> load() {
    // Ordering by RowId and taking one row picks the lowest RowId present: with rows at RowId 3
    // and 7, load returns the row at 3.
    final String _sql = "SELECT * FROM ClientPaymentStatusData ORDER BY RowId ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While the LiveData is observed, the tracker reruns call on Room's query executor after each
    // write to ClientPaymentStatusData; the same statement serves every run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientPaymentStatusData"}, false, new Callable<ClientPaymentStatusData>() {
      @Override
      public ClientPaymentStatusData call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; a missing column
          // throws.
          final int _cursorIndexOfShowLinkPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "ShowLinkPayment");
          final int _cursorIndexOfShowCardPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "ShowCardPayment");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfAmountToPay = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountToPay");
          final int _cursorIndexOfAmountPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountPaid");
          final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTime");
          final int _cursorIndexOfLastChargeDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChargeDateTime");
          final int _cursorIndexOfNextChargePossibleDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "NextChargePossibleDateTime");
          final ClientPaymentStatusData _result;
          // On an empty table moveToFirst returns false and the LiveData receives null, so
          // observers must handle a null record.
          if(_cursor.moveToFirst()) {
            _result = new ClientPaymentStatusData();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowLinkPayment);
            _result.ShowLinkPayment = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowCardPayment);
            _result.ShowCardPayment = _tmp_1 != 0;
            _result.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _result.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _result.AmountToPay = _cursor.getLong(_cursorIndexOfAmountToPay);
            _result.AmountPaid = _cursor.getLong(_cursorIndexOfAmountPaid);
            final String _tmp_2;
            // A NULL column is passed to parseDateTime as null; what the field holds then depends
            // on DateTimeConverter.
            if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCurrentDateTime);
            }
            _result.CurrentDateTime = DateTimeConverter.parseDateTime(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLastChargeDateTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfLastChargeDateTime);
            }
            _result.LastChargeDateTime = DateTimeConverter.parseDateTime(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfNextChargePossibleDateTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfNextChargePossibleDateTime);
            }
            _result.NextChargePossibleDateTime = DateTimeConverter.parseDateTime(_tmp_4);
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
        // Releases the shared query only when the callable is collected, since each rerun reuses
        // it.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
