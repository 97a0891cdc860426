/*
 * Maps ClientObjDataExtended objects to rows of the clientobjdataextended table and back, using
 * the one RoomDatabase handed to the constructor. Writes go through three paths: the insertion
 * adapter, whose bind step fills placeholders 1 to 101 in column order; shared statements for the
 * delete-all and the unconfirmed-count update; and a statement built per call for deleting by id.
 * Each write opens its own database transaction. Reads run a select and pass the cursor to
 * __readClientObjDataExtended, which builds one new object per row and decodes the JSON, cost and
 * date-time text columns with the helpers that encoded them. The LiveData loaders re-run when the
 * invalidation tracker sees the table change, and the transactional default methods of ObjDao run
 * inside a blocking or suspending transaction.
 */
package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.ClientCostConverter;
import app.time.DateTimeConverter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import json.JsonHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientInputData;
import pl.garbevio.m.comboclientmobile.model.ClientSensorData;
import pl.garbevio.m.comboclientmobile.model.ObjLimitData;

/**
 * Room implementation of ObjDao over the ClientObjDataExtended table of ObjDatabase. The queries are
 * the ones of ObjDao's annotations; the list, limit and media columns are stored as JSON text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ObjDaoImpl implements ObjDao {
  // A TypeToken subclass keeps the full generic type, here an ArrayList of ClientInputData, which
  // a plain class literal would lose to erasure. JsonHelper.fromJsonWithType receives it when the
  // ObjInputData column is decoded, so the result has this exact list type.
  private static final Type INPUT_DATA_TYPE = new TypeToken<ArrayList<ClientInputData>>(){}.getType();

  // Passed to JsonHelper.fromJsonWithType when the Sensors column is decoded, so the JSON text is
  // read back as an ArrayList of ClientSensorData.
  private static final Type SENSORS_TYPE = new TypeToken<ArrayList<ClientSensorData>>(){}.getType();

  // ObjLimitData is not generic, but it is still given as a Type so that every JSON column goes
  // through the same fromJsonWithType call.
  private static final Type OBJ_LIMIT_DATA_TYPE = new TypeToken<ObjLimitData>(){}.getType();

  // Carries both the Long key type and the Integer value type of the MediaType2Count map to the
  // decoder. Without it the map's key and value types would not be known at run time.
  private static final Type MEDIA_TYPE_2_COUNT_TYPE = new TypeToken<HashMap<Long, Integer>>(){}.getType();

  // The database that every method works through: its transactions, its compiled statements, its
  // cursors and its invalidation tracker.
  private final RoomDatabase __db;

  // Holds the insert SQL and the bind step. The same adapter serves every insertObjs call, so any
  // column change must be made in both its query text and its bind method.
  private final EntityInsertionAdapter<ClientObjDataExtended> __insertionAdapterOfClientObjDataExtended;

  // Delete-all statement shared across clear calls. Each acquire must be paired with a release so
  // that the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Shared update statement. Its two placeholders are bound again on every setUnconfirmedCount
  // call before it runs, so no values carry over from one call to the next.
  private final SharedSQLiteStatement __preparedStmtOfSetUnconfirmedCount;

  // Only builds the adapter and the two shared statements. No SQL runs here, and a shared
  // statement's text is compiled when the statement is first acquired.
  public ObjDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientObjDataExtended = new EntityInsertionAdapter<ClientObjDataExtended>(__db) {
      @Override
      public String createQuery() {
        // @Insert with the default strategy: a row whose ObjId is already stored aborts the insert.
        return "INSERT OR ABORT INTO `ClientObjDataExtended` (`forcedActiveMapIcon`,`UnconfirmedEventsCount`,`isSelected`,`isSelectable`,`isMyObj`,`isDistanceValid`,`distance`,`timeInMinutes`,`IsNotAvailableForUser`,`ObjId`,`ObjName`,`GroupId`,`GroupName`,`ObjType`,`ObjInputData`,`IsConfigEditable`,`Sensors`,`SN`,`IsTagEnabled`,`ObjHardware`,`ObjPhone`,`Version`,`IsTagOrSensorEnabled`,`IsGsmCommand`,`IsGpsAccuracyCircleEnabled`,`IsFuelVehicle`,`IsSensorRota`,`IsSIMCard`,`HasCanTotalOdometer`,`HasMaxAcceleration`,`HasSensorAcc`,`HasCanTotalFuel`,`IsInternalTemperature`,`IsTempFirstSensor`,`IsTempSecondSensor`,`IsTempThirdSensor`,`IsTempFourthSensor`,`InternalTempInputName`,`InternalTempUnit`,`Temp1InputName`,`Temp1Unit`,`Temp2InputName`,`Temp2Unit`,`Temp3InputName`,`Temp3Unit`,`Temp4InputName`,`Temp4Unit`,`FuelTank`,`HasBattery`,`ObjExtName`,`ObjFuelUseCity`,`ObjFuelUseHighway`,`ObjFuelUseMixed`,`MonthlyAvgFuelPerDistance`,`ObjLimitData`,`HighRotaValue`,`AdminDesc`,`UsageCostPerHour`,`UsageCostPerKilometer`,`UsageCostPerUse`,`GroupUsageCostPerHour`,`GroupUsageCostPerKilometer`,`GroupMinCostOfUsage`,`GroupParkingCostPerHour`,`GroupMaxDailyTimeCost`,`GroupUsageCostPerHourWithFuel`,`GroupMaxDailyTimeCostWithFuel`,`GroupParkingCostPerHourWithFuel`,`VehicleClass`,`ObjBasePointId`,`ObjBasePointName`,`ObjSharingType`,`UUID`,`OwnerContactPhone`,`IntercomCode`,`ObjNote`,`ObjRegistrationNumber`,`ObjMake`,`ObjModel`,`CompanyId`,`BrandCompanyName`,`ObjLockingModeMask`,`MinPersons`,`MaxPersons`,`ClientCostData`,`CustomIconBase64Hash`,`CustomMapIconBase64Hash`,`ParkingNMSOrUUIDS`,`FuelCardPIN`,`ObjSharingAttributeMask`,`OpeningHoursFrom`,`OpeningHoursTo`,`ObjAttributeMask`,`Priority`,`CatalogPrice`,`AskingPrice`,`Damages`,`ObjProductionYear`,`Odometer`,`ChangeId`,`MediaType2Count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder n receives the value for the nth column named in createQuery; for example,
      // ObjId is the tenth name and is bound at index 10. Adding a column needs a name in that
      // list, one more question mark, a bind call at the same position, and a matching read in
      // __readClientObjDataExtended.
      @Override
      public void bind(SupportSQLiteStatement stmt, ClientObjDataExtended value) {
        // forcedActiveMapIcon is a nullable Boolean, so it is stored in one of three states: NULL,
        // 1 or 0. The reader restores all three, so null stays distinct from false.
        if (value.forcedActiveMapIcon == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.forcedActiveMapIcon ? 1 : 0);
        }
        // Primitive fields are bound directly and never produce NULL. Booleans become 1 or 0 and
        // are read back as true for any non-zero value.
        stmt.bindLong(2, value.UnconfirmedEventsCount);
        // isSelected, isSelectable and isMyObj go through getters here and through the matching
        // setters when a row is read. The other fields are accessed directly.
        stmt.bindLong(3, value.isSelected() ? 1 : 0);
        stmt.bindLong(4, value.isSelectable() ? 1 : 0);
        stmt.bindLong(5, value.isMyObj() ? 1 : 0);
        stmt.bindLong(6, value.isDistanceValid ? 1 : 0);
        // double fields are bound with bindDouble and read back with getDouble. That holds for
        // distance, timeInMinutes and every fuel and cost figure below.
        stmt.bindDouble(7, value.distance);
        stmt.bindDouble(8, value.timeInMinutes);
        stmt.bindLong(9, value.IsNotAvailableForUser ? 1 : 0);
        stmt.bindLong(10, value.ObjId);
        // Nullable strings follow one pattern throughout: a null field becomes SQL NULL, and a
        // NULL column becomes a null field on read.
        if (value.ObjName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ObjName);
        }
        stmt.bindLong(12, value.GroupId);
        if (value.GroupName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.GroupName);
        }
        stmt.bindLong(14, value.ObjType);
        // The input list is written as JSON text. A null list is stored as NULL rather than as
        // encoded text, so a later read passes null text to the decoder.
        final String _tmp_1 = value.ObjInputData == null ? null : JsonHelper.toJson(value.ObjInputData);
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_1);
        }
        stmt.bindLong(16, value.IsConfigEditable ? 1 : 0);
        // The Sensors list is encoded the same way as ObjInputData. The stored text must decode
        // with SENSORS_TYPE.
        final String _tmp_2 = value.Sensors == null ? null : JsonHelper.toJson(value.Sensors);
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        stmt.bindLong(18, value.SN);
        stmt.bindLong(19, value.IsTagEnabled ? 1 : 0);
        stmt.bindLong(20, value.ObjHardware);
        if (value.ObjPhone == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.ObjPhone);
        }
        if (value.Version == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.Version);
        }
        stmt.bindLong(23, value.IsTagOrSensorEnabled ? 1 : 0);
        stmt.bindLong(24, value.IsGsmCommand ? 1 : 0);
        stmt.bindLong(25, value.IsGpsAccuracyCircleEnabled ? 1 : 0);
        stmt.bindLong(26, value.IsFuelVehicle ? 1 : 0);
        stmt.bindLong(27, value.IsSensorRota ? 1 : 0);
        stmt.bindLong(28, value.IsSIMCard ? 1 : 0);
        stmt.bindLong(29, value.HasCanTotalOdometer ? 1 : 0);
        stmt.bindLong(30, value.HasMaxAcceleration ? 1 : 0);
        stmt.bindLong(31, value.HasSensorAcc ? 1 : 0);
        stmt.bindLong(32, value.HasCanTotalFuel ? 1 : 0);
        stmt.bindLong(33, value.IsInternalTemperature ? 1 : 0);
        stmt.bindLong(34, value.IsTempFirstSensor ? 1 : 0);
        stmt.bindLong(35, value.IsTempSecondSensor ? 1 : 0);
        stmt.bindLong(36, value.IsTempThirdSensor ? 1 : 0);
        stmt.bindLong(37, value.IsTempFourthSensor ? 1 : 0);
        if (value.InternalTempInputName == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.InternalTempInputName);
        }
        if (value.InternalTempUnit == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.InternalTempUnit);
        }
        if (value.Temp1InputName == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.Temp1InputName);
        }
        if (value.Temp1Unit == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.Temp1Unit);
        }
        if (value.Temp2InputName == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.Temp2InputName);
        }
        if (value.Temp2Unit == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.Temp2Unit);
        }
        if (value.Temp3InputName == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.Temp3InputName);
        }
        if (value.Temp3Unit == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.Temp3Unit);
        }
        if (value.Temp4InputName == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.Temp4InputName);
        }
        if (value.Temp4Unit == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.Temp4Unit);
        }
        // FuelTank is a primitive double, so it is always stored as a REAL value and never as
        // NULL.
        stmt.bindDouble(48, value.FuelTank);
        stmt.bindLong(49, value.HasBattery ? 1 : 0);
        if (value.ObjExtName == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.ObjExtName);
        }
        stmt.bindDouble(51, value.ObjFuelUseCity);
        stmt.bindDouble(52, value.ObjFuelUseHighway);
        stmt.bindDouble(53, value.ObjFuelUseMixed);
        stmt.bindDouble(54, value.MonthlyAvgFuelPerDistance);
        // ObjLimitData is stored as JSON text and decoded with OBJ_LIMIT_DATA_TYPE on read. A null
        // object becomes NULL.
        final String _tmp_3 = value.ObjLimitData == null ? null : JsonHelper.toJson(value.ObjLimitData);
        if (_tmp_3 == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, _tmp_3);
        }
        stmt.bindLong(56, value.HighRotaValue);
        if (value.AdminDesc == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.AdminDesc);
        }
        stmt.bindDouble(58, value.UsageCostPerHour);
        stmt.bindDouble(59, value.UsageCostPerKilometer);
        stmt.bindDouble(60, value.UsageCostPerUse);
        stmt.bindDouble(61, value.GroupUsageCostPerHour);
        stmt.bindDouble(62, value.GroupUsageCostPerKilometer);
        stmt.bindDouble(63, value.GroupMinCostOfUsage);
        stmt.bindDouble(64, value.GroupParkingCostPerHour);
        stmt.bindDouble(65, value.GroupMaxDailyTimeCost);
        stmt.bindDouble(66, value.GroupUsageCostPerHourWithFuel);
        stmt.bindDouble(67, value.GroupMaxDailyTimeCostWithFuel);
        stmt.bindDouble(68, value.GroupParkingCostPerHourWithFuel);
        if (value.VehicleClass == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.VehicleClass);
        }
        stmt.bindLong(70, value.ObjBasePointId);
        if (value.ObjBasePointName == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindString(71, value.ObjBasePointName);
        }
        // The field ObjSharingTypeValue feeds the column ObjSharingType, and the reader writes
        // that column back into the same field. Renaming either the field or the column means
        // changing the bind, the reader and the column list together.
        stmt.bindLong(72, value.ObjSharingTypeValue);
        if (value.UUID == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindString(73, value.UUID);
        }
        if (value.OwnerContactPhone == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.OwnerContactPhone);
        }
        if (value.IntercomCode == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindString(75, value.IntercomCode);
        }
        if (value.ObjNote == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindString(76, value.ObjNote);
        }
        if (value.ObjRegistrationNumber == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.ObjRegistrationNumber);
        }
        if (value.ObjMake == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, value.ObjMake);
        }
        if (value.ObjModel == null) {
          stmt.bindNull(79);
        } else {
          stmt.bindString(79, value.ObjModel);
        }
        stmt.bindLong(80, value.CompanyId);
        if (value.BrandCompanyName == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.BrandCompanyName);
        }
        // The field ObjLockingModeMaskValue is stored in the column ObjLockingModeMask. As with
        // the sharing type, the field name and the column name differ.
        stmt.bindLong(82, value.ObjLockingModeMaskValue);
        stmt.bindLong(83, value.MinPersons);
        stmt.bindLong(84, value.MaxPersons);
        // Unlike the JsonHelper columns, ClientCostConverter.toJson is called with no null check
        // of its own. Whatever string it returns is stored, and a null return becomes NULL.
        final String _tmp_4 = ClientCostConverter.toJson(value.ClientCostData);
        if (_tmp_4 == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindString(85, _tmp_4);
        }
        if (value.CustomIconBase64Hash == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindString(86, value.CustomIconBase64Hash);
        }
        if (value.CustomMapIconBase64Hash == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, value.CustomMapIconBase64Hash);
        }
        if (value.ParkingNMSOrUUIDS == null) {
          stmt.bindNull(88);
        } else {
          stmt.bindString(88, value.ParkingNMSOrUUIDS);
        }
        if (value.FuelCardPIN == null) {
          stmt.bindNull(89);
        } else {
          stmt.bindString(89, value.FuelCardPIN);
        }
        // ObjSharingAttributeMaskValue is bound as a long and read back with getLong, so the mask
        // keeps its full 64-bit width through the database.
        stmt.bindLong(90, value.ObjSharingAttributeMaskValue);
        // The opening hours are stored as text produced by DateTimeConverter.formatDateTime.
        // parseDateTime must read that same format back, or the value will not survive a
        // store-and-read cycle.
        final String _tmp_5 = DateTimeConverter.formatDateTime(value.OpeningHoursFrom);
        if (_tmp_5 == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindString(91, _tmp_5);
        }
        final String _tmp_6 = DateTimeConverter.formatDateTime(value.OpeningHoursTo);
        if (_tmp_6 == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindString(92, _tmp_6);
        }
        // ObjAttributeMask is bound as a long and read back with getLong, like the sharing
        // attribute mask.
        stmt.bindLong(93, value.ObjAttributeMask);
        stmt.bindLong(94, value.Priority);
        // CatalogPrice is a nullable Double, so NULL keeps a missing price apart from a price of
        // 0.0. AskingPrice below works the same way.
        if (value.CatalogPrice == null) {
          stmt.bindNull(95);
        } else {
          stmt.bindDouble(95, value.CatalogPrice);
        }
        if (value.AskingPrice == null) {
          stmt.bindNull(96);
        } else {
          stmt.bindDouble(96, value.AskingPrice);
        }
        if (value.Damages == null) {
          stmt.bindNull(97);
        } else {
          stmt.bindString(97, value.Damages);
        }
        // ObjProductionYear and Odometer are primitives, so an object with no year or reading
        // stores whatever default those fields hold.
        stmt.bindLong(98, value.ObjProductionYear);
        stmt.bindDouble(99, value.Odometer);
        // ChangeId is written as a long and read back with getLong, so its value is not narrowed
        // to an int.
        stmt.bindLong(100, value.ChangeId);
        // The media count map is stored as JSON text, and a null map becomes NULL.
        // MEDIA_TYPE_2_COUNT_TYPE restores the Long keys and Integer values on read.
        final String _tmp_7 = value.MediaType2Count == null ? null : JsonHelper.toJson(value.MediaType2Count);
        if (_tmp_7 == null) {
          stmt.bindNull(101);
        } else {
          stmt.bindString(101, _tmp_7);
        }
      }
    };
    // The delete has no WHERE clause, so running it removes every row in the table.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from clientobjdataextended";
        return _query;
      }
    };
    // Sets one object's count. The value goes to placeholder 1 and the object id to placeholder 2.
    this.__preparedStmtOfSetUnconfirmedCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update clientobjdataextended set UnconfirmedEventsCount = ? where objId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertObjs(final List<? extends ClientObjDataExtended> objs) {
    // A blocking call must not run inside a suspending withTransaction block; Room's check throws
    // in that case instead of letting the call proceed.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. With OR ABORT, a duplicate ObjId throws out of
    // insert, and finally ends the transaction without marking it successful, so rows inserted
    // earlier from the same list are rolled back too. For example, with ids 1, 2 and 1, the third
    // row fails and nothing is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfClientObjDataExtended.insert(objs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Integer> getObjIds() {
    // Reads only the id column, so the object columns are never decoded.
    final String _sql = "select objid from clientobjdataextended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count up front, so an empty table gives an empty list, not
      // null.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null element instead of being read as 0.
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
      // The cursor is closed before the pooled RoomSQLiteQuery is released back, whether the loop
      // finished or threw.
      _statement.release();
    }
  }

  @Override
  public List<ClientObjDataExtended> get() {
    // Selects every column, which __readClientObjDataExtended needs because it looks up every
    // column by name.
    final String _sql = "select * from clientobjdataextended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The shared reader builds the list, and the finally block below closes the cursor and
      // releases the query whether reading succeeds or throws.
      return __readClientObjDataExtended(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteObjsChunk(final List<Integer> objIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id. For ids 4, 9 and 12 the SQL reads "delete from
    // clientobjdataextended where objid in (?,?,?)", and the three values are bound at indices 1,
    // 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from clientobjdataextended where objid in (");
    final int _inputSize = objIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on every call rather than shared, because its placeholder count
    // changes with the size of the list.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : objIds) {
      // A null id is bound as NULL. In SQL, NULL is never equal to any objid, so that entry
      // deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction opens after binding and covers only the delete. When this runs inside
    // deleteObjs it nests in that transaction, and nothing commits until the outer transaction
    // ends successfully.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken from its holder here and given back in finally after the
    // transaction ends, so a failed delete still frees it for the next clear.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removing rows from the table makes the invalidation tracker report a change, so active
      // LiveData from load and loadUnconfirmedCount compute again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ClientObjDataExtended>> load() {
    // The query is acquired once and reused for every re-run of the LiveData below, not once per
    // run.
    final String _sql = "select * from clientobjdataextended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs the callable when it becomes active and again whenever the tracker reports
    // that clientobjdataextended has changed. false means the read is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"clientobjdataextended"}, false, new Callable<List<ClientObjDataExtended>>() {
      @Override
      public List<ClientObjDataExtended> call() throws Exception {
        // Each run opens a new cursor on the same query object and closes only the cursor. The
        // query must outlive all the runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readClientObjDataExtended(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable itself is finalized. Releasing it
        // after a single run would return it to the pool while later re-runs still use it.
        _statement.release();
      }
    });
  }

  // @Transaction: the chunked deletes of the interface's default method commit together.
  @Override
  public void deleteObjs(final List<Integer> objIds) {
    // A blocking transaction wraps the interface's default body. If that body throws,
    // setTransactionSuccessful is skipped and every delete it made is rolled back together.
    __db.beginTransaction();
    try {
      // The default body is called with this DAO, so its own calls, such as deleteObjsChunk, come
      // back to the methods of this class inside the open transaction.
      ObjDao.DefaultImpls.deleteObjs(ObjDaoImpl.this, objIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // @Transaction suspend: the interface's default method runs inside withTransaction.
  @Override
  public Object updateUnconfirmedEventsCount(final HashMap<Integer, Integer> counts,
      final Continuation<? super Unit> $completion) {
    // withTransaction suspends the caller, runs the block inside a transaction and resumes
    // $completion with the result. Seen from Java, the return value is either that result or the
    // coroutine suspension marker.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // __cont belongs to the transaction's coroutine. Passing it lets the default body suspend
        // and resume inside that transaction rather than in the caller's context.
        return ObjDao.DefaultImpls.updateUnconfirmedEventsCount(ObjDaoImpl.this, counts, __cont);
      }
    }, $completion);
  }

  @Override
  public Object setUnconfirmedCount(final int objId, final int count,
      final Continuation<? super Integer> $completion) {
    // true asks Room to run the callable as a transaction. The Integer it returns resumes the
    // caller through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared update statement is acquired for this call, and both placeholders are bound
        // again before it runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetUnconfirmedCount.acquire();
        // The placeholders are :count then :objId, in the order of the query text.
        _stmt.bindLong(1, count);
        _stmt.bindLong(2, objId);
        __db.beginTransaction();
        try {
          // The result is the number of rows changed. Because ObjId is unique,
          // setUnconfirmedCount(7, 3) gives 1 when object 7 is stored and 0, with nothing updated,
          // when it is not.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The statement is released after the transaction ends, in finally, so it returns to the
          // holder even when the update throws.
          __preparedStmtOfSetUnconfirmedCount.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<Integer> loadUnconfirmedCount() {
    // Adds the counts of all rows. For example, rows holding 2, 0 and 5 give 7.
    final String _sql = "select sum(UnconfirmedEventsCount) from clientobjdataextended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Uses the same tracker pattern as load, so the sum is computed again after any write to the
    // table, including setUnconfirmedCount and clear.
    return __db.getInvalidationTracker().createLiveData(new String[]{"clientobjdataextended"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // SUM over an empty table gives NULL, which is passed on as null.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            // The single aggregate value is read as an int from the first and only row.
            _result = _cursor.getInt(0);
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
        // As in load, the pooled query is kept for every re-run and released only when the
        // callable is finalized.
        _statement.release();
      }
    });
  }

  // Looks up every column index once by name before the loop. getColumnIndexOrThrow throws if a
  // column is absent, so the cursor must come from a query that returns every column, like "select
  // *". The method reads from the cursor's current position to the end and leaves closing the
  // cursor to the caller.
  private List<ClientObjDataExtended> __readClientObjDataExtended(final Cursor _cursor) {
    final int _cursorIndexOfForcedActiveMapIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "forcedActiveMapIcon");
    final int _cursorIndexOfUnconfirmedEventsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "UnconfirmedEventsCount");
    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
    final int _cursorIndexOfIsSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
    final int _cursorIndexOfIsMyObj = CursorUtil.getColumnIndexOrThrow(_cursor, "isMyObj");
    final int _cursorIndexOfIsDistanceValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isDistanceValid");
    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
    final int _cursorIndexOfTimeInMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMinutes");
    final int _cursorIndexOfIsNotAvailableForUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsNotAvailableForUser");
    final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
    final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
    final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
    final int _cursorIndexOfObjInputData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputData");
    final int _cursorIndexOfIsConfigEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConfigEditable");
    final int _cursorIndexOfSensors = CursorUtil.getColumnIndexOrThrow(_cursor, "Sensors");
    final int _cursorIndexOfSN = CursorUtil.getColumnIndexOrThrow(_cursor, "SN");
    final int _cursorIndexOfIsTagEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagEnabled");
    final int _cursorIndexOfObjHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjHardware");
    final int _cursorIndexOfObjPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjPhone");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
    final int _cursorIndexOfIsTagOrSensorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagOrSensorEnabled");
    final int _cursorIndexOfIsGsmCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGsmCommand");
    final int _cursorIndexOfIsGpsAccuracyCircleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGpsAccuracyCircleEnabled");
    final int _cursorIndexOfIsFuelVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFuelVehicle");
    final int _cursorIndexOfIsSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSensorRota");
    final int _cursorIndexOfIsSIMCard = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSIMCard");
    final int _cursorIndexOfHasCanTotalOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalOdometer");
    final int _cursorIndexOfHasMaxAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "HasMaxAcceleration");
    final int _cursorIndexOfHasSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "HasSensorAcc");
    final int _cursorIndexOfHasCanTotalFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalFuel");
    final int _cursorIndexOfIsInternalTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "IsInternalTemperature");
    final int _cursorIndexOfIsTempFirstSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFirstSensor");
    final int _cursorIndexOfIsTempSecondSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempSecondSensor");
    final int _cursorIndexOfIsTempThirdSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempThirdSensor");
    final int _cursorIndexOfIsTempFourthSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFourthSensor");
    final int _cursorIndexOfInternalTempInputName = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempInputName");
    final int _cursorIndexOfInternalTempUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempUnit");
    final int _cursorIndexOfTemp1InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1InputName");
    final int _cursorIndexOfTemp1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1Unit");
    final int _cursorIndexOfTemp2InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2InputName");
    final int _cursorIndexOfTemp2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2Unit");
    final int _cursorIndexOfTemp3InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3InputName");
    final int _cursorIndexOfTemp3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3Unit");
    final int _cursorIndexOfTemp4InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4InputName");
    final int _cursorIndexOfTemp4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4Unit");
    final int _cursorIndexOfFuelTank = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelTank");
    final int _cursorIndexOfHasBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "HasBattery");
    final int _cursorIndexOfObjExtName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjExtName");
    final int _cursorIndexOfObjFuelUseCity = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseCity");
    final int _cursorIndexOfObjFuelUseHighway = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseHighway");
    final int _cursorIndexOfObjFuelUseMixed = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseMixed");
    final int _cursorIndexOfMonthlyAvgFuelPerDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "MonthlyAvgFuelPerDistance");
    final int _cursorIndexOfObjLimitData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLimitData");
    final int _cursorIndexOfHighRotaValue = CursorUtil.getColumnIndexOrThrow(_cursor, "HighRotaValue");
    final int _cursorIndexOfAdminDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminDesc");
    final int _cursorIndexOfUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerHour");
    final int _cursorIndexOfUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerKilometer");
    final int _cursorIndexOfUsageCostPerUse = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerUse");
    final int _cursorIndexOfGroupUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHour");
    final int _cursorIndexOfGroupUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerKilometer");
    final int _cursorIndexOfGroupMinCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinCostOfUsage");
    final int _cursorIndexOfGroupParkingCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHour");
    final int _cursorIndexOfGroupMaxDailyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCost");
    final int _cursorIndexOfGroupUsageCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHourWithFuel");
    final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCostWithFuel");
    final int _cursorIndexOfGroupParkingCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHourWithFuel");
    final int _cursorIndexOfVehicleClass = CursorUtil.getColumnIndexOrThrow(_cursor, "VehicleClass");
    final int _cursorIndexOfObjBasePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointId");
    final int _cursorIndexOfObjBasePointName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointName");
    final int _cursorIndexOfObjSharingType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingType");
    final int _cursorIndexOfUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "UUID");
    final int _cursorIndexOfOwnerContactPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "OwnerContactPhone");
    final int _cursorIndexOfIntercomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "IntercomCode");
    final int _cursorIndexOfObjNote = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjNote");
    final int _cursorIndexOfObjRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjRegistrationNumber");
    final int _cursorIndexOfObjMake = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjMake");
    final int _cursorIndexOfObjModel = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjModel");
    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
    final int _cursorIndexOfBrandCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandCompanyName");
    final int _cursorIndexOfObjLockingModeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLockingModeMask");
    final int _cursorIndexOfMinPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MinPersons");
    final int _cursorIndexOfMaxPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxPersons");
    final int _cursorIndexOfClientCostData = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientCostData");
    final int _cursorIndexOfCustomIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomIconBase64Hash");
    final int _cursorIndexOfCustomMapIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomMapIconBase64Hash");
    final int _cursorIndexOfParkingNMSOrUUIDS = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingNMSOrUUIDS");
    final int _cursorIndexOfFuelCardPIN = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCardPIN");
    final int _cursorIndexOfObjSharingAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingAttributeMask");
    final int _cursorIndexOfOpeningHoursFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursFrom");
    final int _cursorIndexOfOpeningHoursTo = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursTo");
    final int _cursorIndexOfObjAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjAttributeMask");
    final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
    final int _cursorIndexOfCatalogPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "CatalogPrice");
    final int _cursorIndexOfAskingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "AskingPrice");
    final int _cursorIndexOfDamages = CursorUtil.getColumnIndexOrThrow(_cursor, "Damages");
    final int _cursorIndexOfObjProductionYear = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjProductionYear");
    final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "Odometer");
    final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
    final int _cursorIndexOfMediaType2Count = CursorUtil.getColumnIndexOrThrow(_cursor, "MediaType2Count");
    // The list is presized from the row count, and rows are added in the order the cursor returns
    // them. The select has no ORDER BY, so that order is not specified.
    final List<ClientObjDataExtended> _result = new ArrayList<ClientObjDataExtended>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Each row gets a new object. Its fields are then set one by one, so a column left out of
      // this loop would keep the object's constructor default.
      final ClientObjDataExtended _item = new ClientObjDataExtended();
      // NULL, 0 and non-zero map to null, false and true. That is the reverse of the three-state
      // bind.
      if (_cursor.isNull(_cursorIndexOfForcedActiveMapIcon)) {
        _item.forcedActiveMapIcon = null;
      } else {
        _item.forcedActiveMapIcon = _cursor.getInt(_cursorIndexOfForcedActiveMapIcon) != 0;
      }
      _item.UnconfirmedEventsCount = _cursor.getInt(_cursorIndexOfUnconfirmedEventsCount);
      // Restored through setters, mirroring the getters used in bind.
      _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
      _item.setSelectable(_cursor.getInt(_cursorIndexOfIsSelectable) != 0);
      _item.setMyObj(_cursor.getInt(_cursorIndexOfIsMyObj) != 0);
      _item.isDistanceValid = _cursor.getInt(_cursorIndexOfIsDistanceValid) != 0;
      _item.distance = _cursor.getDouble(_cursorIndexOfDistance);
      _item.timeInMinutes = _cursor.getDouble(_cursorIndexOfTimeInMinutes);
      _item.IsNotAvailableForUser = _cursor.getInt(_cursorIndexOfIsNotAvailableForUser) != 0;
      // ObjId is read as an int, although bind writes it with bindLong.
      _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
      if (_cursor.isNull(_cursorIndexOfObjName)) {
        _item.ObjName = null;
      } else {
        _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
      }
      _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
      if (_cursor.isNull(_cursorIndexOfGroupName)) {
        _item.GroupName = null;
      } else {
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
      }
      _item.ObjType = _cursor.getInt(_cursorIndexOfObjType);
      final String _tmp_1;
      // A NULL column gives null text, which is then handed to the decoder along with the type
      // token.
      if (_cursor.isNull(_cursorIndexOfObjInputData)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfObjInputData);
      }
      // Decodes the stored JSON into an ArrayList of ClientInputData, using INPUT_DATA_TYPE.
      _item.ObjInputData = JsonHelper.fromJsonWithType(_tmp_1, INPUT_DATA_TYPE);
      _item.IsConfigEditable = _cursor.getInt(_cursorIndexOfIsConfigEditable) != 0;
      final String _tmp_2;
      if (_cursor.isNull(_cursorIndexOfSensors)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = _cursor.getString(_cursorIndexOfSensors);
      }
      // Decodes the Sensors JSON with SENSORS_TYPE into an ArrayList of ClientSensorData.
      _item.Sensors = JsonHelper.fromJsonWithType(_tmp_2, SENSORS_TYPE);
      _item.SN = _cursor.getInt(_cursorIndexOfSN);
      _item.IsTagEnabled = _cursor.getInt(_cursorIndexOfIsTagEnabled) != 0;
      _item.ObjHardware = _cursor.getInt(_cursorIndexOfObjHardware);
      if (_cursor.isNull(_cursorIndexOfObjPhone)) {
        _item.ObjPhone = null;
      } else {
        _item.ObjPhone = _cursor.getString(_cursorIndexOfObjPhone);
      }
      if (_cursor.isNull(_cursorIndexOfVersion)) {
        _item.Version = null;
      } else {
        _item.Version = _cursor.getString(_cursorIndexOfVersion);
      }
      _item.IsTagOrSensorEnabled = _cursor.getInt(_cursorIndexOfIsTagOrSensorEnabled) != 0;
      _item.IsGsmCommand = _cursor.getInt(_cursorIndexOfIsGsmCommand) != 0;
      _item.IsGpsAccuracyCircleEnabled = _cursor.getInt(_cursorIndexOfIsGpsAccuracyCircleEnabled) != 0;
      _item.IsFuelVehicle = _cursor.getInt(_cursorIndexOfIsFuelVehicle) != 0;
      _item.IsSensorRota = _cursor.getInt(_cursorIndexOfIsSensorRota) != 0;
      _item.IsSIMCard = _cursor.getInt(_cursorIndexOfIsSIMCard) != 0;
      _item.HasCanTotalOdometer = _cursor.getInt(_cursorIndexOfHasCanTotalOdometer) != 0;
      _item.HasMaxAcceleration = _cursor.getInt(_cursorIndexOfHasMaxAcceleration) != 0;
      _item.HasSensorAcc = _cursor.getInt(_cursorIndexOfHasSensorAcc) != 0;
      _item.HasCanTotalFuel = _cursor.getInt(_cursorIndexOfHasCanTotalFuel) != 0;
      _item.IsInternalTemperature = _cursor.getInt(_cursorIndexOfIsInternalTemperature) != 0;
      _item.IsTempFirstSensor = _cursor.getInt(_cursorIndexOfIsTempFirstSensor) != 0;
      _item.IsTempSecondSensor = _cursor.getInt(_cursorIndexOfIsTempSecondSensor) != 0;
      _item.IsTempThirdSensor = _cursor.getInt(_cursorIndexOfIsTempThirdSensor) != 0;
      _item.IsTempFourthSensor = _cursor.getInt(_cursorIndexOfIsTempFourthSensor) != 0;
      if (_cursor.isNull(_cursorIndexOfInternalTempInputName)) {
        _item.InternalTempInputName = null;
      } else {
        _item.InternalTempInputName = _cursor.getString(_cursorIndexOfInternalTempInputName);
      }
      if (_cursor.isNull(_cursorIndexOfInternalTempUnit)) {
        _item.InternalTempUnit = null;
      } else {
        _item.InternalTempUnit = _cursor.getString(_cursorIndexOfInternalTempUnit);
      }
      if (_cursor.isNull(_cursorIndexOfTemp1InputName)) {
        _item.Temp1InputName = null;
      } else {
        _item.Temp1InputName = _cursor.getString(_cursorIndexOfTemp1InputName);
      }
      if (_cursor.isNull(_cursorIndexOfTemp1Unit)) {
        _item.Temp1Unit = null;
      } else {
        _item.Temp1Unit = _cursor.getString(_cursorIndexOfTemp1Unit);
      }
      if (_cursor.isNull(_cursorIndexOfTemp2InputName)) {
        _item.Temp2InputName = null;
      } else {
        _item.Temp2InputName = _cursor.getString(_cursorIndexOfTemp2InputName);
      }
      if (_cursor.isNull(_cursorIndexOfTemp2Unit)) {
        _item.Temp2Unit = null;
      } else {
        _item.Temp2Unit = _cursor.getString(_cursorIndexOfTemp2Unit);
      }
      if (_cursor.isNull(_cursorIndexOfTemp3InputName)) {
        _item.Temp3InputName = null;
      } else {
        _item.Temp3InputName = _cursor.getString(_cursorIndexOfTemp3InputName);
      }
      if (_cursor.isNull(_cursorIndexOfTemp3Unit)) {
        _item.Temp3Unit = null;
      } else {
        _item.Temp3Unit = _cursor.getString(_cursorIndexOfTemp3Unit);
      }
      if (_cursor.isNull(_cursorIndexOfTemp4InputName)) {
        _item.Temp4InputName = null;
      } else {
        _item.Temp4InputName = _cursor.getString(_cursorIndexOfTemp4InputName);
      }
      if (_cursor.isNull(_cursorIndexOfTemp4Unit)) {
        _item.Temp4Unit = null;
      } else {
        _item.Temp4Unit = _cursor.getString(_cursorIndexOfTemp4Unit);
      }
      _item.FuelTank = _cursor.getDouble(_cursorIndexOfFuelTank);
      _item.HasBattery = _cursor.getInt(_cursorIndexOfHasBattery) != 0;
      if (_cursor.isNull(_cursorIndexOfObjExtName)) {
        _item.ObjExtName = null;
      } else {
        _item.ObjExtName = _cursor.getString(_cursorIndexOfObjExtName);
      }
      _item.ObjFuelUseCity = _cursor.getDouble(_cursorIndexOfObjFuelUseCity);
      _item.ObjFuelUseHighway = _cursor.getDouble(_cursorIndexOfObjFuelUseHighway);
      _item.ObjFuelUseMixed = _cursor.getDouble(_cursorIndexOfObjFuelUseMixed);
      _item.MonthlyAvgFuelPerDistance = _cursor.getDouble(_cursorIndexOfMonthlyAvgFuelPerDistance);
      final String _tmp_3;
      if (_cursor.isNull(_cursorIndexOfObjLimitData)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = _cursor.getString(_cursorIndexOfObjLimitData);
      }
      // Decodes the limit data JSON into an ObjLimitData object.
      _item.ObjLimitData = JsonHelper.fromJsonWithType(_tmp_3, OBJ_LIMIT_DATA_TYPE);
      _item.HighRotaValue = _cursor.getInt(_cursorIndexOfHighRotaValue);
      if (_cursor.isNull(_cursorIndexOfAdminDesc)) {
        _item.AdminDesc = null;
      } else {
        _item.AdminDesc = _cursor.getString(_cursorIndexOfAdminDesc);
      }
      _item.UsageCostPerHour = _cursor.getDouble(_cursorIndexOfUsageCostPerHour);
      _item.UsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfUsageCostPerKilometer);
      _item.UsageCostPerUse = _cursor.getDouble(_cursorIndexOfUsageCostPerUse);
      _item.GroupUsageCostPerHour = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHour);
      _item.GroupUsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerKilometer);
      _item.GroupMinCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinCostOfUsage);
      _item.GroupParkingCostPerHour = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHour);
      _item.GroupMaxDailyTimeCost = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCost);
      _item.GroupUsageCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHourWithFuel);
      _item.GroupMaxDailyTimeCostWithFuel = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCostWithFuel);
      _item.GroupParkingCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHourWithFuel);
      if (_cursor.isNull(_cursorIndexOfVehicleClass)) {
        _item.VehicleClass = null;
      } else {
        _item.VehicleClass = _cursor.getString(_cursorIndexOfVehicleClass);
      }
      _item.ObjBasePointId = _cursor.getInt(_cursorIndexOfObjBasePointId);
      if (_cursor.isNull(_cursorIndexOfObjBasePointName)) {
        _item.ObjBasePointName = null;
      } else {
        _item.ObjBasePointName = _cursor.getString(_cursorIndexOfObjBasePointName);
      }
      // The column ObjSharingType goes back into ObjSharingTypeValue, the same field that bind
      // read from.
      _item.ObjSharingTypeValue = _cursor.getInt(_cursorIndexOfObjSharingType);
      if (_cursor.isNull(_cursorIndexOfUUID)) {
        _item.UUID = null;
      } else {
        _item.UUID = _cursor.getString(_cursorIndexOfUUID);
      }
      if (_cursor.isNull(_cursorIndexOfOwnerContactPhone)) {
        _item.OwnerContactPhone = null;
      } else {
        _item.OwnerContactPhone = _cursor.getString(_cursorIndexOfOwnerContactPhone);
      }
      if (_cursor.isNull(_cursorIndexOfIntercomCode)) {
        _item.IntercomCode = null;
      } else {
        _item.IntercomCode = _cursor.getString(_cursorIndexOfIntercomCode);
      }
      if (_cursor.isNull(_cursorIndexOfObjNote)) {
        _item.ObjNote = null;
      } else {
        _item.ObjNote = _cursor.getString(_cursorIndexOfObjNote);
      }
      if (_cursor.isNull(_cursorIndexOfObjRegistrationNumber)) {
        _item.ObjRegistrationNumber = null;
      } else {
        _item.ObjRegistrationNumber = _cursor.getString(_cursorIndexOfObjRegistrationNumber);
      }
      if (_cursor.isNull(_cursorIndexOfObjMake)) {
        _item.ObjMake = null;
      } else {
        _item.ObjMake = _cursor.getString(_cursorIndexOfObjMake);
      }
      if (_cursor.isNull(_cursorIndexOfObjModel)) {
        _item.ObjModel = null;
      } else {
        _item.ObjModel = _cursor.getString(_cursorIndexOfObjModel);
      }
      _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
      if (_cursor.isNull(_cursorIndexOfBrandCompanyName)) {
        _item.BrandCompanyName = null;
      } else {
        _item.BrandCompanyName = _cursor.getString(_cursorIndexOfBrandCompanyName);
      }
      // The column ObjLockingModeMask goes back into ObjLockingModeMaskValue.
      _item.ObjLockingModeMaskValue = _cursor.getInt(_cursorIndexOfObjLockingModeMask);
      _item.MinPersons = _cursor.getInt(_cursorIndexOfMinPersons);
      _item.MaxPersons = _cursor.getInt(_cursorIndexOfMaxPersons);
      final String _tmp_4;
      if (_cursor.isNull(_cursorIndexOfClientCostData)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getString(_cursorIndexOfClientCostData);
      }
      // ClientCostConverter.fromJson receives null text when the column is NULL, matching what it
      // produced through toJson at bind time.
      _item.ClientCostData = ClientCostConverter.fromJson(_tmp_4);
      if (_cursor.isNull(_cursorIndexOfCustomIconBase64Hash)) {
        _item.CustomIconBase64Hash = null;
      } else {
        _item.CustomIconBase64Hash = _cursor.getString(_cursorIndexOfCustomIconBase64Hash);
      }
      if (_cursor.isNull(_cursorIndexOfCustomMapIconBase64Hash)) {
        _item.CustomMapIconBase64Hash = null;
      } else {
        _item.CustomMapIconBase64Hash = _cursor.getString(_cursorIndexOfCustomMapIconBase64Hash);
      }
      if (_cursor.isNull(_cursorIndexOfParkingNMSOrUUIDS)) {
        _item.ParkingNMSOrUUIDS = null;
      } else {
        _item.ParkingNMSOrUUIDS = _cursor.getString(_cursorIndexOfParkingNMSOrUUIDS);
      }
      if (_cursor.isNull(_cursorIndexOfFuelCardPIN)) {
        _item.FuelCardPIN = null;
      } else {
        _item.FuelCardPIN = _cursor.getString(_cursorIndexOfFuelCardPIN);
      }
      // Read with getLong to match the long the bind step stored.
      _item.ObjSharingAttributeMaskValue = _cursor.getLong(_cursorIndexOfObjSharingAttributeMask);
      final String _tmp_5;
      if (_cursor.isNull(_cursorIndexOfOpeningHoursFrom)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = _cursor.getString(_cursorIndexOfOpeningHoursFrom);
      }
      // parseDateTime reverses the formatDateTime call made in bind. Both opening-hours columns
      // pass through it, and NULL text reaches it as null.
      _item.OpeningHoursFrom = DateTimeConverter.parseDateTime(_tmp_5);
      final String _tmp_6;
      if (_cursor.isNull(_cursorIndexOfOpeningHoursTo)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = _cursor.getString(_cursorIndexOfOpeningHoursTo);
      }
      _item.OpeningHoursTo = DateTimeConverter.parseDateTime(_tmp_6);
      _item.ObjAttributeMask = _cursor.getLong(_cursorIndexOfObjAttributeMask);
      _item.Priority = _cursor.getInt(_cursorIndexOfPriority);
      // A NULL column leaves the price null rather than 0.0, keeping the distinction made in bind.
      if (_cursor.isNull(_cursorIndexOfCatalogPrice)) {
        _item.CatalogPrice = null;
      } else {
        _item.CatalogPrice = _cursor.getDouble(_cursorIndexOfCatalogPrice);
      }
      if (_cursor.isNull(_cursorIndexOfAskingPrice)) {
        _item.AskingPrice = null;
      } else {
        _item.AskingPrice = _cursor.getDouble(_cursorIndexOfAskingPrice);
      }
      if (_cursor.isNull(_cursorIndexOfDamages)) {
        _item.Damages = null;
      } else {
        _item.Damages = _cursor.getString(_cursorIndexOfDamages);
      }
      _item.ObjProductionYear = _cursor.getInt(_cursorIndexOfObjProductionYear);
      _item.Odometer = _cursor.getDouble(_cursorIndexOfOdometer);
      // getLong keeps the full width of the ChangeId written by bind.
      _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
      final String _tmp_7;
      if (_cursor.isNull(_cursorIndexOfMediaType2Count)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = _cursor.getString(_cursorIndexOfMediaType2Count);
      }
      // Restores the media count map from JSON using MEDIA_TYPE_2_COUNT_TYPE, so the keys come
      // back as Long and the values as Integer.
      _item.MediaType2Count = JsonHelper.fromJsonWithType(_tmp_7, MEDIA_TYPE_2_COUNT_TYPE);
      _result.add(_item);
    }
    return _result;
  }

  /**
   * No converter instances are needed: the converters are called through static methods.
   */
  public static List<Class<?>> getTypeConverters() {
    return Collections.emptyList();
  }
}
