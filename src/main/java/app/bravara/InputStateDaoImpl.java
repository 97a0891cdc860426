/*
 * Stores and reads input-state rows in three SQLite tables (ObjInputStateData, ApiInputStateData
 * and BTInputStateData) through Room, using the one RoomDatabase handed to the constructor. Writes
 * bind each entity's boolean flags as 1 or 0, its GpsTime as text from DateTimeConverter and
 * SourceBytes as a blob. Reads turn nonzero integers back into true and parse the text back
 * through the same converter. Every write sits between beginTransaction and endTransaction and
 * commits only when setTransactionSuccessful is reached, so an exception rolls it back. The three
 * load methods return LiveData that re-runs its query when Room reports a change to that table,
 * while get reads one ObjInputStateData row on the calling thread.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.time.DateTimeConverter;
import pl.cysavo.pda.android.shared.data.ApiInputStateData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

/**
 * Holds one reusable insert adapter per table, one reusable update statement and one reusable
 * delete-all statement per table, all bound to the same database. This lets repeated calls share
 * compiled SQL instead of rebuilding it on each call.
 */
public final class InputStateDaoImpl implements InputStateDao {
  /**
   * Shared handle every method uses to open transactions, compile statements and run queries. The
   * adapters and statement holders below are created against this same instance, so their writes
   * join its transactions.
   */
  private final RoomDatabase __db;

  /**
   * Writes ObjInputStateData entities with INSERT OR REPLACE. It is used by replaceObjStates.
   */
  private final EntityInsertionAdapter<ObjInputStateData> __insertionAdapterOfObjInputStateData;

  /**
   * Writes ApiInputStateData entities with the same 21-column layout as the ObjInputStateData
   * adapter. It is used by insertApiStates.
   */
  private final EntityInsertionAdapter<ApiInputStateData> __insertionAdapterOfApiInputStateData;

  /**
   * Writes BTInputStateData entities, whose table has 18 columns and none of RecId, IsLowFuel or
   * IsChargerNotPluggedInButRequired. It is used by insertBtState.
   */
  private final EntityInsertionAdapter<BTInputStateData> __insertionAdapterOfBTInputStateData;

  /**
   * Despite its name, this holds an UPDATE statement on ObjInputStateData that changes three
   * columns by ObjId. It is acquired and released by insertApiState.
   */
  private final SharedSQLiteStatement __updateAdapterOfObjInputStateData;

  /**
   * Reusable statement that empties ObjInputStateData. It is acquired and released by
   * clearObjStates.
   */
  private final SharedSQLiteStatement __db_query_DeleteAllStmt;

  /**
   * Reusable statement that empties ApiInputStateData. It is acquired and released by
   * clearApiStates.
   */
  private final SharedSQLiteStatement __db_query_DeleteAllStmt_1;

  /**
   * Reusable statement that empties BTInputStateData. It is acquired and released by
   * clearBtStates.
   */
  private final SharedSQLiteStatement __db_query_DeleteAllStmt_2;

