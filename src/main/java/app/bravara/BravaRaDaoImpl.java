/*
 * Stores BravaRaData rows in a Room-managed SQLite table and reads them back. Writes bind each
 * object field to a column by position, and reads map columns back by name. Writes go through one
 * shared INSERT OR REPLACE adapter (insertAll, upsertClientRecs) or through DELETE statements
 * (delete, deleteByIds), each in its own transaction. Reads return either a blocking result (get,
 * loadObjIds, count) or LiveData that re-runs its query when the table changes (load). The two
 * date fields and three structured fields are stored as strings through converter classes, and
 * booleans are stored as 0 or 1. The blocking methods defined here first check that they are not
 * called inside a suspending Room transaction; upsertClientRecs is the suspending write path.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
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

import app.converters.ActiveInputsConverter;
import app.converters.AtRecConverter;
import app.converters.SensorInputListConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.time.DateTimeConverter;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;

/**
 * Generated Room DAO for the BravaRaData table. Every write method runs inside a transaction, so
 * observers of load() see a whole batch at once and never half of one.
 */
public final class BravaRaDaoImpl implements BravaRaDao {
  /**
   * Every statement, cursor query, transaction and invalidation observer in this class goes
   * through this one database instance.
   */
  private final RoomDatabase database;

  /**
   * Built once and reused by both insertAll and upsertClientRecs, so any change to the insert SQL
   * or the binding affects both write paths.
   */
  private final EntityInsertionAdapter<BravaRaData> insertAdapter;

