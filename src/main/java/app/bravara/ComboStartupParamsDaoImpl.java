/*
 * Implements ComboStartupParamsDao with Room over the ComboStartupParams table. insert writes one
 * row with INSERT OR REPLACE, so a row that conflicts on a key replaces the stored one. On write,
 * the client info collection and both data fields are turned into strings by converters, and get
 * parses them back. get builds an object from the first row the query returns or yields null,
 * isEmpty asks SQLite whether the row count is zero, and clear deletes every row. Each method
 * first checks that it is not inside a suspending transaction, and it releases its statement or
 * cursor in finally, even when the query throws.
 */
package app.bravara;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.ClientInfoCollectionConverter;
import payload.AdditionalDataHolder;

import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ComboStartupParamsDaoImpl implements ComboStartupParamsDao {
  private final RoomDatabase __db;

  // Instance converter shared by AdditionalData and ExtendedData in both directions;
  // ClientInfoCollection uses a static converter instead.
  private final AdditionalDataHolder.Converter converters = new AdditionalDataHolder.Converter();

  // Binds an entity into the six placeholders of the insert, position by position in the column
  // order of createQuery.
  private final EntityInsertionAdapter<ComboStartupParams> __insertionAdapterOfComboStartupParams;

  // One compiled DELETE reused across clear calls; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ComboStartupParamsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfComboStartupParams = new EntityInsertionAdapter<ComboStartupParams>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ComboStartupParams` (`RoomId`,`MaxWarningVersion`,`MinAllowedVersion`,`ClientInfoCollection`,`AdditionalData`,`ExtendedData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComboStartupParams value) {
        // Bind positions are 1-based and must follow the column list above. RoomId is a primitive,
        // so it is never bound as NULL.
        stmt.bindLong(1, value.RoomId);
        // Android statements reject a null string in bindString, so each nullable value is bound
        // as SQL NULL explicitly.
        if (value.MaxWarningVersion == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.MaxWarningVersion);
        }
        if (value.MinAllowedVersion == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.MinAllowedVersion);
        }
        // A null converter result stores NULL in the ClientInfoCollection column.
        String _tmp = ClientInfoCollectionConverter.fromClientInfoCollection(value.ClientInfoCollection);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        String _tmp_1 = converters.fromData(value.AdditionalData);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        String _tmp_2 = converters.fromData(value.ExtendedData);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ComboStartupParams";
        return _query;
      }
    };
  }

  @Override
  public void insert(ComboStartupParams value) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfComboStartupParams.insert(value);
      // Marking success before endTransaction commits the row; if insert throws, endTransaction
      // runs without it and the insert is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in finally, so a failed
    // delete still frees it for the next clear.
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
  public ComboStartupParams get() {
    final String _sql = "SELECT * FROM ComboStartupParams";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, and a missing column throws instead of reading the
      // wrong slot.
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "RoomId");
      final int _cursorIndexOfMaxWarningVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxWarningVersion");
      final int _cursorIndexOfMinAllowedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MinAllowedVersion");
      final int _cursorIndexOfClientInfoCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientInfoCollection");
      final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "AdditionalData");
      final int _cursorIndexOfExtendedData = CursorUtil.getColumnIndexOrThrow(_cursor, "ExtendedData");
      final ComboStartupParams _result;
      // Only the first row is read and any further rows are ignored; an empty table gives null.
      if(_cursor.moveToFirst()) {
        _result = new ComboStartupParams();
        _result.RoomId = _cursor.getInt(_cursorIndexOfRoomId);
        if (_cursor.isNull(_cursorIndexOfMaxWarningVersion)) {
          _result.MaxWarningVersion = null;
        } else {
          _result.MaxWarningVersion = _cursor.getString(_cursorIndexOfMaxWarningVersion);
        }
        if (_cursor.isNull(_cursorIndexOfMinAllowedVersion)) {
          _result.MinAllowedVersion = null;
        } else {
          _result.MinAllowedVersion = _cursor.getString(_cursorIndexOfMinAllowedVersion);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfClientInfoCollection)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfClientInfoCollection);
        }
        // A NULL column reaches the converter as null, and the converter decides what the field
        // becomes.
        _result.ClientInfoCollection = ClientInfoCollectionConverter.toClientInfoCollection(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdditionalData)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdditionalData);
        }
        _result.AdditionalData = converters.toData(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfExtendedData)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfExtendedData);
        }
        _result.ExtendedData = converters.toData(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isEmpty() {
    // SQLite evaluates the comparison to 1 or 0: no rows give Count(*) = 0, hence 1 and true,
    // while three rows give 0 and false.
    final String _sql = "SELECT Count(*) = 0 FROM ComboStartupParams";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // Fallback for a missing result row, which reports the table as not empty.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tells Room which converter classes must be supplied from outside; none are, since the
  // converter field is created in place.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