  /**
   * Only builds the adapters and statement holders and supplies each one's SQL through
   * createQuery. No SQL runs against the database until one of the DAO methods is called.
   */
  public InputStateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObjInputStateData = new EntityInsertionAdapter<ObjInputStateData>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indexes used below: 21 named columns and 21
        // placeholders, with RecId at 1 and SourceBytes at 21. A column added here needs a
        // placeholder and a bind call at the matching index, or the insert fails or writes values
        // into the wrong columns. OR REPLACE means a row that conflicts on a unique or primary key
        // is deleted and replaced by the new one instead of the insert failing.
        return "INSERT OR REPLACE INTO `ObjInputStateData` (`RecId`,`IsLowFuel`,`IsChargerNotPluggedInButRequired`,`GpsTime`,`ObjId`,`ShipmentId`,`DoorsClosed`,`WindowsClosed`,`EngineOff`,`IgnitionOff`,`StarterLock`,`LocksOpen`,`AccessoryIgnition`,`HazardLights`,`DippedBeam`,`ParkingBrake`,`EngineHoodOpen`,`AutoGearboxStateP`,`KeyProtected`,`IsRemoteControlActive`,`SourceBytes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once for each entity being inserted. It fills every placeholder of the statement
      // from that entity's public fields, in the column order of createQuery.
      @Override
      public void bind(SupportSQLiteStatement stmt, ObjInputStateData value) {
        // RecId is bound as-is as a long into the first placeholder.
        stmt.bindLong(1, value.RecId);
        final int _tmp;
        // Booleans are stored as SQLite integers: true becomes 1 and false becomes 0. For example,
        // IsLowFuel = true binds 1 at index 2.
        _tmp = value.IsLowFuel ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.IsChargerNotPluggedInButRequired ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // GpsTime is stored as text produced by DateTimeConverter.formatDateTime. When the
        // converter yields null, the column gets SQL NULL instead of a string, because bindString
        // does not accept null.
        final String _tmp_2 = DateTimeConverter.formatDateTime(value.GpsTime);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        // ObjId and ShipmentId are int fields widened to long for bindLong. Reads in this class
        // take them back with getInt.
        stmt.bindLong(5, value.ObjId);
        stmt.bindLong(6, value.ShipmentId);
        // Indexes 7 to 20 are the fourteen status flags, each turned into 1 or 0 the same way, in
        // the exact order of the column list.
        final int _tmp_3;
        _tmp_3 = value.DoorsClosed ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.WindowsClosed ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.EngineOff ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.IgnitionOff ? 1 : 0;
        stmt.bindLong(10, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.StarterLock ? 1 : 0;
        stmt.bindLong(11, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.LocksOpen ? 1 : 0;
        stmt.bindLong(12, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.AccessoryIgnition ? 1 : 0;
        stmt.bindLong(13, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.HazardLights ? 1 : 0;
        stmt.bindLong(14, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.DippedBeam ? 1 : 0;
        stmt.bindLong(15, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.ParkingBrake ? 1 : 0;
        stmt.bindLong(16, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.EngineHoodOpen ? 1 : 0;
        stmt.bindLong(17, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.AutoGearboxStateP ? 1 : 0;
        stmt.bindLong(18, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.KeyProtected ? 1 : 0;
        stmt.bindLong(19, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.IsRemoteControlActive ? 1 : 0;
        stmt.bindLong(20, _tmp_16);
        // A null byte array is written as SQL NULL. Otherwise the array is stored as a blob at
        // index 21.
        if (value.SourceBytes == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindBlob(21, value.SourceBytes);
        }
      }
    };
    this.__insertionAdapterOfApiInputStateData = new EntityInsertionAdapter<ApiInputStateData>(__db) {
      @Override
      public String createQuery() {
        // Same 21 columns and placeholder order as the ObjInputStateData insert, aimed at the
        // ApiInputStateData table. The bind method below therefore mirrors the ObjInputStateData
        // one index for index.
        return "INSERT OR REPLACE INTO `ApiInputStateData` (`RecId`,`IsLowFuel`,`IsChargerNotPluggedInButRequired`,`GpsTime`,`ObjId`,`ShipmentId`,`DoorsClosed`,`WindowsClosed`,`EngineOff`,`IgnitionOff`,`StarterLock`,`LocksOpen`,`AccessoryIgnition`,`HazardLights`,`DippedBeam`,`ParkingBrake`,`EngineHoodOpen`,`AutoGearboxStateP`,`KeyProtected`,`IsRemoteControlActive`,`SourceBytes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 21 placeholders from an ApiInputStateData entity exactly as the
      // ObjInputStateData adapter does. If a column is added or moved, both adapters must be
      // changed together.
      @Override
      public void bind(SupportSQLiteStatement stmt, ApiInputStateData value) {
        stmt.bindLong(1, value.RecId);
        final int _tmp;
        _tmp = value.IsLowFuel ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.IsChargerNotPluggedInButRequired ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // Null from the converter becomes SQL NULL at index 4. Otherwise the formatted text is
        // bound there.
        final String _tmp_2 = DateTimeConverter.formatDateTime(value.GpsTime);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        stmt.bindLong(5, value.ObjId);
        stmt.bindLong(6, value.ShipmentId);
        final int _tmp_3;
        _tmp_3 = value.DoorsClosed ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.WindowsClosed ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.EngineOff ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.IgnitionOff ? 1 : 0;
        stmt.bindLong(10, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.StarterLock ? 1 : 0;
        stmt.bindLong(11, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.LocksOpen ? 1 : 0;
        stmt.bindLong(12, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.AccessoryIgnition ? 1 : 0;
        stmt.bindLong(13, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.HazardLights ? 1 : 0;
        stmt.bindLong(14, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.DippedBeam ? 1 : 0;
        stmt.bindLong(15, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.ParkingBrake ? 1 : 0;
        stmt.bindLong(16, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.EngineHoodOpen ? 1 : 0;
        stmt.bindLong(17, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.AutoGearboxStateP ? 1 : 0;
        stmt.bindLong(18, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.KeyProtected ? 1 : 0;
        stmt.bindLong(19, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.IsRemoteControlActive ? 1 : 0;
        stmt.bindLong(20, _tmp_16);
        // SourceBytes goes to index 21 as a blob, or as SQL NULL when the array is null.
        if (value.SourceBytes == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindBlob(21, value.SourceBytes);
        }
      }
    };
    this.__insertionAdapterOfBTInputStateData = new EntityInsertionAdapter<BTInputStateData>(__db) {
      @Override
      public String createQuery() {
        // This table has no RecId, IsLowFuel or IsChargerNotPluggedInButRequired columns, so
        // GpsTime comes first. Every later column therefore sits three indexes lower than in the
        // other two tables: DoorsClosed is 4 here but 7 there, and SourceBytes is 18 instead of
        // 21.
        return "INSERT OR REPLACE INTO `BTInputStateData` (`GpsTime`,`ObjId`,`ShipmentId`,`DoorsClosed`,`WindowsClosed`,`EngineOff`,`IgnitionOff`,`StarterLock`,`LocksOpen`,`AccessoryIgnition`,`HazardLights`,`DippedBeam`,`ParkingBrake`,`EngineHoodOpen`,`AutoGearboxStateP`,`KeyProtected`,`IsRemoteControlActive`,`SourceBytes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 18 placeholders of the BTInputStateData insert, starting with GpsTime at index
      // 1.
      @Override
      public void bind(SupportSQLiteStatement stmt, BTInputStateData value) {
        // GpsTime goes to index 1 as formatted text, or as SQL NULL when the converter returns
        // null.
        final String _tmp = DateTimeConverter.formatDateTime(value.GpsTime);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.ObjId);
        stmt.bindLong(3, value.ShipmentId);
        // The thirteen flags from DoorsClosed to IsRemoteControlActive take indexes 4 through 17
        // as 1 or 0.
        final int _tmp_1;
        _tmp_1 = value.DoorsClosed ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.WindowsClosed ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.EngineOff ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.IgnitionOff ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.StarterLock ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.LocksOpen ? 1 : 0;
        stmt.bindLong(9, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.AccessoryIgnition ? 1 : 0;
        stmt.bindLong(10, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.HazardLights ? 1 : 0;
        stmt.bindLong(11, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.DippedBeam ? 1 : 0;
        stmt.bindLong(12, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.ParkingBrake ? 1 : 0;
        stmt.bindLong(13, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.EngineHoodOpen ? 1 : 0;
        stmt.bindLong(14, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.AutoGearboxStateP ? 1 : 0;
        stmt.bindLong(15, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.KeyProtected ? 1 : 0;
        stmt.bindLong(16, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.IsRemoteControlActive ? 1 : 0;
        stmt.bindLong(17, _tmp_14);
        // SourceBytes is the last column here, at index 18.
        if (value.SourceBytes == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindBlob(18, value.SourceBytes);
        }
      }
    };
    this.__updateAdapterOfObjInputStateData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only RecId, IsLowFuel and IsChargerNotPluggedInButRequired, leaving GpsTime, the
        // flags and SourceBytes as they were. Every row with the given ObjId is updated. When no
        // row has that ObjId, nothing changes and no row is added. Placeholders are bound in the
        // order RecId, IsLowFuel, charger flag, ObjId.
        return "UPDATE ObjInputStateData set RecId = ?, IsLowFuel = ?, IsChargerNotPluggedInButRequired = ? WHERE ObjId = ?";
      }
    };
    this.__db_query_DeleteAllStmt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM ObjInputStateData";
        return _query;
      }
    };
    this.__db_query_DeleteAllStmt_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of ApiInputStateData. The other two tables are not touched.
        final String _query = "DELETE FROM ApiInputStateData";
        return _query;
      }
    };
    this.__db_query_DeleteAllStmt_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of BTInputStateData. The other two tables are not touched.
        final String _query = "DELETE FROM BTInputStateData";
        return _query;
      }
    };
  }

  @Override
  public void replaceObjStates(List<? extends ObjInputStateData> states) {
    // Room's check that this blocking call is not made inside a suspending transaction. It runs
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    // Wrapping the whole list in one transaction makes the inserts all-or-nothing. Each element is
    // written with INSERT OR REPLACE, so existing rows that are not in the list stay in the table.
    __db.beginTransaction();
    try {
      __insertionAdapterOfObjInputStateData.insert(states);
      // Marks the work as good to commit. If insert throws, this line is skipped and
      // endTransaction in the finally block rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, so the transaction is closed on success and failure alike. Omitting it would
      // leave the database locked in an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * All of delete runs inside one transaction, so its steps either all commit or all roll back
   * together.
   */
  @Override
  public void delete() {
    // Transactions that the interface body opens through this same database nest inside this one.
    // Nothing is committed until this outer endTransaction runs after setTransactionSuccessful.
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside one transaction.
      InputStateDao.DefaultImpls.delete(InputStateDaoImpl.this);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteObjByIds(List<Integer> ids) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The filter is NOT IN, so rows whose ShipmentId appears in ids are kept and all other rows
    // are deleted. For example, ids [4, 9] removes rows with ShipmentId 1 or 7 but keeps those
    // with 4 or 9.
    _stringBuilder.append("DELETE FROM ObjInputStateData WHERE ShipmentId not in (");
    // The size of the list decides how many placeholders are written, so the SQL text differs with
    // each list length.
    final int _inputSize = ids.size();
    // Writes comma-separated question marks. Three ids give "(?,?,?)" once the closing bracket is
    // added.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on every call, because a reusable statement cannot change its
    // placeholder count.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds ids in list order starting at index 1. For example, [5, null, 7] binds 5 at 1, NULL at
    // 2 and 7 at 3. Under SQL's three-valued logic, a NULL in a NOT IN list makes the test NULL
    // for every non-matching row, so no row is deleted then.
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in its own transaction, so the rows are removed together or not at all.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertApiState(int objId, long recId, boolean isLowFuel,
      boolean isChargerNotPluggedInButRequired) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled UPDATE. It must be handed back with release, which the finally
    // block does.
    final SupportSQLiteStatement _stmt = __updateAdapterOfObjInputStateData.acquire();
    int _argIndex = 1;
    // Binds the values in placeholder order: recId at 1, isLowFuel as 1 or 0 at 2, the charger
    // flag as 1 or 0 at 3, and objId at 4 for the WHERE clause.
    _stmt.bindLong(_argIndex, recId);
    _argIndex = 2;
    final int _tmp = isLowFuel ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = isChargerNotPluggedInButRequired ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, objId);
    // The update is committed only if executeUpdateDelete returns without throwing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside the finally block, so the shared statement
      // is returned even when the update throws.
      __updateAdapterOfObjInputStateData.release(_stmt);
    }
  }

  @Override
  public ObjInputStateData get(final int objId) {
    final String _sql = "SELECT * FROM ObjInputStateData WHERE ObjId = ?";
    // Borrows a pooled query object sized for one argument. It is given back by release in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, objId);
    __db.assertNotSuspendingTransaction();
    // Runs the SELECT directly on the calling thread with no cancellation signal. Any exception
    // from it propagates to the caller.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading any row. A column missing from
      // the result throws here instead of yielding wrong values later.
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
      final int _cursorIndexOfIsLowFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLowFuel");
      final int _cursorIndexOfIsChargerNotPluggedInButRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChargerNotPluggedInButRequired");
      final int _cursorIndexOfGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsTime");
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
      final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
      final int _cursorIndexOfDoorsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "DoorsClosed");
      final int _cursorIndexOfWindowsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "WindowsClosed");
      final int _cursorIndexOfEngineOff = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineOff");
      final int _cursorIndexOfIgnitionOff = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnitionOff");
      final int _cursorIndexOfStarterLock = CursorUtil.getColumnIndexOrThrow(_cursor, "StarterLock");
      final int _cursorIndexOfLocksOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "LocksOpen");
      final int _cursorIndexOfAccessoryIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessoryIgnition");
      final int _cursorIndexOfHazardLights = CursorUtil.getColumnIndexOrThrow(_cursor, "HazardLights");
      final int _cursorIndexOfDippedBeam = CursorUtil.getColumnIndexOrThrow(_cursor, "DippedBeam");
      final int _cursorIndexOfParkingBrake = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingBrake");
      final int _cursorIndexOfEngineHoodOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineHoodOpen");
      final int _cursorIndexOfAutoGearboxStateP = CursorUtil.getColumnIndexOrThrow(_cursor, "AutoGearboxStateP");
      final int _cursorIndexOfKeyProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyProtected");
      final int _cursorIndexOfIsRemoteControlActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemoteControlActive");
      final int _cursorIndexOfSourceBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceBytes");
      final ObjInputStateData _result;
      // moveToFirst is false on an empty result, which leads to the null return below. Any later
      // rows are never read.
      if(_cursor.moveToFirst()) {
        _result = new ObjInputStateData();
        final long _tmpRecId;
        _tmpRecId = _cursor.getLong(_cursorIndexOfRecId);
        _result.RecId = _tmpRecId;
        final boolean _tmpIsLowFuel;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLowFuel);
        // Any nonzero stored value reads as true, so a stored 2 also gives true, and only 0 gives
        // false.
        _tmpIsLowFuel = _tmp != 0;
        _result.IsLowFuel = _tmpIsLowFuel;
        final boolean _tmpIsChargerNotPluggedInButRequired;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsChargerNotPluggedInButRequired);
        _tmpIsChargerNotPluggedInButRequired = _tmp_1 != 0;
        _result.IsChargerNotPluggedInButRequired = _tmpIsChargerNotPluggedInButRequired;
        final String _tmp_2;
        // A NULL GpsTime column passes null to DateTimeConverter.parseDateTime instead of calling
        // getString.
        if (_cursor.isNull(_cursorIndexOfGpsTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfGpsTime);
        }
        _result.GpsTime = DateTimeConverter.parseDateTime(_tmp_2);
        final int _tmpObjId;
        // ObjId and ShipmentId are read back as ints even though they were bound as longs. A
        // stored value outside the int range would not survive this read.
        _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
        _result.ObjId = _tmpObjId;
        final int _tmpShipmentId;
        _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
        _result.ShipmentId = _tmpShipmentId;
        final boolean _tmpDoorsClosed;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsClosed);
        _tmpDoorsClosed = _tmp_3 != 0;
        _result.DoorsClosed = _tmpDoorsClosed;
        final boolean _tmpWindowsClosed;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfWindowsClosed);
        _tmpWindowsClosed = _tmp_4 != 0;
        _result.WindowsClosed = _tmpWindowsClosed;
        final boolean _tmpEngineOff;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEngineOff);
        _tmpEngineOff = _tmp_5 != 0;
        _result.EngineOff = _tmpEngineOff;
        final boolean _tmpIgnitionOff;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIgnitionOff);
        _tmpIgnitionOff = _tmp_6 != 0;
        _result.IgnitionOff = _tmpIgnitionOff;
        final boolean _tmpStarterLock;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfStarterLock);
        _tmpStarterLock = _tmp_7 != 0;
        _result.StarterLock = _tmpStarterLock;
        final boolean _tmpLocksOpen;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfLocksOpen);
        _tmpLocksOpen = _tmp_8 != 0;
        _result.LocksOpen = _tmpLocksOpen;
        final boolean _tmpAccessoryIgnition;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfAccessoryIgnition);
        _tmpAccessoryIgnition = _tmp_9 != 0;
        _result.AccessoryIgnition = _tmpAccessoryIgnition;
        final boolean _tmpHazardLights;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfHazardLights);
        _tmpHazardLights = _tmp_10 != 0;
        _result.HazardLights = _tmpHazardLights;
        final boolean _tmpDippedBeam;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfDippedBeam);
        _tmpDippedBeam = _tmp_11 != 0;
        _result.DippedBeam = _tmpDippedBeam;
        final boolean _tmpParkingBrake;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfParkingBrake);
        _tmpParkingBrake = _tmp_12 != 0;
        _result.ParkingBrake = _tmpParkingBrake;
        final boolean _tmpEngineHoodOpen;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfEngineHoodOpen);
        _tmpEngineHoodOpen = _tmp_13 != 0;
        _result.EngineHoodOpen = _tmpEngineHoodOpen;
        final boolean _tmpAutoGearboxStateP;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfAutoGearboxStateP);
        _tmpAutoGearboxStateP = _tmp_14 != 0;
        _result.AutoGearboxStateP = _tmpAutoGearboxStateP;
        final boolean _tmpKeyProtected;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfKeyProtected);
        _tmpKeyProtected = _tmp_15 != 0;
        _result.KeyProtected = _tmpKeyProtected;
        final boolean _tmpIsRemoteControlActive;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsRemoteControlActive);
        _tmpIsRemoteControlActive = _tmp_16 != 0;
        _result.IsRemoteControlActive = _tmpIsRemoteControlActive;
        // A NULL blob column gives a null array. Otherwise the stored bytes are read back whole.
        if (_cursor.isNull(_cursorIndexOfSourceBytes)) {
          _result.SourceBytes = null;
        } else {
          _result.SourceBytes = _cursor.getBlob(_cursorIndexOfSourceBytes);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the read returns a row, returns
      // null or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ObjInputStateData>> loadObjStates() {
    final String _sql = "SELECT * FROM ObjInputStateData";
    // The query is acquired once here and reused by every re-run of call. It is released only in
    // finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs call whenever ObjInputStateData is reported changed. false means the query is
    // not wrapped in a transaction. Writes through the other two tables do not trigger a reload.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ObjInputStateData"}, false, new Callable<List<ObjInputStateData>>() {
      @Override
      public List<ObjInputStateData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
          final int _cursorIndexOfIsLowFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLowFuel");
          final int _cursorIndexOfIsChargerNotPluggedInButRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChargerNotPluggedInButRequired");
          final int _cursorIndexOfGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsTime");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfDoorsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "DoorsClosed");
          final int _cursorIndexOfWindowsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "WindowsClosed");
          final int _cursorIndexOfEngineOff = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineOff");
          final int _cursorIndexOfIgnitionOff = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnitionOff");
          final int _cursorIndexOfStarterLock = CursorUtil.getColumnIndexOrThrow(_cursor, "StarterLock");
          final int _cursorIndexOfLocksOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "LocksOpen");
          final int _cursorIndexOfAccessoryIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessoryIgnition");
          final int _cursorIndexOfHazardLights = CursorUtil.getColumnIndexOrThrow(_cursor, "HazardLights");
          final int _cursorIndexOfDippedBeam = CursorUtil.getColumnIndexOrThrow(_cursor, "DippedBeam");
          final int _cursorIndexOfParkingBrake = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingBrake");
          final int _cursorIndexOfEngineHoodOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineHoodOpen");
          final int _cursorIndexOfAutoGearboxStateP = CursorUtil.getColumnIndexOrThrow(_cursor, "AutoGearboxStateP");
          final int _cursorIndexOfKeyProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyProtected");
          final int _cursorIndexOfIsRemoteControlActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemoteControlActive");
          final int _cursorIndexOfSourceBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceBytes");
          // Presizes the list with the row count, so a table of 50 rows fills a list of 50 without
          // regrowing.
          final List<ObjInputStateData> _result = new ArrayList<ObjInputStateData>(_cursor.getCount());
          // moveToNext starts before the first row, so an empty table simply returns an empty
          // list.
          while(_cursor.moveToNext()) {
            final ObjInputStateData _item;
            _item = new ObjInputStateData();
            final long _tmpRecId;
            _tmpRecId = _cursor.getLong(_cursorIndexOfRecId);
            _item.RecId = _tmpRecId;
            final boolean _tmpIsLowFuel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLowFuel);
            _tmpIsLowFuel = _tmp != 0;
            _item.IsLowFuel = _tmpIsLowFuel;
            final boolean _tmpIsChargerNotPluggedInButRequired;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsChargerNotPluggedInButRequired);
            _tmpIsChargerNotPluggedInButRequired = _tmp_1 != 0;
            _item.IsChargerNotPluggedInButRequired = _tmpIsChargerNotPluggedInButRequired;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfGpsTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfGpsTime);
            }
            _item.GpsTime = DateTimeConverter.parseDateTime(_tmp_2);
            final int _tmpObjId;
            _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.ObjId = _tmpObjId;
            final int _tmpShipmentId;
            _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.ShipmentId = _tmpShipmentId;
            final boolean _tmpDoorsClosed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsClosed);
            _tmpDoorsClosed = _tmp_3 != 0;
            _item.DoorsClosed = _tmpDoorsClosed;
            final boolean _tmpWindowsClosed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfWindowsClosed);
            _tmpWindowsClosed = _tmp_4 != 0;
            _item.WindowsClosed = _tmpWindowsClosed;
            final boolean _tmpEngineOff;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEngineOff);
            _tmpEngineOff = _tmp_5 != 0;
            _item.EngineOff = _tmpEngineOff;
            final boolean _tmpIgnitionOff;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIgnitionOff);
            _tmpIgnitionOff = _tmp_6 != 0;
            _item.IgnitionOff = _tmpIgnitionOff;
            final boolean _tmpStarterLock;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfStarterLock);
            _tmpStarterLock = _tmp_7 != 0;
            _item.StarterLock = _tmpStarterLock;
            final boolean _tmpLocksOpen;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfLocksOpen);
            _tmpLocksOpen = _tmp_8 != 0;
            _item.LocksOpen = _tmpLocksOpen;
            final boolean _tmpAccessoryIgnition;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfAccessoryIgnition);
            _tmpAccessoryIgnition = _tmp_9 != 0;
            _item.AccessoryIgnition = _tmpAccessoryIgnition;
            final boolean _tmpHazardLights;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHazardLights);
            _tmpHazardLights = _tmp_10 != 0;
            _item.HazardLights = _tmpHazardLights;
            final boolean _tmpDippedBeam;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDippedBeam);
            _tmpDippedBeam = _tmp_11 != 0;
            _item.DippedBeam = _tmpDippedBeam;
            final boolean _tmpParkingBrake;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfParkingBrake);
            _tmpParkingBrake = _tmp_12 != 0;
            _item.ParkingBrake = _tmpParkingBrake;
            final boolean _tmpEngineHoodOpen;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfEngineHoodOpen);
            _tmpEngineHoodOpen = _tmp_13 != 0;
            _item.EngineHoodOpen = _tmpEngineHoodOpen;
            final boolean _tmpAutoGearboxStateP;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfAutoGearboxStateP);
            _tmpAutoGearboxStateP = _tmp_14 != 0;
            _item.AutoGearboxStateP = _tmpAutoGearboxStateP;
            final boolean _tmpKeyProtected;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfKeyProtected);
            _tmpKeyProtected = _tmp_15 != 0;
            _item.KeyProtected = _tmpKeyProtected;
            final boolean _tmpIsRemoteControlActive;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsRemoteControlActive);
            _tmpIsRemoteControlActive = _tmp_16 != 0;
            _item.IsRemoteControlActive = _tmpIsRemoteControlActive;
            if (_cursor.isNull(_cursorIndexOfSourceBytes)) {
              _item.SourceBytes = null;
            } else {
              _item.SourceBytes = _cursor.getBlob(_cursorIndexOfSourceBytes);
            }
            // Each row becomes a new ObjInputStateData. The list keeps the order the cursor
            // returned the rows in.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the query object stays in use for later
          // re-runs.
          _cursor.close();
        }
      }

      // Hands the pooled query back once the callable is garbage-collected, since no point after
      // the last re-run is known in advance.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void clearObjStates() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared DELETE statement. It must be released after use so later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __db_query_DeleteAllStmt.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction inside the finally block, so the statement is returned even
      // if the delete fails.
      __db_query_DeleteAllStmt.release(_stmt);
    }
  }

  /**
   * insertApiStates runs inside one transaction, so a failure part way through leaves
   * ApiInputStateData as it was before the call.
   */
  @Override
  public void replaceApiStates(List<? extends ApiInputStateData> states) {
    __db.beginTransaction();
    try {
      // Passes this DAO, so the interface body works against this same instance and therefore the
      // same database and transaction.
      InputStateDao.DefaultImpls.insertApiStates(InputStateDaoImpl.this, states);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApiByIds(List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ApiInputStateData WHERE ShipmentId not in (");
    final int _inputSize = ids.size();
    // One placeholder per id. Two ids give "(?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on every call, because the placeholder count follows the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Null ids are bound as SQL NULL. Under NOT IN that leaves every non-matching row in place, so
    // nothing is deleted.
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete commits as one unit or is rolled back on an exception.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * deleteByShipmentId runs inside one transaction, so everything it does commits or rolls back as a
   * unit.
   */
  @Override
  public void deleteByShipmentId(List<Integer> ids) {
    __db.beginTransaction();
    try {
      // Passes this DAO, so the interface body's own calls share this instance and this open
      // transaction.
      InputStateDao.DefaultImpls.deleteByShipmentId(InputStateDaoImpl.this, ids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearApiStates() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db_query_DeleteAllStmt_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement whether or not the delete succeeded.
      __db_query_DeleteAllStmt_1.release(_stmt);
    }
  }

  @Override
  public void insertApiStates(List<? extends ApiInputStateData> states) {
    __db.assertNotSuspendingTransaction();
    // The list is inserted in one transaction, so a failure on any element rolls back the earlier
    // ones too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiInputStateData.insert(states);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ApiInputStateData>> loadApiStates() {
    final String _sql = "SELECT * FROM ApiInputStateData";
    // Acquired once and reused for every reload. It is released only when the callable is
    // finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only ApiInputStateData is observed, so changes to the other two tables do not refresh this
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ApiInputStateData"}, false, new Callable<List<ApiInputStateData>>() {
      @Override
      public List<ApiInputStateData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
          final int _cursorIndexOfIsLowFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLowFuel");
          final int _cursorIndexOfIsChargerNotPluggedInButRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChargerNotPluggedInButRequired");
          final int _cursorIndexOfGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsTime");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfDoorsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "DoorsClosed");
          final int _cursorIndexOfWindowsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "WindowsClosed");
          final int _cursorIndexOfEngineOff = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineOff");
          final int _cursorIndexOfIgnitionOff = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnitionOff");
          final int _cursorIndexOfStarterLock = CursorUtil.getColumnIndexOrThrow(_cursor, "StarterLock");
          final int _cursorIndexOfLocksOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "LocksOpen");
          final int _cursorIndexOfAccessoryIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessoryIgnition");
          final int _cursorIndexOfHazardLights = CursorUtil.getColumnIndexOrThrow(_cursor, "HazardLights");
          final int _cursorIndexOfDippedBeam = CursorUtil.getColumnIndexOrThrow(_cursor, "DippedBeam");
          final int _cursorIndexOfParkingBrake = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingBrake");
          final int _cursorIndexOfEngineHoodOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineHoodOpen");
          final int _cursorIndexOfAutoGearboxStateP = CursorUtil.getColumnIndexOrThrow(_cursor, "AutoGearboxStateP");
          final int _cursorIndexOfKeyProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyProtected");
          final int _cursorIndexOfIsRemoteControlActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemoteControlActive");
          final int _cursorIndexOfSourceBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceBytes");
          // Presized with the cursor's row count. An empty table yields an empty list, never null.
          final List<ApiInputStateData> _result = new ArrayList<ApiInputStateData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ApiInputStateData _item;
            _item = new ApiInputStateData();
            final long _tmpRecId;
            _tmpRecId = _cursor.getLong(_cursorIndexOfRecId);
            _item.RecId = _tmpRecId;
            final boolean _tmpIsLowFuel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLowFuel);
            _tmpIsLowFuel = _tmp != 0;
            _item.IsLowFuel = _tmpIsLowFuel;
            final boolean _tmpIsChargerNotPluggedInButRequired;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsChargerNotPluggedInButRequired);
            _tmpIsChargerNotPluggedInButRequired = _tmp_1 != 0;
            _item.IsChargerNotPluggedInButRequired = _tmpIsChargerNotPluggedInButRequired;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfGpsTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfGpsTime);
            }
            // A NULL column reaches parseDateTime as null, and whatever it returns is stored in
            // GpsTime.
            _item.GpsTime = DateTimeConverter.parseDateTime(_tmp_2);
            final int _tmpObjId;
            _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.ObjId = _tmpObjId;
            final int _tmpShipmentId;
            _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.ShipmentId = _tmpShipmentId;
            final boolean _tmpDoorsClosed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDoorsClosed);
            _tmpDoorsClosed = _tmp_3 != 0;
            _item.DoorsClosed = _tmpDoorsClosed;
            final boolean _tmpWindowsClosed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfWindowsClosed);
            _tmpWindowsClosed = _tmp_4 != 0;
            _item.WindowsClosed = _tmpWindowsClosed;
            final boolean _tmpEngineOff;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEngineOff);
            _tmpEngineOff = _tmp_5 != 0;
            _item.EngineOff = _tmpEngineOff;
            final boolean _tmpIgnitionOff;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIgnitionOff);
            _tmpIgnitionOff = _tmp_6 != 0;
            _item.IgnitionOff = _tmpIgnitionOff;
            final boolean _tmpStarterLock;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfStarterLock);
            _tmpStarterLock = _tmp_7 != 0;
            _item.StarterLock = _tmpStarterLock;
            final boolean _tmpLocksOpen;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfLocksOpen);
            _tmpLocksOpen = _tmp_8 != 0;
            _item.LocksOpen = _tmpLocksOpen;
            final boolean _tmpAccessoryIgnition;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfAccessoryIgnition);
            _tmpAccessoryIgnition = _tmp_9 != 0;
            _item.AccessoryIgnition = _tmpAccessoryIgnition;
            final boolean _tmpHazardLights;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfHazardLights);
            _tmpHazardLights = _tmp_10 != 0;
            _item.HazardLights = _tmpHazardLights;
            final boolean _tmpDippedBeam;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfDippedBeam);
            _tmpDippedBeam = _tmp_11 != 0;
            _item.DippedBeam = _tmpDippedBeam;
            final boolean _tmpParkingBrake;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfParkingBrake);
            _tmpParkingBrake = _tmp_12 != 0;
            _item.ParkingBrake = _tmpParkingBrake;
            final boolean _tmpEngineHoodOpen;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfEngineHoodOpen);
            _tmpEngineHoodOpen = _tmp_13 != 0;
            _item.EngineHoodOpen = _tmpEngineHoodOpen;
            final boolean _tmpAutoGearboxStateP;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfAutoGearboxStateP);
            _tmpAutoGearboxStateP = _tmp_14 != 0;
            _item.AutoGearboxStateP = _tmpAutoGearboxStateP;
            final boolean _tmpKeyProtected;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfKeyProtected);
            _tmpKeyProtected = _tmp_15 != 0;
            _item.KeyProtected = _tmpKeyProtected;
            final boolean _tmpIsRemoteControlActive;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsRemoteControlActive);
            _tmpIsRemoteControlActive = _tmp_16 != 0;
            _item.IsRemoteControlActive = _tmpIsRemoteControlActive;
            // NULL maps to a null SourceBytes. Otherwise the blob is read in full.
            if (_cursor.isNull(_cursorIndexOfSourceBytes)) {
              _item.SourceBytes = null;
            } else {
              _item.SourceBytes = _cursor.getBlob(_cursorIndexOfSourceBytes);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes only the cursor. The query object must stay alive for the next reload.
          _cursor.close();
        }
      }

      // Releases the reused query once the callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void clearBtStates() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db_query_DeleteAllStmt_2.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement goes back whether or not the delete succeeded, because the release
      // sits in the finally block.
      __db_query_DeleteAllStmt_2.release(_stmt);
    }
  }

  @Override
  public void insertBtState(BTInputStateData btState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflicting row is replaced rather than causing a failure. This follows from the OR
      // REPLACE clause in the adapter's SQL.
      __insertionAdapterOfBTInputStateData.insert(btState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * insertBtStates runs inside one transaction, so all of the merge is kept or none of it is.
   */
  @Override
  public void insertBtStates(List<? extends BTInputStateData> btStates) {
    __db.beginTransaction();
    try {
      // Passes this DAO, so the interface body's own calls reuse this database and join this
      // transaction.
      InputStateDao.DefaultImpls.insertBtStates(InputStateDaoImpl.this, btStates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBtByIds(List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM BTInputStateData WHERE ShipmentId not in (");
    final int _inputSize = ids.size();
    // One placeholder per id. Four ids give "(?,?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds in list order from index 1. A null entry becomes SQL NULL, which under NOT IN keeps
    // every non-matching row, so nothing is deleted.
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete commits as one unit only if it returns without an exception.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BTInputStateData>> loadBtStates() {
    final String _sql = "SELECT * FROM BTInputStateData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"BTInputStateData"}, false, new Callable<List<BTInputStateData>>() {
      @Override
      public List<BTInputStateData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // There are no RecId or charge-flag columns to look up here. The lookups start with
          // GpsTime, matching the table's 18-column layout.
          final int _cursorIndexOfGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsTime");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfDoorsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "DoorsClosed");
          final int _cursorIndexOfWindowsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "WindowsClosed");
          final int _cursorIndexOfEngineOff = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineOff");
          final int _cursorIndexOfIgnitionOff = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnitionOff");
          final int _cursorIndexOfStarterLock = CursorUtil.getColumnIndexOrThrow(_cursor, "StarterLock");
          final int _cursorIndexOfLocksOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "LocksOpen");
          final int _cursorIndexOfAccessoryIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessoryIgnition");
          final int _cursorIndexOfHazardLights = CursorUtil.getColumnIndexOrThrow(_cursor, "HazardLights");
          final int _cursorIndexOfDippedBeam = CursorUtil.getColumnIndexOrThrow(_cursor, "DippedBeam");
          final int _cursorIndexOfParkingBrake = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingBrake");
          final int _cursorIndexOfEngineHoodOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineHoodOpen");
          final int _cursorIndexOfAutoGearboxStateP = CursorUtil.getColumnIndexOrThrow(_cursor, "AutoGearboxStateP");
          final int _cursorIndexOfKeyProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyProtected");
          final int _cursorIndexOfIsRemoteControlActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemoteControlActive");
          final int _cursorIndexOfSourceBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceBytes");
          // Presized with the cursor's row count, so an empty table gives an empty list.
          final List<BTInputStateData> _result = new ArrayList<BTInputStateData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BTInputStateData _item;
            _item = new BTInputStateData();
            // A NULL GpsTime reaches parseDateTime as null instead of calling getString.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfGpsTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfGpsTime);
            }
            _item.GpsTime = DateTimeConverter.parseDateTime(_tmp);
            final int _tmpObjId;
            _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.ObjId = _tmpObjId;
            final int _tmpShipmentId;
            _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.ShipmentId = _tmpShipmentId;
            final boolean _tmpDoorsClosed;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDoorsClosed);
            _tmpDoorsClosed = _tmp_1 != 0;
            _item.DoorsClosed = _tmpDoorsClosed;
            final boolean _tmpWindowsClosed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWindowsClosed);
            _tmpWindowsClosed = _tmp_2 != 0;
            _item.WindowsClosed = _tmpWindowsClosed;
            final boolean _tmpEngineOff;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEngineOff);
            _tmpEngineOff = _tmp_3 != 0;
            _item.EngineOff = _tmpEngineOff;
            final boolean _tmpIgnitionOff;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIgnitionOff);
            _tmpIgnitionOff = _tmp_4 != 0;
            _item.IgnitionOff = _tmpIgnitionOff;
            final boolean _tmpStarterLock;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfStarterLock);
            _tmpStarterLock = _tmp_5 != 0;
            _item.StarterLock = _tmpStarterLock;
            final boolean _tmpLocksOpen;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLocksOpen);
            _tmpLocksOpen = _tmp_6 != 0;
            _item.LocksOpen = _tmpLocksOpen;
            final boolean _tmpAccessoryIgnition;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAccessoryIgnition);
            _tmpAccessoryIgnition = _tmp_7 != 0;
            _item.AccessoryIgnition = _tmpAccessoryIgnition;
            final boolean _tmpHazardLights;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfHazardLights);
            _tmpHazardLights = _tmp_8 != 0;
            _item.HazardLights = _tmpHazardLights;
            final boolean _tmpDippedBeam;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfDippedBeam);
            _tmpDippedBeam = _tmp_9 != 0;
            _item.DippedBeam = _tmpDippedBeam;
            final boolean _tmpParkingBrake;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfParkingBrake);
            _tmpParkingBrake = _tmp_10 != 0;
            _item.ParkingBrake = _tmpParkingBrake;
            final boolean _tmpEngineHoodOpen;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfEngineHoodOpen);
            _tmpEngineHoodOpen = _tmp_11 != 0;
            _item.EngineHoodOpen = _tmpEngineHoodOpen;
            final boolean _tmpAutoGearboxStateP;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfAutoGearboxStateP);
            _tmpAutoGearboxStateP = _tmp_12 != 0;
            _item.AutoGearboxStateP = _tmpAutoGearboxStateP;
            final boolean _tmpKeyProtected;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfKeyProtected);
            _tmpKeyProtected = _tmp_13 != 0;
            _item.KeyProtected = _tmpKeyProtected;
            final boolean _tmpIsRemoteControlActive;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsRemoteControlActive);
            _tmpIsRemoteControlActive = _tmp_14 != 0;
            _item.IsRemoteControlActive = _tmpIsRemoteControlActive;
            if (_cursor.isNull(_cursorIndexOfSourceBytes)) {
              _item.SourceBytes = null;
            } else {
              _item.SourceBytes = _cursor.getBlob(_cursorIndexOfSourceBytes);
            }
            // Each row becomes a new BTInputStateData, added in cursor order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the reused query once this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because DateTimeConverter is called through static methods above, so
   * Room needs no converter instances for this DAO.
   */
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
