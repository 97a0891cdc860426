/*
 * Stores and reads rows of the ReservationData SQLite table through Room. The constructor builds
 * three reusable statements on the shared RoomDatabase: an INSERT OR REPLACE adapter that maps
 * each ReservationData field to one of 41 columns, a delete-all statement and a delete-by-shipment
 * statement. deleteWhereShipmentIdNotIn builds its SQL on each call instead, because its
 * placeholder count varies. Every write first checks that no suspending transaction is active,
 * then runs inside its own transaction that commits only if the statement finishes. load returns
 * LiveData that re-runs a SELECT and maps each cursor row back into a ReservationData whenever the
 * table is invalidated.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.ReservationAdditionalServiceListConverter;
import app.converters.ClientCostConverter;
import app.converters.RecConverter;
import app.time.DateTimeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDaoImpl implements ReservationDao {
  // Owns the connection, the transactions and the invalidation tracking that every method here
  // relies on.
  private final RoomDatabase __db;

  // Built once in the constructor; binds one ReservationData into the 41-parameter insert
  // statement for each element inserted.
  private final EntityInsertionAdapter<ReservationData> __insertionAdapterOfReservationData;

  // Reused statement that deletes all rows; each use must be bracketed by acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused statement that deletes by shipment id, with the same acquire and release rule as the
  // delete-all statement.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only creates the statement holders; Room compiles each SQL string when its statement is first
  // acquired.
  public ReservationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationData = new EntityInsertionAdapter<ReservationData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the 1-based parameter indexes used in bind, so adding or
        // moving a column means renumbering every bind call after it. OR REPLACE makes a row that
        // collides on a primary key or unique constraint overwrite the stored row instead of
        // aborting the insert.
        return "INSERT OR REPLACE INTO `ReservationData` (`PaymentId`,`InvoicePayerDescriptorId`,`StartTime`,`StopTime`,`Notes`,`ObjType`,`StartLocation`,`StartLongitude`,`StartLatitude`,`ReservationTimeCost`,`CostPerKm`,`CostPerDrivingMinute`,`CostPerStopMinute`,`MoneyBoxId`,`DynamicFareId`,`PersonCount`,`Description`,`AdditionalServices`,`Code`,`ShipmentId`,`CompanyId`,`ObjId`,`MasterObjId`,`ObjName`,`MasterObjName`,`PaymentType`,`PaymentKind`,`CurrentDateTime`,`IsConsumed`,`IsReservationConsumed`,`TypeMask`,`IsRemovable`,`FareKind`,`CanSwitchBetweenPrivateAndCorporate`,`UsageStartDateTime`,`UsageStopDateTime`,`ReservationApprovalStatus`,`ServiceOrderId`,`AccountAccepted`,`LastSampleRec`,`ClientCostData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationData value) {
        stmt.bindLong(1, value.PaymentId);
        if (value.InvoicePayerDescriptorId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.InvoicePayerDescriptorId);
        }
        final String _tmp;
        // The formatted text, not a native date value, is what gets stored; a null result leaves
        // the column NULL.
        _tmp = DateTimeConverter.formatDateTime(value.StartTime);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = DateTimeConverter.formatDateTime(value.StopTime);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.Notes == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Notes);
        }
        if (value.ObjType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ObjType);
        }
        if (value.StartLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.StartLocation);
        }
        // Coordinates are bound as integers exactly as they are held in the object; no scaling
        // happens here.
        stmt.bindLong(8, value.StartLongitude);
        stmt.bindLong(9, value.StartLatitude);
        stmt.bindLong(10, value.ReservationTimeCost);
        // The three per-unit cost columns are the only floating-point columns and the only ones
        // that go through bindDouble.
        stmt.bindDouble(11, value.CostPerKm);
        stmt.bindDouble(12, value.CostPerDrivingMinute);
        stmt.bindDouble(13, value.CostPerStopMinute);
        stmt.bindLong(14, value.MoneyBoxId);
        stmt.bindLong(15, value.DynamicFareId);
        stmt.bindLong(16, value.PersonCount);
        if (value.Description == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Description);
        }
        final String _tmp_2;
        // The additional-services list is serialized into one text column; load reverses this with
        // parseAdditionalServices.
        _tmp_2 = ReservationAdditionalServiceListConverter.toJson(value.AdditionalServices);
        if (_tmp_2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_2);
        }
        if (value.Code == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.Code);
        }
        stmt.bindLong(20, value.ShipmentId);
        stmt.bindLong(21, value.CompanyId);
        stmt.bindLong(22, value.ObjId);
        stmt.bindLong(23, value.MasterObjId);
        if (value.ObjName == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ObjName);
        }
        if (value.MasterObjName == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.MasterObjName);
        }
        stmt.bindLong(26, value.PaymentType);
        stmt.bindLong(27, value.PaymentKind);
        final String _tmp_3;
        _tmp_3 = DateTimeConverter.formatDateTime(value.CurrentDateTime);
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        final int _tmp_4;
        // Booleans are stored as integers: IsConsumed true binds 1 and false binds 0, and load
        // maps any nonzero value back to true.
        _tmp_4 = value.IsConsumed ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.IsReservationConsumed ? 1 : 0;
        stmt.bindLong(30, _tmp_5);
        stmt.bindLong(31, value.TypeMask);
        final int _tmp_6;
        _tmp_6 = value.IsRemovable ? 1 : 0;
        stmt.bindLong(32, _tmp_6);
        stmt.bindLong(33, value.FareKind);
        final int _tmp_7;
        _tmp_7 = value.CanSwitchBetweenPrivateAndCorporate ? 1 : 0;
        stmt.bindLong(34, _tmp_7);
        final String _tmp_8;
        _tmp_8 = DateTimeConverter.formatDateTime(value.UsageStartDateTime);
        if (_tmp_8 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = DateTimeConverter.formatDateTime(value.UsageStopDateTime);
        if (_tmp_9 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_9);
        }
        stmt.bindLong(37, value.ReservationApprovalStatus);
        stmt.bindLong(38, value.ServiceOrderId);
        stmt.bindLong(39, value.AccountAccepted);
        final String _tmp_10;
        // LastSampleRec and ClientCostData are each stored as JSON text and are read back with the
        // matching fromJson.
        _tmp_10 = RecConverter.toJson(value.LastSampleRec);
        if (_tmp_10 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_10);
        }
        final String _tmp_11;
        _tmp_11 = ClientCostConverter.toJson(value.ClientCostData);
        if (_tmp_11 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp_11);
        }
      }
    };
    // Takes no parameters, so each acquired statement can be executed directly.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReservationData";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 receives the shipment id in delete(int).
        final String _query = "DELETE FROM ReservationData where ShipmentId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteWhereShipmentIdNotIn(final List<Integer> shipmentIds) {
    // Room's guard that this blocking write does not run while a suspending (coroutine)
    // transaction is active on the database.
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ReservationData WHERE ShipmentId not in (");
    final int _inputSize = shipmentIds.size();
    // Appends one comma-separated ? per element; each one uses a host parameter, so the list
    // length counts against SQLite's per-statement parameter limit.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Parameter indexes are 1-based and follow the list's iteration order, so they line up with
    // the placeholders.
    int _argIndex = 1;
    for (Integer _item : shipmentIds) {
      // A null element is bound as NULL; under SQL NOT IN semantics the condition can then never
      // be true, so no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction begins; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marking success before endTransaction makes it commit; if executeUpdateDelete throws, this
      // step is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends ReservationData> reservations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReservationData.insert(reservations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int shipmentId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, which must be released in finally;
    // otherwise later calls would each compile a new statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, shipmentId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned whether the delete committed
      // or rolled back.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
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
  public LiveData<List<ReservationData>> load() {
    final String _sql = "SELECT * FROM ReservationData";
    // Acquired once with zero bind arguments and kept for the LiveData's lifetime, because every
    // re-run reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because only the ReservationData table is observed, writes to other tables never trigger a
    // reload; false runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ReservationData"}, false, new Callable<List<ReservationData>>() {
      @Override
      public List<ReservationData> call() {
        // The cursor is closed in finally even when a column lookup or a converter throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name on each run, so the mapping does not depend on the
          // column order of SELECT *; a missing column throws IllegalArgumentException.
          final int _cursorIndexOfPaymentId = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentId");
          final int _cursorIndexOfInvoicePayerDescriptorId = CursorUtil.getColumnIndexOrThrow(_cursor, "InvoicePayerDescriptorId");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
          final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
          final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLocation");
          final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLongitude");
          final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLatitude");
          final int _cursorIndexOfReservationTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationTimeCost");
          final int _cursorIndexOfCostPerKm = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerKm");
          final int _cursorIndexOfCostPerDrivingMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerDrivingMinute");
          final int _cursorIndexOfCostPerStopMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerStopMinute");
          final int _cursorIndexOfMoneyBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxId");
          final int _cursorIndexOfDynamicFareId = CursorUtil.getColumnIndexOrThrow(_cursor, "DynamicFareId");
          final int _cursorIndexOfPersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "PersonCount");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfAdditionalServices = CursorUtil.getColumnIndexOrThrow(_cursor, "AdditionalServices");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Code");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfMasterObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MasterObjId");
          final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
          final int _cursorIndexOfMasterObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "MasterObjName");
          final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentType");
          final int _cursorIndexOfPaymentKind = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentKind");
          final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTime");
          final int _cursorIndexOfIsConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConsumed");
          final int _cursorIndexOfIsReservationConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "IsReservationConsumed");
          final int _cursorIndexOfTypeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "TypeMask");
          final int _cursorIndexOfIsRemovable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemovable");
          final int _cursorIndexOfFareKind = CursorUtil.getColumnIndexOrThrow(_cursor, "FareKind");
          final int _cursorIndexOfCanSwitchBetweenPrivateAndCorporate = CursorUtil.getColumnIndexOrThrow(_cursor, "CanSwitchBetweenPrivateAndCorporate");
          final int _cursorIndexOfUsageStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStartDateTime");
          final int _cursorIndexOfUsageStopDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStopDateTime");
          final int _cursorIndexOfReservationApprovalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationApprovalStatus");
          final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServiceOrderId");
          final int _cursorIndexOfAccountAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountAccepted");
          final int _cursorIndexOfLastSampleRec = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSampleRec");
          final int _cursorIndexOfClientCostData = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientCostData");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<ReservationData> _result = new ArrayList<ReservationData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReservationData _item;
            _item = new ReservationData();
            _item.PaymentId = _cursor.getInt(_cursorIndexOfPaymentId);
            // Nullable text columns are checked with isNull so that SQL NULL becomes a Java null.
            if (_cursor.isNull(_cursorIndexOfInvoicePayerDescriptorId)) {
              _item.InvoicePayerDescriptorId = null;
            } else {
              _item.InvoicePayerDescriptorId = _cursor.getString(_cursorIndexOfInvoicePayerDescriptorId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStartTime);
            }
            // The stored text, or null, goes to DateTimeConverter to rebuild the date-time,
            // mirroring formatDateTime in bind.
            _item.StartTime = DateTimeConverter.parseDateTime(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStopTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfStopTime);
            }
            _item.StopTime = DateTimeConverter.parseDateTime(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _item.Notes = null;
            } else {
              _item.Notes = _cursor.getString(_cursorIndexOfNotes);
            }
            if (_cursor.isNull(_cursorIndexOfObjType)) {
              _item.ObjType = null;
            } else {
              _item.ObjType = _cursor.getString(_cursorIndexOfObjType);
            }
            if (_cursor.isNull(_cursorIndexOfStartLocation)) {
              _item.StartLocation = null;
            } else {
              _item.StartLocation = _cursor.getString(_cursorIndexOfStartLocation);
            }
            _item.StartLongitude = _cursor.getInt(_cursorIndexOfStartLongitude);
            _item.StartLatitude = _cursor.getInt(_cursorIndexOfStartLatitude);
            _item.ReservationTimeCost = _cursor.getInt(_cursorIndexOfReservationTimeCost);
            _item.CostPerKm = _cursor.getDouble(_cursorIndexOfCostPerKm);
            _item.CostPerDrivingMinute = _cursor.getDouble(_cursorIndexOfCostPerDrivingMinute);
            _item.CostPerStopMinute = _cursor.getDouble(_cursorIndexOfCostPerStopMinute);
            _item.MoneyBoxId = _cursor.getLong(_cursorIndexOfMoneyBoxId);
            _item.DynamicFareId = _cursor.getLong(_cursorIndexOfDynamicFareId);
            _item.PersonCount = _cursor.getInt(_cursorIndexOfPersonCount);
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.Description = null;
            } else {
              _item.Description = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAdditionalServices)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAdditionalServices);
            }
            _item.AdditionalServices = ReservationAdditionalServiceListConverter.parseAdditionalServices(_tmp_2);
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _item.Code = null;
            } else {
              _item.Code = _cursor.getString(_cursorIndexOfCode);
            }
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.MasterObjId = _cursor.getInt(_cursorIndexOfMasterObjId);
            if (_cursor.isNull(_cursorIndexOfObjName)) {
              _item.ObjName = null;
            } else {
              _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
            }
            if (_cursor.isNull(_cursorIndexOfMasterObjName)) {
              _item.MasterObjName = null;
            } else {
              _item.MasterObjName = _cursor.getString(_cursorIndexOfMasterObjName);
            }
            _item.PaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
            _item.PaymentKind = _cursor.getInt(_cursorIndexOfPaymentKind);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentDateTime);
            }
            _item.CurrentDateTime = DateTimeConverter.parseDateTime(_tmp_3);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsConsumed);
            // Any nonzero stored value counts as true: 1 or 2 both give true and 0 gives false.
            _item.IsConsumed = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsReservationConsumed);
            _item.IsReservationConsumed = _tmp_5 != 0;
            _item.TypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRemovable);
            _item.IsRemovable = _tmp_6 != 0;
            _item.FareKind = _cursor.getInt(_cursorIndexOfFareKind);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCanSwitchBetweenPrivateAndCorporate);
            _item.CanSwitchBetweenPrivateAndCorporate = _tmp_7 != 0;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfUsageStartDateTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfUsageStartDateTime);
            }
            _item.UsageStartDateTime = DateTimeConverter.parseDateTime(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfUsageStopDateTime)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfUsageStopDateTime);
            }
            _item.UsageStopDateTime = DateTimeConverter.parseDateTime(_tmp_9);
            _item.ReservationApprovalStatus = _cursor.getInt(_cursorIndexOfReservationApprovalStatus);
            _item.ServiceOrderId = _cursor.getLong(_cursorIndexOfServiceOrderId);
            _item.AccountAccepted = _cursor.getInt(_cursorIndexOfAccountAccepted);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLastSampleRec)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLastSampleRec);
            }
            // JSON columns are parsed back here; what a null or malformed string yields depends on
            // the converters.
            _item.LastSampleRec = RecConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfClientCostData)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfClientCostData);
            }
            _item.ClientCostData = ClientCostConverter.fromJson(_tmp_11);
            _result.add(_item);
          }
          // A new list is built on each run, so a list handed out earlier is not modified by later
          // reloads.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the shared immutable empty list from Collections, so callers cannot add to it.
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