  /**
   * One DELETE statement, compiled lazily by Room and shared between calls. Each use must pair
   * acquire() with release().
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Only builds the two statement holders. No SQL runs here, so the table need not exist yet when
   * the DAO is constructed.
   */
  public BravaRaDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<BravaRaData>(__db) {
      @Override
      public String createQuery() {
        // Lists 60 columns and 60 placeholders, and bind() fills them by number. If a column is
        // added or reordered, this list, every index in bind(), and both readers must change
        // together. A row that conflicts on a unique or primary key is replaced instead of making
        // the insert fail.
        return "INSERT OR REPLACE INTO `BravaRaData` (`RoadType`,`RoadTypeName`,`RecId`,`ChangeId`,`ObjId`,`RecTime`,`LastValidGpsTime`,`Lat`,`Lon`,`Dir`,`Speed`,`MaxSpeed`,`GpsSatNum`,`GpsStatus`,`IsConnected`,`ActiveInputs`,`Location`,`City`,`Street`,`ZipCode`,`DriverName`,`DriverId`,`GsmSignalLevel`,`BatteryLevel`,`SensorDataInputList`,`CalcDist`,`IsAlarm`,`GroupName`,`RoadSpeedLimit`,`Speeding`,`GpsAccuracy`,`SensorFuel`,`SensorRota`,`CalcOdometer`,`SensorAcc`,`InternalTemp`,`SensorTemp1`,`SensorTemp2`,`SensorTemp3`,`SensorTemp4`,`CalcDeleted`,`CalcRecState`,`GoogleRoadSpeedLimit`,`XForceMaxInG`,`XForceMinInG`,`YForceMaxInG`,`YForceMinInG`,`ZForceMaxInG`,`ZForceMinInG`,`ShipmentId`,`ShipmentItemId`,`LastShipmentItemChangedRecId`,`LastChangeInCurrentShipmentItemRecId`,`LastCurrentShipmentItemStatus`,`LastRecChangedCounter`,`IsVirtual`,`IsSelected`,`IsAvailable`,`Range`,`ATRec`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BravaRaData value) {
        // Primitive fields are bound directly and cannot be NULL. Only reference-typed fields and
        // converter outputs take the bindNull branch.
        stmt.bindLong(1, value.RoadType);
        if (value.RoadTypeName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.RoadTypeName);
        }
        stmt.bindLong(3, value.RecId);
        stmt.bindLong(4, value.ChangeId);
        stmt.bindLong(5, value.ObjId);
        // The timestamp is written as the string the converter produces. If it returns null, the
        // column stores SQL NULL, and on read that null is passed back to parseDateTime.
        final String _tmp = DateTimeConverter.formatDateTime(value.RecTime);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1 = DateTimeConverter.formatDateTime(value.LastValidGpsTime);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        stmt.bindLong(8, value.Lat);
        stmt.bindLong(9, value.Lon);
        stmt.bindLong(10, value.Dir);
        stmt.bindLong(11, value.Speed);
        stmt.bindLong(12, value.MaxSpeed);
        stmt.bindLong(13, value.GpsSatNum);
        stmt.bindLong(14, value.GpsStatus);
        // Booleans become 1 or 0. The readers treat any nonzero value as true, so a row written by
        // other code with 2 would still read back as true.
        final int _tmp_2 = value.IsConnected ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // The structured value is flattened to one string column. The read side undoes it with
        // ActiveInputsConverter.deserialize, so the two converter methods must stay inverse to
        // each other.
        final String _tmp_3 = ActiveInputsConverter.serialize(value.ActiveInputs);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        if (value.Location == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Location);
        }
        if (value.City == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.City);
        }
        if (value.Street == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.Street);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ZipCode);
        }
        if (value.DriverName == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.DriverName);
        }
        stmt.bindLong(22, value.DriverId);
        if (value.GsmSignalLevel == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.GsmSignalLevel);
        }
        if (value.BatteryLevel == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.BatteryLevel);
        }
        // The sensor list uses the same pattern: it is serialized to a single string, or NULL when
        // the converter returns null.
        final String _tmp_4 = SensorInputListConverter.serialize(value.SensorDataInputList);
        if (_tmp_4 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_4);
        }
        // Fractional values are bound as double. Several of them are read back with getFloat, so
        // precision beyond float is lost on a round trip.
        stmt.bindDouble(26, value.CalcDist);
        final int _tmp_5 = value.IsAlarm ? 1 : 0;
        stmt.bindLong(27, _tmp_5);
        if (value.GroupName == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.GroupName);
        }
        // RoadSpeedLimit is bound as a long but read back with getShort, so only values that fit
        // in 16 bits survive a round trip unchanged.
        stmt.bindLong(29, value.RoadSpeedLimit);
        stmt.bindLong(30, value.Speeding);
        stmt.bindLong(31, value.GpsAccuracy);
        stmt.bindDouble(32, value.SensorFuel);
        stmt.bindLong(33, value.SensorRota);
        stmt.bindDouble(34, value.CalcOdometer);
        stmt.bindDouble(35, value.SensorAcc);
        stmt.bindDouble(36, value.InternalTemp);
        stmt.bindDouble(37, value.SensorTemp1);
        stmt.bindDouble(38, value.SensorTemp2);
        stmt.bindDouble(39, value.SensorTemp3);
        stmt.bindDouble(40, value.SensorTemp4);
        // CalcDeleted and CalcRecState are stored as plain integers. CalcRecState is narrowed to a
        // byte on read.
        stmt.bindLong(41, value.CalcDeleted);
        stmt.bindLong(42, value.CalcRecState);
        stmt.bindLong(43, value.GoogleRoadSpeedLimit);
        stmt.bindDouble(44, value.XForceMaxInG);
        stmt.bindDouble(45, value.XForceMinInG);
        stmt.bindDouble(46, value.YForceMaxInG);
        stmt.bindDouble(47, value.YForceMinInG);
        stmt.bindDouble(48, value.ZForceMaxInG);
        stmt.bindDouble(49, value.ZForceMinInG);
        stmt.bindLong(50, value.ShipmentId);
        stmt.bindLong(51, value.ShipmentItemId);
        stmt.bindLong(52, value.LastShipmentItemChangedRecId);
        stmt.bindLong(53, value.LastChangeInCurrentShipmentItemRecId);
        stmt.bindLong(54, value.LastCurrentShipmentItemStatus);
        stmt.bindLong(55, value.LastRecChangedCounter);
        final int _tmp_6 = value.IsVirtual ? 1 : 0;
        stmt.bindLong(56, _tmp_6);
        final int _tmp_7 = value.IsSelected ? 1 : 0;
        stmt.bindLong(57, _tmp_7);
        final int _tmp_8 = value.IsAvailable ? 1 : 0;
        stmt.bindLong(58, _tmp_8);
        stmt.bindLong(59, value.Range);
        // Last placeholder. ATRec goes through its own converter and is stored as NULL when that
        // converter returns null.
        final String _tmp_9 = AtRecConverter.serialize(value.ATRec);
        if (_tmp_9 == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmp_9);
        }
      }
    };
    // Takes no parameters, so the same compiled statement can be reused by every call to delete().
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BravaRaData";
        return _query;
      }
    };
  }

  @Override
  public void delete() {
    // Fails fast if a blocking call is made inside a suspending transaction, where it could block
    // the coroutine's transaction thread.
    this.database.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. Until release() it must not be used by another call.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // Removes every row. The affected-row count it returns is ignored. Committing it invalidates
      // BravaRaData, so active load() LiveData re-queries.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released only after the transaction ends, so the statement goes back for reuse even if the
      // delete throws.
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Blocking batch write. The whole list is inserted in one transaction, so if one element throws,
   * none of the batch is committed. An empty list commits an empty transaction.
   */
  @Override
  public void insertAll(final List<? extends BravaRaData> clientRecs) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Binds and runs the shared INSERT OR REPLACE once per element. Elements with the same key
      // replace earlier ones, even within one list.
      insertAdapter.insert(clientRecs);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Returns the ObjId of every row. Duplicates are kept, and there is no ORDER BY, so the order is
   * whatever SQLite returns. An empty table gives an empty list.
   */
  @Override
  public List<Integer> loadObjIds() {
    final String _sql = "SELECT ObjId FROM BravaRaData";
    // The 0 means the query has no bind arguments. The pooled query object is returned in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // Reads run outside an explicit transaction. The cursor is closed in finally whether or not
    // mapping succeeds.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL ObjId is kept as a null element rather than being skipped, so callers may receive
        // nulls.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the rows whose ObjId is in the list, compiling fresh SQL for each call because the
   * placeholder count depends on the list size.
   */
  @Override
  public void deleteByIds(final List<Integer> ids) {
    this.database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM BravaRaData where ObjId in (");
    final int _inputSize = ids.size();
    // The SQL is built per call, with one placeholder per id. For example, 3 ids give "DELETE FROM
    // BravaRaData where ObjId in (?,?,?)". Because of this, the list size is bounded by SQLite's
    // limit on host parameters in one statement.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    // SQLite parameter indices start at 1, so the first id fills the first placeholder.
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id is bound as NULL. In SQL, ObjId IN (NULL) is never true, so a null in the list
      // deletes no rows.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction starts. Only the execution runs
    // inside it.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Returns the largest ChangeId in the table, not a row count. For example, rows with ChangeId 3,
   * 9 and 5 give 9.
   */
  @Override
  public long count() {
    final String _sql = "SELECT Max(ChangeId) FROM BravaRaData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final long _result;
      // An aggregate query always produces one row, even on an empty table, so the else branch
      // runs only if the cursor has no row at all.
      if (_cursor.moveToFirst()) {
        // On an empty table MAX yields NULL, and an Android cursor reads NULL through getLong as
        // 0. So an empty table returns 0, the same as the else branch.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking full-table read. Every column is mapped back into a new BravaRaData, in the same
   * field order that bind() writes them.
   */
  @Override
  public List<BravaRaData> get() {
    // Selects all columns. Columns are found by name below, so the order produced by * does not
    // matter.
    final String _sql = "SELECT * FROM BravaRaData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The check comes after the pooled query is acquired. If it throws, that query is not
    // released, because the try block has not started yet.
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up once before the row loop. If a named column is missing from
      // the result, this throws before any row is mapped.
      final int _cursorIndexOfRoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadType");
      final int _cursorIndexOfRoadTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadTypeName");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
      final int _cursorIndexOfRecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "RecTime");
      final int _cursorIndexOfLastValidGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastValidGpsTime");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "Dir");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "Speed");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxSpeed");
      final int _cursorIndexOfGpsSatNum = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSatNum");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsStatus");
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConnected");
      final int _cursorIndexOfActiveInputs = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveInputs");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "City");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "Street");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverName");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverId");
      final int _cursorIndexOfGsmSignalLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "GsmSignalLevel");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "BatteryLevel");
      final int _cursorIndexOfSensorDataInputList = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorDataInputList");
      final int _cursorIndexOfCalcDist = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDist");
      final int _cursorIndexOfIsAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlarm");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
      final int _cursorIndexOfSpeeding = CursorUtil.getColumnIndexOrThrow(_cursor, "Speeding");
      final int _cursorIndexOfGpsAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsAccuracy");
      final int _cursorIndexOfSensorFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorFuel");
      final int _cursorIndexOfSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorRota");
      final int _cursorIndexOfCalcOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcOdometer");
      final int _cursorIndexOfSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorAcc");
      final int _cursorIndexOfInternalTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTemp");
      final int _cursorIndexOfSensorTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp1");
      final int _cursorIndexOfSensorTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp2");
      final int _cursorIndexOfSensorTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp3");
      final int _cursorIndexOfSensorTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp4");
      final int _cursorIndexOfCalcDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDeleted");
      final int _cursorIndexOfCalcRecState = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcRecState");
      final int _cursorIndexOfGoogleRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "GoogleRoadSpeedLimit");
      final int _cursorIndexOfXForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMaxInG");
      final int _cursorIndexOfXForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMinInG");
      final int _cursorIndexOfYForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMaxInG");
      final int _cursorIndexOfYForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMinInG");
      final int _cursorIndexOfZForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMaxInG");
      final int _cursorIndexOfZForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMinInG");
      final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
      final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
      final int _cursorIndexOfLastShipmentItemChangedRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastShipmentItemChangedRecId");
      final int _cursorIndexOfLastChangeInCurrentShipmentItemRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChangeInCurrentShipmentItemRecId");
      final int _cursorIndexOfLastCurrentShipmentItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCurrentShipmentItemStatus");
      final int _cursorIndexOfLastRecChangedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "LastRecChangedCounter");
      final int _cursorIndexOfIsVirtual = CursorUtil.getColumnIndexOrThrow(_cursor, "IsVirtual");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAvailable");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
      final int _cursorIndexOfATRec = CursorUtil.getColumnIndexOrThrow(_cursor, "ATRec");
      // Sized to the row count up front, so the list does not regrow during mapping.
      final List<BravaRaData> _result = new ArrayList<BravaRaData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BravaRaData _item;
        _item = new BravaRaData();
        // Primitive fields are read without a null check. A NULL stored in these columns reads as
        // zero.
        _item.RoadType = _cursor.getInt(_cursorIndexOfRoadType);
        if (_cursor.isNull(_cursorIndexOfRoadTypeName)) {
          _item.RoadTypeName = null;
        } else {
          _item.RoadTypeName = _cursor.getString(_cursorIndexOfRoadTypeName);
        }
        _item.RecId = _cursor.getLong(_cursorIndexOfRecId);
        _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
        final String _tmp;
        // The NULL check keeps an absent timestamp as null before parsing instead of handing the
        // parser an empty value.
        if (_cursor.isNull(_cursorIndexOfRecTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecTime);
        }
        _item.RecTime = DateTimeConverter.parseDateTime(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastValidGpsTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfLastValidGpsTime);
        }
        _item.LastValidGpsTime = DateTimeConverter.parseDateTime(_tmp_1);
        _item.Lat = _cursor.getInt(_cursorIndexOfLat);
        _item.Lon = _cursor.getInt(_cursorIndexOfLon);
        _item.Dir = _cursor.getInt(_cursorIndexOfDir);
        _item.Speed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.MaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        _item.GpsSatNum = _cursor.getInt(_cursorIndexOfGpsSatNum);
        _item.GpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsConnected);
        // Any nonzero stored value reads as true, matching the 1/0 written by bind().
        _item.IsConnected = _tmp_2 != 0;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfActiveInputs)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfActiveInputs);
        }
        // The structured value is rebuilt from its string. A NULL column passes null to
        // deserialize, and what comes back depends on that converter.
        _item.ActiveInputs = ActiveInputsConverter.deserialize(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _item.Location = null;
        } else {
          _item.Location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _item.City = null;
        } else {
          _item.City = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfStreet)) {
          _item.Street = null;
        } else {
          _item.Street = _cursor.getString(_cursorIndexOfStreet);
        }
        if (_cursor.isNull(_cursorIndexOfZipCode)) {
          _item.ZipCode = null;
        } else {
          _item.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        }
        if (_cursor.isNull(_cursorIndexOfDriverName)) {
          _item.DriverName = null;
        } else {
          _item.DriverName = _cursor.getString(_cursorIndexOfDriverName);
        }
        _item.DriverId = _cursor.getInt(_cursorIndexOfDriverId);
        if (_cursor.isNull(_cursorIndexOfGsmSignalLevel)) {
          _item.GsmSignalLevel = null;
        } else {
          _item.GsmSignalLevel = _cursor.getString(_cursorIndexOfGsmSignalLevel);
        }
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _item.BatteryLevel = null;
        } else {
          _item.BatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
        }
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSensorDataInputList)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfSensorDataInputList);
        }
        _item.SensorDataInputList = SensorInputListConverter.deserialize(_tmp_4);
        _item.CalcDist = _cursor.getDouble(_cursorIndexOfCalcDist);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAlarm);
        _item.IsAlarm = _tmp_5 != 0;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.GroupName = null;
        } else {
          _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        // Reads only 16 bits. For example, a stored 70000 comes back as 70000 - 65536 = 4464.
        _item.RoadSpeedLimit = _cursor.getShort(_cursorIndexOfRoadSpeedLimit);
        _item.Speeding = _cursor.getInt(_cursorIndexOfSpeeding);
        _item.GpsAccuracy = _cursor.getInt(_cursorIndexOfGpsAccuracy);
        _item.SensorFuel = _cursor.getDouble(_cursorIndexOfSensorFuel);
        _item.SensorRota = _cursor.getInt(_cursorIndexOfSensorRota);
        _item.CalcOdometer = _cursor.getDouble(_cursorIndexOfCalcOdometer);
        // Read as float, although bind() wrote doubles, so extra precision is dropped here.
        _item.SensorAcc = _cursor.getFloat(_cursorIndexOfSensorAcc);
        _item.InternalTemp = _cursor.getFloat(_cursorIndexOfInternalTemp);
        _item.SensorTemp1 = _cursor.getFloat(_cursorIndexOfSensorTemp1);
        _item.SensorTemp2 = _cursor.getFloat(_cursorIndexOfSensorTemp2);
        _item.SensorTemp3 = _cursor.getFloat(_cursorIndexOfSensorTemp3);
        _item.SensorTemp4 = _cursor.getFloat(_cursorIndexOfSensorTemp4);
        _item.CalcDeleted = _cursor.getInt(_cursorIndexOfCalcDeleted);
        // Read as a short and then cast to byte, keeping the low 8 bits. For example, a stored 200
        // comes back as -56, while 0 to 127 come back unchanged.
        _item.CalcRecState = (byte) _cursor.getShort(_cursorIndexOfCalcRecState);
        _item.GoogleRoadSpeedLimit = _cursor.getInt(_cursorIndexOfGoogleRoadSpeedLimit);
        _item.XForceMaxInG = _cursor.getDouble(_cursorIndexOfXForceMaxInG);
        _item.XForceMinInG = _cursor.getDouble(_cursorIndexOfXForceMinInG);
        _item.YForceMaxInG = _cursor.getDouble(_cursorIndexOfYForceMaxInG);
        _item.YForceMinInG = _cursor.getDouble(_cursorIndexOfYForceMinInG);
        _item.ZForceMaxInG = _cursor.getDouble(_cursorIndexOfZForceMaxInG);
        _item.ZForceMinInG = _cursor.getDouble(_cursorIndexOfZForceMinInG);
        _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
        _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
        // These two ids are read as long, so values beyond the int range survive the round trip.
        _item.LastShipmentItemChangedRecId = _cursor.getLong(_cursorIndexOfLastShipmentItemChangedRecId);
        _item.LastChangeInCurrentShipmentItemRecId = _cursor.getLong(_cursorIndexOfLastChangeInCurrentShipmentItemRecId);
        _item.LastCurrentShipmentItemStatus = _cursor.getInt(_cursorIndexOfLastCurrentShipmentItemStatus);
        _item.LastRecChangedCounter = _cursor.getInt(_cursorIndexOfLastRecChangedCounter);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsVirtual);
        _item.IsVirtual = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsSelected);
        _item.IsSelected = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsAvailable);
        _item.IsAvailable = _tmp_8 != 0;
        _item.Range = _cursor.getInt(_cursorIndexOfRange);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfATRec)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfATRec);
        }
        // The last mapped column. Every field written by bind() has now been read back.
        _item.ATRec = AtRecConverter.deserialize(_tmp_9);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released here because it belongs to this single call, unlike in load(), where
      // it outlives each run.
      _statement.release();
    }
  }

  /**
   * Observable read of the whole table. The callable runs again after any committed change to
   * BravaRaData, and each run yields a fresh list.
   */
  @Override
  public LiveData<List<BravaRaData>> load() {
    // The query is acquired once and captured by the callable, so every re-run of the LiveData
    // reuses it.
    final String _sql = "SELECT * FROM BravaRaData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable re-runs when BravaRaData is invalidated by a committed write. The false means
    // each run is not wrapped in a transaction. Room runs the callable off the main thread while
    // the LiveData is observed.
    return database.getInvalidationTracker().createLiveData(new String[]{"BravaRaData"}, false, new Callable<List<BravaRaData>>() {
      @Override
      public List<BravaRaData> call() throws Exception {
        // This reader has no blocking-call check because Room invokes it on its own executor, not
        // on the caller's thread.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // This mapping repeats the one in get(). A change to columns or types has to be made in
          // both places, or the two readers will disagree.
          final int _cursorIndexOfRoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadType");
          final int _cursorIndexOfRoadTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadTypeName");
          final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfRecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "RecTime");
          final int _cursorIndexOfLastValidGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastValidGpsTime");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "Dir");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "Speed");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxSpeed");
          final int _cursorIndexOfGpsSatNum = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSatNum");
          final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsStatus");
          final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConnected");
          final int _cursorIndexOfActiveInputs = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveInputs");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "City");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "Street");
          final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverName");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverId");
          final int _cursorIndexOfGsmSignalLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "GsmSignalLevel");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "BatteryLevel");
          final int _cursorIndexOfSensorDataInputList = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorDataInputList");
          final int _cursorIndexOfCalcDist = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDist");
          final int _cursorIndexOfIsAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlarm");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
          final int _cursorIndexOfSpeeding = CursorUtil.getColumnIndexOrThrow(_cursor, "Speeding");
          final int _cursorIndexOfGpsAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsAccuracy");
          final int _cursorIndexOfSensorFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorFuel");
          final int _cursorIndexOfSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorRota");
          final int _cursorIndexOfCalcOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcOdometer");
          final int _cursorIndexOfSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorAcc");
          final int _cursorIndexOfInternalTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTemp");
          final int _cursorIndexOfSensorTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp1");
          final int _cursorIndexOfSensorTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp2");
          final int _cursorIndexOfSensorTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp3");
          final int _cursorIndexOfSensorTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp4");
          final int _cursorIndexOfCalcDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDeleted");
          final int _cursorIndexOfCalcRecState = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcRecState");
          final int _cursorIndexOfGoogleRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "GoogleRoadSpeedLimit");
          final int _cursorIndexOfXForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMaxInG");
          final int _cursorIndexOfXForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMinInG");
          final int _cursorIndexOfYForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMaxInG");
          final int _cursorIndexOfYForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMinInG");
          final int _cursorIndexOfZForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMaxInG");
          final int _cursorIndexOfZForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMinInG");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
          final int _cursorIndexOfLastShipmentItemChangedRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastShipmentItemChangedRecId");
          final int _cursorIndexOfLastChangeInCurrentShipmentItemRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChangeInCurrentShipmentItemRecId");
          final int _cursorIndexOfLastCurrentShipmentItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCurrentShipmentItemStatus");
          final int _cursorIndexOfLastRecChangedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "LastRecChangedCounter");
          final int _cursorIndexOfIsVirtual = CursorUtil.getColumnIndexOrThrow(_cursor, "IsVirtual");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAvailable");
          final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
          final int _cursorIndexOfATRec = CursorUtil.getColumnIndexOrThrow(_cursor, "ATRec");
          // Each run builds a new list, so observers never see an earlier emission change in
          // place.
          final List<BravaRaData> _result = new ArrayList<BravaRaData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BravaRaData _item;
            _item = new BravaRaData();
            _item.RoadType = _cursor.getInt(_cursorIndexOfRoadType);
            if (_cursor.isNull(_cursorIndexOfRoadTypeName)) {
              _item.RoadTypeName = null;
            } else {
              _item.RoadTypeName = _cursor.getString(_cursorIndexOfRoadTypeName);
            }
            _item.RecId = _cursor.getLong(_cursorIndexOfRecId);
            _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfRecTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfRecTime);
            }
            _item.RecTime = DateTimeConverter.parseDateTime(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastValidGpsTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLastValidGpsTime);
            }
            _item.LastValidGpsTime = DateTimeConverter.parseDateTime(_tmp_1);
            _item.Lat = _cursor.getInt(_cursorIndexOfLat);
            _item.Lon = _cursor.getInt(_cursorIndexOfLon);
            _item.Dir = _cursor.getInt(_cursorIndexOfDir);
            _item.Speed = _cursor.getInt(_cursorIndexOfSpeed);
            _item.MaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
            _item.GpsSatNum = _cursor.getInt(_cursorIndexOfGpsSatNum);
            _item.GpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsConnected);
            _item.IsConnected = _tmp_2 != 0;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfActiveInputs)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfActiveInputs);
            }
            _item.ActiveInputs = ActiveInputsConverter.deserialize(_tmp_3);
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _item.Location = null;
            } else {
              _item.Location = _cursor.getString(_cursorIndexOfLocation);
            }
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _item.City = null;
            } else {
              _item.City = _cursor.getString(_cursorIndexOfCity);
            }
            if (_cursor.isNull(_cursorIndexOfStreet)) {
              _item.Street = null;
            } else {
              _item.Street = _cursor.getString(_cursorIndexOfStreet);
            }
            if (_cursor.isNull(_cursorIndexOfZipCode)) {
              _item.ZipCode = null;
            } else {
              _item.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
            }
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _item.DriverName = null;
            } else {
              _item.DriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _item.DriverId = _cursor.getInt(_cursorIndexOfDriverId);
            if (_cursor.isNull(_cursorIndexOfGsmSignalLevel)) {
              _item.GsmSignalLevel = null;
            } else {
              _item.GsmSignalLevel = _cursor.getString(_cursorIndexOfGsmSignalLevel);
            }
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _item.BatteryLevel = null;
            } else {
              _item.BatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
            }
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfSensorDataInputList)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfSensorDataInputList);
            }
            _item.SensorDataInputList = SensorInputListConverter.deserialize(_tmp_4);
            _item.CalcDist = _cursor.getDouble(_cursorIndexOfCalcDist);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsAlarm);
            _item.IsAlarm = _tmp_5 != 0;
            if (_cursor.isNull(_cursorIndexOfGroupName)) {
              _item.GroupName = null;
            } else {
              _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            }
            // Same 16-bit read as in get(): a stored 70000 arrives as 4464.
            _item.RoadSpeedLimit = _cursor.getShort(_cursorIndexOfRoadSpeedLimit);
            _item.Speeding = _cursor.getInt(_cursorIndexOfSpeeding);
            _item.GpsAccuracy = _cursor.getInt(_cursorIndexOfGpsAccuracy);
            _item.SensorFuel = _cursor.getDouble(_cursorIndexOfSensorFuel);
            _item.SensorRota = _cursor.getInt(_cursorIndexOfSensorRota);
            _item.CalcOdometer = _cursor.getDouble(_cursorIndexOfCalcOdometer);
            _item.SensorAcc = _cursor.getFloat(_cursorIndexOfSensorAcc);
            _item.InternalTemp = _cursor.getFloat(_cursorIndexOfInternalTemp);
            _item.SensorTemp1 = _cursor.getFloat(_cursorIndexOfSensorTemp1);
            _item.SensorTemp2 = _cursor.getFloat(_cursorIndexOfSensorTemp2);
            _item.SensorTemp3 = _cursor.getFloat(_cursorIndexOfSensorTemp3);
            _item.SensorTemp4 = _cursor.getFloat(_cursorIndexOfSensorTemp4);
            _item.CalcDeleted = _cursor.getInt(_cursorIndexOfCalcDeleted);
            // Same byte narrowing as in get(): a stored 200 arrives as -56.
            _item.CalcRecState = (byte) _cursor.getShort(_cursorIndexOfCalcRecState);
            _item.GoogleRoadSpeedLimit = _cursor.getInt(_cursorIndexOfGoogleRoadSpeedLimit);
            _item.XForceMaxInG = _cursor.getDouble(_cursorIndexOfXForceMaxInG);
            _item.XForceMinInG = _cursor.getDouble(_cursorIndexOfXForceMinInG);
            _item.YForceMaxInG = _cursor.getDouble(_cursorIndexOfYForceMaxInG);
            _item.YForceMinInG = _cursor.getDouble(_cursorIndexOfYForceMinInG);
            _item.ZForceMaxInG = _cursor.getDouble(_cursorIndexOfZForceMaxInG);
            _item.ZForceMinInG = _cursor.getDouble(_cursorIndexOfZForceMinInG);
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
            _item.LastShipmentItemChangedRecId = _cursor.getLong(_cursorIndexOfLastShipmentItemChangedRecId);
            _item.LastChangeInCurrentShipmentItemRecId = _cursor.getLong(_cursorIndexOfLastChangeInCurrentShipmentItemRecId);
            _item.LastCurrentShipmentItemStatus = _cursor.getInt(_cursorIndexOfLastCurrentShipmentItemStatus);
            _item.LastRecChangedCounter = _cursor.getInt(_cursorIndexOfLastRecChangedCounter);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsVirtual);
            _item.IsVirtual = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsSelected);
            _item.IsSelected = _tmp_7 != 0;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsAvailable);
            _item.IsAvailable = _tmp_8 != 0;
            _item.Range = _cursor.getInt(_cursorIndexOfRange);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfATRec)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfATRec);
            }
            _item.ATRec = AtRecConverter.deserialize(_tmp_9);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The shared query stays open for the next
          // invalidation.
          _cursor.close();
        }
      }

      // The query is shared by every run of the callable, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Always returns an immutable empty list, and no other code in this class reads it.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  /**
   * Suspending counterpart of insertAll. Under the Kotlin suspend contract the result goes to the
   * continuation, and the Object returned may be a suspension marker instead of Unit.
   */
  @Override
  public Object upsertClientRecs(final List<? extends BravaRaData> clientRecs,
      Continuation<? super Unit> continuation) {
    // The true argument asks Room to run the callable in its transaction context. This is why the
    // blocking-call check used elsewhere is not made here.
    return CoroutinesRoom.execute(database,true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The same adapter and the same all-or-nothing batch as insertAll, so an exception in any
        // element rolls back the whole list.
        database.beginTransaction();
        try {
          insertAdapter.insert(clientRecs);
          database.setTransactionSuccessful();
          // Returning Unit completes the suspending call once the transaction has committed in the
          // finally block.
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * The rows affected depend on the interface's default body, which this class passes straight
   * through to.
   */
  @Override
  public void deleteInvalidByIds(List<Integer> ids) {
    // Runs the default implementation declared on the Kotlin interface.
    final BravaRaDao dao = this;
    // This DAO is passed as the receiver, so any DAO calls the default body makes reach the
    // methods of this class, with their transactions and checks.
    BravaRaDao.DefaultImpls.deleteInvalidByIds(dao, ids);
  }
}
