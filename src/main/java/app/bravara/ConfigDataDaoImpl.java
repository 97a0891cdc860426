/*
 * Stores ConfigData records in the ConfigData table of the RoomDatabase given to the constructor.
 * On write, StringMapJson turns the Addresses map into a JSON string, and on read it turns the
 * string back into a map. insert overwrites a row that clashes on a key, deleteAll empties the
 * table, and get returns the first row whose CompanyName matches, or null. Each write runs in its
 * own transaction.
 */
package app.bravara;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.time.StringMapJson;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import pl.cysavo.tools.network.ConfigData;

/**
 * 接続情報用データdaoの実装
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDataDaoImpl implements ConfigDataDao {
  private final RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<ConfigData> __insertionAdapterOfConfigData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ConfigDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigData = new androidx.room.EntityInsertionAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the stored row when the new one clashes on a primary or unique
        // key.
        return "INSERT OR REPLACE INTO `ConfigData` (`CompanyName`,`Addresses`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        if (value.CompanyName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.CompanyName);
        }
        // Addresses is serialised before binding; a null JSON result is stored as SQL NULL.
        final String _tmp = StringMapJson.toJson(value.Addresses);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ConfigData";
        return _query;
      }
    };
  }

  @Override
  public void insert(ConfigData data) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it in finally, so the shared statement is
    // returned even on failure.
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
  public ConfigData get(String companyName) {
    final String _sql = "SELECT * FROM ConfigData where CompanyName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and CompanyName = NULL is never true in SQL, so get(null) finds no
    // row and returns null.
    if (companyName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
      final int _cursorIndexOfAddresses = CursorUtil.getColumnIndexOrThrow(_cursor, "Addresses");
      final ConfigData _result;
      // Only the first matching row is read; no match gives null, so callers must handle a missing
      // config.
      if(_cursor.moveToFirst()) {
        _result = new ConfigData();
        if (_cursor.isNull(_cursorIndexOfCompanyName)) {
          _result.CompanyName = null;
        } else {
          _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAddresses)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAddresses);
        }
        // fromJson receives null when the column is NULL; whatever it returns for that becomes
        // Addresses.
        _result.Addresses = StringMapJson.fromJson(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
