/*
 * Implements PromoDepositDefinitionDao over the PromoDepositDefinitionData table of a Room
 * database. load maps every row to an object, converting three date-time columns through
 * DateTimeConverter and reading amounts as doubles, and returns LiveData that reruns after writes
 * to the table. insertAll is a coroutine entry point: it hands a callable to CoroutinesRoom, which
 * runs the transactional batch insert off the caller's thread and resumes the Continuation when
 * the insert finishes.
 */
package app.dao;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.time.DateTimeConverter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PromoDepositDefinitionDaoImpl implements PromoDepositDefinitionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PromoDepositDefinitionData> __insertionAdapterOfPromoDepositDefinitionData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PromoDepositDefinitionDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromoDepositDefinitionData = new EntityInsertionAdapter<PromoDepositDefinitionData>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders in column-list order; OR REPLACE makes a definition whose key
        // conflicts with a stored one overwrite it.
        return "INSERT OR REPLACE INTO `PromoDepositDefinitionData` (`PromoDepositDefId`,`InsertTime`,`CompanyId`,`ObjCompanyId`,`PromoActivationTimestamp`,`PromoExpirationTimestamp`,`DepositAmount`,`MoneyBoxAmount`,`MoneyBoxCashAmount`,`MoneyBoxNonCashAmount`,`MoneyBoxCashValidityExtens`,`MoneyBoxNonCashValidityExtens`,`Status`,`ObjCompanyBrandName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PromoDepositDefinitionData value) {
        // Positions start at 1 and must stay in step with the column list in createQuery.
        stmt.bindLong(1, value.PromoDepositDefId);
        // Dates become DateTimeConverter text, and a null result is bound as SQL NULL; the same
        // pattern covers the activation and expiration timestamps at positions 5 and 6.
        final String _tmp = DateTimeConverter.formatDateTime(value.InsertTime);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.CompanyId);
        stmt.bindLong(4, value.ObjCompanyId);
        final String _tmp_1 = DateTimeConverter.formatDateTime(value.PromoActivationTimestamp);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = DateTimeConverter.formatDateTime(value.PromoExpirationTimestamp);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // Amounts are stored as SQLite REAL values, which hold the same 8-byte double as Java, and
        // load reads them back with getDouble, so each value comes back unchanged.
        stmt.bindDouble(7, value.DepositAmount);
        stmt.bindDouble(8, value.MoneyBoxAmount);
        stmt.bindDouble(9, value.MoneyBoxCashAmount);
        stmt.bindDouble(10, value.MoneyBoxNonCashAmount);
        stmt.bindLong(11, value.MoneyBoxCashValidityExtens);
        stmt.bindLong(12, value.MoneyBoxNonCashValidityExtens);
        stmt.bindLong(13, value.Status);
        // A null brand name is stored as NULL and read back as null.
        if (value.ObjCompanyBrandName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.ObjCompanyBrandName);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PromoDepositDefinitionData";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<PromoDepositDefinitionData>> load() {
    final String _sql = "SELECT * FROM PromoDepositDefinitionData";
    // Takes no arguments; this one query object serves every rerun of the LiveData and is released
    // in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While the LiveData is observed, the tracker reruns call on Room's query executor after
    // writes to PromoDepositDefinitionData, including writes made by insertAll.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PromoDepositDefinitionData"}, false, new Callable<List<PromoDepositDefinitionData>>() {
      @Override
      public List<PromoDepositDefinitionData> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; a missing column
          // throws instead of misreading a field.
          final int _cursorIndexOfPromoDepositDefId = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoDepositDefId");
          final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "InsertTime");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfObjCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyId");
          final int _cursorIndexOfPromoActivationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoActivationTimestamp");
          final int _cursorIndexOfPromoExpirationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoExpirationTimestamp");
          final int _cursorIndexOfDepositAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "DepositAmount");
          final int _cursorIndexOfMoneyBoxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxAmount");
          final int _cursorIndexOfMoneyBoxCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxCashAmount");
          final int _cursorIndexOfMoneyBoxNonCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxNonCashAmount");
          final int _cursorIndexOfMoneyBoxCashValidityExtens = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxCashValidityExtens");
          final int _cursorIndexOfMoneyBoxNonCashValidityExtens = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxNonCashValidityExtens");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfObjCompanyBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyBrandName");
          // Sized to the row count; an empty table gives an empty list, not null.
          final List<PromoDepositDefinitionData> _result = new ArrayList<PromoDepositDefinitionData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PromoDepositDefinitionData _item;
            _item = new PromoDepositDefinitionData();
            _item.PromoDepositDefId = _cursor.getLong(_cursorIndexOfPromoDepositDefId);
            final String _tmp;
            // A NULL timestamp reaches parseDateTime as null, so the field holds whatever
            // DateTimeConverter returns for null.
            if (_cursor.isNull(_cursorIndexOfInsertTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfInsertTime);
            }
            _item.InsertTime = DateTimeConverter.parseDateTime(_tmp);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.ObjCompanyId = _cursor.getInt(_cursorIndexOfObjCompanyId);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfPromoActivationTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPromoActivationTimestamp);
            }
            _item.PromoActivationTimestamp = DateTimeConverter.parseDateTime(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPromoExpirationTimestamp)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPromoExpirationTimestamp);
            }
            _item.PromoExpirationTimestamp = DateTimeConverter.parseDateTime(_tmp_2);
            _item.DepositAmount = _cursor.getDouble(_cursorIndexOfDepositAmount);
            _item.MoneyBoxAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxAmount);
            _item.MoneyBoxCashAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxCashAmount);
            _item.MoneyBoxNonCashAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxNonCashAmount);
            _item.MoneyBoxCashValidityExtens = _cursor.getInt(_cursorIndexOfMoneyBoxCashValidityExtens);
            _item.MoneyBoxNonCashValidityExtens = _cursor.getInt(_cursorIndexOfMoneyBoxNonCashValidityExtens);
            _item.Status = _cursor.getInt(_cursorIndexOfStatus);
            if (_cursor.isNull(_cursorIndexOfObjCompanyBrandName)) {
              _item.ObjCompanyBrandName = null;
            } else {
              _item.ObjCompanyBrandName = _cursor.getString(_cursorIndexOfObjCompanyBrandName);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the statement stays for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, since each rerun needs the statement.
        _statement.release();
      }
    });
  }

  // The list of converter classes is empty; DateTimeConverter is reached through direct static
  // calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertAll(final List<? extends PromoDepositDefinitionData> promoDepositDefinitions,
      final Continuation<? super Unit> continuation) {
    // The true flag marks the work as transactional, so CoroutinesRoom runs the callable on Room's
    // transaction executor, or directly if the caller is already inside a transaction. The
    // returned Object is either Unit or the coroutine suspension marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The callable still opens its own transaction, so the whole list commits or rolls back as
        // one unit.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPromoDepositDefinitionData.insert(promoDepositDefinitions);
          __db.setTransactionSuccessful();
          // Unit is the value the suspended caller resumes with once the commit succeeds; if the
          // insert throws, the exception reaches the caller through the Continuation after the
          // rollback.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
