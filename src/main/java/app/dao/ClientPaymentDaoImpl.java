/*
 * Implements ClientPaymentDao on a Room database by mapping each ClientPaymentData field to a
 * column of the ClientPaymentData table. The constructor builds an insertion adapter that binds an
 * object's twelve fields to an upsert statement, plus a shared DELETE statement, and the write
 * methods run each of them inside a transaction. load turns a SELECT into LiveData that Room's
 * invalidation tracker recomputes after writes to that table, so observers see the changes made
 * through insertAll and delete.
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

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientPaymentDaoImpl implements ClientPaymentDao {
  private final RoomDatabase __db;

  // Built once and reused by insertAll; it prepares the statement from createQuery and calls bind
  // once for each list element.
  private final EntityInsertionAdapter<ClientPaymentData> __insertionAdapterOfClientPaymentData;

  // Room lends this DELETE statement to one caller at a time through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ClientPaymentDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientPaymentData = new EntityInsertionAdapter<ClientPaymentData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an incoming row whose key conflicts with a stored row overwrite it
        // instead of failing the batch. The twelve placeholders follow the column list, so bind
        // must use the same positions.
        return "INSERT OR REPLACE INTO `ClientPaymentData` (`PaymentId`,`CardNumber`,`CardExpirationMonth`,`CardExpirationYear`,`CardStatus`,`Type`,`Kind`,`SubCompanyFullName`,`SubCompanyNip`,`isSelected`,`isSelectable`,`displayDivider`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientPaymentData value) {
        stmt.bindLong(1, value.PaymentId);
        // Nullable strings go through bindNull so that a null field becomes SQL NULL; the same
        // pattern repeats at positions 8 and 9.
        if (value.CardNumber == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardNumber);
        }
        stmt.bindLong(3, value.CardExpirationMonth);
        stmt.bindLong(4, value.CardExpirationYear);
        stmt.bindLong(5, value.CardStatus);
        stmt.bindLong(6, value.Type);
        stmt.bindLong(7, value.Kind);
        if (value.SubCompanyFullName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.SubCompanyFullName);
        }
        if (value.SubCompanyNip == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.SubCompanyNip);
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0, and load turns them back with
        // a nonzero test.
        _tmp = value.isSelected ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelectable ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.displayDivider ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientPaymentData";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<? extends ClientPaymentData> paymentData) {
    this.__db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any row fails, endTransaction runs without
    // setTransactionSuccessful and every row of this call is rolled back.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfClientPaymentData.insert(paymentData);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete() {
    this.__db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released after it ends, so the shared statement is
    // held only for this call.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
    this.__db.beginTransaction();
    try {
      // There is no WHERE clause, so every stored payment row is removed and observers of load
      // then receive an empty list.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ClientPaymentData>> load() {
    final String _sql = "SELECT * FROM ClientPaymentData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells the tracker which writes trigger a rerun of call, and false means the
    // read is not wrapped in a transaction. call runs on Room's query executor while the LiveData
    // is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientPaymentData"}, false, new Callable<List<ClientPaymentData>>() {
      @Override
      public List<ClientPaymentData> call() {
        // Each run opens a new cursor and closes it in finally, so repeated recomputations do not
        // leak cursors.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfPaymentId = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentId");
          final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "CardNumber");
          final int _cursorIndexOfCardExpirationMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "CardExpirationMonth");
          final int _cursorIndexOfCardExpirationYear = CursorUtil.getColumnIndexOrThrow(_cursor, "CardExpirationYear");
          final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "CardStatus");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "Kind");
          final int _cursorIndexOfSubCompanyFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "SubCompanyFullName");
          final int _cursorIndexOfSubCompanyNip = CursorUtil.getColumnIndexOrThrow(_cursor, "SubCompanyNip");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
          final int _cursorIndexOfDisplayDivider = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDivider");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<ClientPaymentData> _result = new ArrayList<ClientPaymentData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClientPaymentData _item;
            _item = new ClientPaymentData();
            _item.PaymentId = _cursor.getInt(_cursorIndexOfPaymentId);
            if (_cursor.isNull(_cursorIndexOfCardNumber)) {
              _item.CardNumber = null;
            } else {
              _item.CardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            }
            _item.CardExpirationMonth = _cursor.getInt(_cursorIndexOfCardExpirationMonth);
            _item.CardExpirationYear = _cursor.getInt(_cursorIndexOfCardExpirationYear);
            _item.CardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
            _item.Type = _cursor.getInt(_cursorIndexOfType);
            _item.Kind = _cursor.getInt(_cursorIndexOfKind);
            if (_cursor.isNull(_cursorIndexOfSubCompanyFullName)) {
              _item.SubCompanyFullName = null;
            } else {
              _item.SubCompanyFullName = _cursor.getString(_cursorIndexOfSubCompanyFullName);
            }
            if (_cursor.isNull(_cursorIndexOfSubCompanyNip)) {
              _item.SubCompanyNip = null;
            } else {
              _item.SubCompanyNip = _cursor.getString(_cursorIndexOfSubCompanyNip);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            // Any nonzero value counts as true, so a stored 1 (or even 2) reads back as true and
            // only 0 reads back as false.
            _item.isSelected = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelectable);
            _item.isSelectable = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayDivider);
            _item.displayDivider = _tmp_2 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query to Room's pool only once the callable itself is garbage
        // collected, because every rerun of the LiveData reuses that query.
        _statement.release();
      }
    });
  }

  // Empty, because every field here maps to an int, a boolean or a String that is handled inline.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
