/*
 * Maps ClientSimpleCompanyData objects to rows of the ClientSimpleCompanyData table in the
 * RoomDatabase given to the constructor, which every method shares. Each write runs its statement
 * inside its own transaction, which is marked successful only after the statement finishes, so a
 * failure rolls back the whole call. get() reads every row at once on the calling thread. load()
 * runs the same query through the invalidation tracker, so its LiveData is recomputed after the
 * table changes. The column-to-field mapping is written out in bind(), get() and load(), and all
 * three must change together.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * 取引先データdaoの実装
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CompanyDataDaoImpl implements CompanyDataDao {
  // Database that every statement is compiled against and every transaction is opened on.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call.
  private final androidx.room.EntityInsertionAdapter<ClientSimpleCompanyData> __insertionAdapterOfClientSimpleCompanyData;

  // Reusable DELETE statement; each acquire() must be matched by a release(), as deleteAll does in
  // its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CompanyDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientSimpleCompanyData = new androidx.room.EntityInsertionAdapter<ClientSimpleCompanyData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a primary or unique key overwrite the stored row
        // instead of failing; this column order fixes the bind indexes 1 to 8 used below.
        return "INSERT OR REPLACE INTO `ClientSimpleCompanyData` (`CompanyId`,`FullName`,`BrandName`,`IconBase64Hash`,`ObjIconBase64Hash`,`Info`,`CompanyAttributeMask`,`ChangeId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientSimpleCompanyData value) {
        // CompanyId and CompanyAttributeMask are bound without a null branch, while the string
        // columns and ChangeId store SQL NULL for null fields.
        stmt.bindLong(1, value.CompanyId);
        if (value.FullName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.FullName);
        }
        if (value.BrandName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.BrandName);
        }
        if (value.IconBase64Hash == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.IconBase64Hash);
        }
        if (value.ObjIconBase64Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ObjIconBase64Hash);
        }
        if (value.Info == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Info);
        }
        stmt.bindLong(7, value.CompanyAttributeMask);
        if (value.ChangeId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.ChangeId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientSimpleCompanyData";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<? extends ClientSimpleCompanyData> data) {
    // Room rejects calls made from within a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // Wrapping the whole list in one transaction makes the batch all-or-nothing: if any row
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back the rows already
    // written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfClientSimpleCompanyData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, in the finally block, so it is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByIds(List<Integer> companyIdList) {
    __db.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id, so three ids produce "in (?,?,?)"; the SQL text
    // therefore changes with the list size.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientSimpleCompanyData WHERE CompanyId in (");
    final int _inputSize = companyIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because its text depends on the list size, unlike the cached
    // delete-all statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Bind indexes are 1-based; a null id binds NULL, which matches no row under IN, so it deletes
    // nothing.
    int _argIndex = 1;
    for (Integer _item : companyIdList) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClientSimpleCompanyData> get() {
    // Blocking read of every row; with no ORDER BY, the row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM ClientSimpleCompanyData";
    // Pooled query object with zero bind arguments, given back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop; a missing column throws here rather
      // than reading a wrong field.
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
      final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandName");
      final int _cursorIndexOfIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconBase64Hash");
      final int _cursorIndexOfObjIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjIconBase64Hash");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "Info");
      final int _cursorIndexOfCompanyAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyAttributeMask");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<ClientSimpleCompanyData> _result = new ArrayList<ClientSimpleCompanyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClientSimpleCompanyData _item;
        _item = new ClientSimpleCompanyData();
        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _item.FullName = null;
        } else {
          _item.FullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfBrandName)) {
          _item.BrandName = null;
        } else {
          _item.BrandName = _cursor.getString(_cursorIndexOfBrandName);
        }
        if (_cursor.isNull(_cursorIndexOfIconBase64Hash)) {
          _item.IconBase64Hash = null;
        } else {
          _item.IconBase64Hash = _cursor.getString(_cursorIndexOfIconBase64Hash);
        }
        if (_cursor.isNull(_cursorIndexOfObjIconBase64Hash)) {
          _item.ObjIconBase64Hash = null;
        } else {
          _item.ObjIconBase64Hash = _cursor.getString(_cursorIndexOfObjIconBase64Hash);
        }
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _item.Info = null;
        } else {
          _item.Info = _cursor.getString(_cursorIndexOfInfo);
        }
        _item.CompanyAttributeMask = _cursor.getLong(_cursorIndexOfCompanyAttributeMask);
        // ChangeId checks isNull first because getLong returns 0 for NULL, which would turn a
        // missing ChangeId into 0.
        if (_cursor.isNull(_cursorIndexOfChangeId)) {
          _item.ChangeId = null;
        } else {
          _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientSimpleCompanyData>> load() {
    final String _sql = "SELECT * FROM ClientSimpleCompanyData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker runs this callable when the LiveData becomes active and again after
    // ClientSimpleCompanyData is invalidated; false means the query is not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleCompanyData"}, false, new Callable<List<ClientSimpleCompanyData>>() {
      @Override
      public List<ClientSimpleCompanyData> call() throws Exception {
        // The same acquired query is reused on every re-run, so it is not released after each
        // call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
          final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandName");
          final int _cursorIndexOfIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconBase64Hash");
          final int _cursorIndexOfObjIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjIconBase64Hash");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "Info");
          final int _cursorIndexOfCompanyAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyAttributeMask");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final List<ClientSimpleCompanyData> _result = new ArrayList<ClientSimpleCompanyData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClientSimpleCompanyData _item;
            _item = new ClientSimpleCompanyData();
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            if (_cursor.isNull(_cursorIndexOfFullName)) {
              _item.FullName = null;
            } else {
              _item.FullName = _cursor.getString(_cursorIndexOfFullName);
            }
            if (_cursor.isNull(_cursorIndexOfBrandName)) {
              _item.BrandName = null;
            } else {
              _item.BrandName = _cursor.getString(_cursorIndexOfBrandName);
            }
            if (_cursor.isNull(_cursorIndexOfIconBase64Hash)) {
              _item.IconBase64Hash = null;
            } else {
              _item.IconBase64Hash = _cursor.getString(_cursorIndexOfIconBase64Hash);
            }
            if (_cursor.isNull(_cursorIndexOfObjIconBase64Hash)) {
              _item.ObjIconBase64Hash = null;
            } else {
              _item.ObjIconBase64Hash = _cursor.getString(_cursorIndexOfObjIconBase64Hash);
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _item.Info = null;
            } else {
              _item.Info = _cursor.getString(_cursorIndexOfInfo);
            }
            _item.CompanyAttributeMask = _cursor.getLong(_cursorIndexOfCompanyAttributeMask);
            if (_cursor.isNull(_cursorIndexOfChangeId)) {
              _item.ChangeId = null;
            } else {
              _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is garbage-collected, because the
      // LiveData may re-run it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists the type converters this DAO needs; it needs none, so an empty list is returned.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
