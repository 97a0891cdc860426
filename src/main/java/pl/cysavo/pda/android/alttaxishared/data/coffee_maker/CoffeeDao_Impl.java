/*
 * Stores and reads coffee rows in the CoffeeData table through Room, all on the one RoomDatabase
 * given to the constructor. The constructor builds an insertion adapter that holds the upsert
 * statement and its binding order, and both save overloads run it inside their own transaction.
 * load returns LiveData that reruns its SELECT whenever the invalidation tracker reports a change
 * to coffeedata, and it maps each cursor row to a CoffeeData by column name. dataCount and
 * getStaleDataCount run blocking COUNT queries and release their pooled statements when they
 * finish.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CoffeeDao_Impl implements CoffeeDao {
  /**
   * Every query, transaction and invalidation-tracker lookup in this DAO goes through this
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both save methods; it prepares the INSERT from
   * createQuery and calls bind once for each entity.
   */
  private final EntityInsertionAdapter<CoffeeData> __insertionAdapterOfCoffeeData;

  public CoffeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoffeeData = new EntityInsertionAdapter<CoffeeData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that saving a row whose CoffeeType matches an existing primary
        // key overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `CoffeeData` (`CoffeeType`,`Name`,`Price`,`Description`,`IconHash`,`Last_update`,`IconResId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CoffeeData value) {
        // Placeholders are 1-based and must follow the column order in createQuery; for example,
        // index 3 is Price. Each string field is null-checked so that a null value is bound as SQL
        // NULL rather than passed to bindString.
        statement.bindLong(1, value.getCoffeeType());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        statement.bindDouble(3, value.getPrice());
        if (value.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDescription());
        }
        if (value.getIconHash() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getIconHash());
        }
        statement.bindLong(6, value.getLast_update());
        statement.bindLong(7, value.getIconResId());
      }
    };
  }

  @Override
  public void save(final CoffeeData coffeeData) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if insert returns normally, so endTransaction in
    // the finally block commits on success and rolls back on an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCoffeeData.insert(coffeeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final ArrayList<CoffeeData> coffeesData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure partway through rolls back
      // every row of the list, not just the failing one.
      __insertionAdapterOfCoffeeData.insert(coffeesData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<CoffeeData>> load() {
    final String _sql = "SELECT * FROM coffeedata";
    // The statement takes no arguments and is not released after one run, because the LiveData may
    // run the query many times; finalize below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching "coffeedata" means any write to that table, such as a save, invalidates the
    // LiveData and makes it call call() again; false marks the query as not run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"coffeedata"}, false, new Callable<List<CoffeeData>>() {
      @Override
      public List<CoffeeData> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking columns up by name keeps the mapping right whatever column order SELECT *
          // returns, and a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfCoffeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "CoffeeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Price");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconHash");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "Last_update");
          final int _cursorIndexOfIconResId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconResId");
          // Sized to the row count; an empty table gives an empty list, not null.
          final List<CoffeeData> _result = new ArrayList<CoffeeData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CoffeeData _item;
            final int _tmpCoffeeType;
            _tmpCoffeeType = _cursor.getInt(_cursorIndexOfCoffeeType);
            final String _tmpName;
            // A SQL NULL is checked with isNull first so that it becomes a Java null.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpIconHash;
            if (_cursor.isNull(_cursorIndexOfIconHash)) {
              _tmpIconHash = null;
            } else {
              _tmpIconHash = _cursor.getString(_cursorIndexOfIconHash);
            }
            final int _tmpLast_update;
            _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate);
            final int _tmpIconResId;
            _tmpIconResId = _cursor.getInt(_cursorIndexOfIconResId);
            // Arguments follow the constructor's order: type, name, price, description, icon hash,
            // last update, icon resource id.
            _item = new CoffeeData(_tmpCoffeeType,_tmpName,_tmpPrice,_tmpDescription,_tmpIconHash,_tmpLast_update,_tmpIconResId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to RoomSQLiteQuery's pool only when the callable is
        // garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public int dataCount() {
    final String _sql = "SELECT COUNT(*) FROM coffeedata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row; the fallback to 0 covers only a cursor with no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled statement are both released on every exit path, including
      // exceptions.
      _statement.release();
    }
  }

  @Override
  public int getStaleDataCount(final long maxDate) {
    // Counts rows whose last_update is strictly below maxDate: with maxDate 100, a row at 99
    // counts and a row at 100 does not. SQLite matches column names without regard to case, so
    // last_update finds Last_update.
    final String _sql = "SELECT COUNT(*) FROM coffeedata WHERE last_update < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every CoffeeData field maps to a native SQLite type.
    return Collections.emptyList();
  }
}
