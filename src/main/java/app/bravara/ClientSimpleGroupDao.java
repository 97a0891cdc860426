package app.bravara;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import converters.QuestionnaireConverter;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;
import app.time.DateTimeConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientSimpleGroupDao implements ClientGroupDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ClientSimpleGroupData> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  // The insert adapter and the delete statement are created once here and reused for the life of
  // this DAO.
  public ClientSimpleGroupDao(RoomDatabase database) {
    this.database = database;
    // The adapter supplies the SQL once and binds each entity's fields into it on every insert.
    this.insertionAdapter = new EntityInsertionAdapter<ClientSimpleGroupData>(database) {
      @Override
      public String createQuery() {
        // The 53 column names and the 53 placeholders must stay in the same order as the indexes
        // used in bind below. Adding, removing or reordering a column means changing this list,
        // the bind indexes, and both row mappings in get() and load(). Under INSERT OR REPLACE, a
        // row that conflicts on a key replaces the stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `ClientSimpleGroupData` (`GroupUsageCostPerHour`,`GroupUsageCostPerKilometer`,`GroupParkingCostPerHour`,`GroupMinCostOfUsage`,`GroupMaxDailyTimeCost`,`GroupSharingAttributeMask`,`GroupCheckIn`,`GroupCheckOut`,`GroupDailyTimeCostWithFuelFee`,`GroupFuelCostUnit`,`GroupMinDrivingStyleForDiscount`,`GroupDrivingStyleDepositDiscount`,`CompanyId`,`GroupId`,`SelneRiaQuestionnaire`,`GroupDamageAssuranceCost`,`GroupUsageCostPerHourWithFuel`,`GroupMaxDailyTimeCostWithFuel`,`GroupParkingCostPerHourWithFuel`,`GroupHourlyTimeCost`,`GroupHourlyCostPerKilometer`,`GroupMonthlyTimeCostWithFuelFee`,`GroupDistanceIncludedInMonthlyCost`,`GroupWeeklyTimeCostWithFuelFee`,`GroupDistanceIncludedInWeeklyCost`,`GroupWeeklyCostPerKilometer`,`GroupMonthlyCostPerKilometer`,`GroupReturnDelayHourlyCost`,`GroupReturnDelayDailyCost`,`GroupReturnDelayDailyCostAfter`,`GroupReducedHourlyTimeCost`,`GroupReducedHourlyTimeCostAfter`,`GroupDistanceIncludedInHourlyCost`,`GroupMinMonthlyWithFuelFeeCostOfUsage`,`GroupMinWeeklyWithFuelFeeCostOfUsage`,`GroupMinDailyWithFuelFeeCostOfUsage`,`GroupMinMonthDailyWithFuelFeeCostOfUsage`,`GroupMonthDailyTimeCostWithFuelFee`,`GroupDistanceIncludedInMonthDailyCost`,`GroupMonthDailyCostPerKilometer`,`GroupMinWeekDailyWithFuelFeeCostOfUsage`,`GroupWeekDailyTimeCostWithFuelFee`,`GroupDistanceIncludedInWeekDailyCost`,`GroupWeekDailyCostPerKilometer`,`ReservationMinDuration`,`ReservationMinStartDate`,`ReservationMaxDuration`,`ReservationMaxStopDate`,`GroupMonthlyNoFuelFeeTimeCost`,`GroupDistanceIncludedInMonthlyNoFuelFeeCost`,`GroupMonthlyNoFuelFeeCostPerKilometer`,`GroupMinMonthlyNoFuelFeeCostOfUsage`,`ChangeId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(b1.m_2 statement, ClientSimpleGroupData entity) {
        statement.L(1, entity.GroupUsageCostPerHour);
        statement.L(2, entity.GroupUsageCostPerKilometer);
        statement.L(3, entity.GroupParkingCostPerHour);
        statement.L(4, entity.GroupMinCostOfUsage);
        statement.L(5, entity.GroupMaxDailyTimeCost);
        // GroupSharingAttributeMask is read back with getLong, so its full 64-bit value makes the
        // round trip.
        statement.T(6, entity.GroupSharingAttributeMask);
        // The date is turned into text before it is stored. A null result takes a separate branch
        // rather than being passed on. get() and load() read it back with parseDateTime.
        final String _tmp = DateTimeConverter.formatDateTime(entity.GroupCheckIn);
        if (_tmp == null) {
          statement.z0(7);
        } else {
          statement.B(7, _tmp);
        }
        final String _tmp_1 = DateTimeConverter.formatDateTime(entity.GroupCheckOut);
        if (_tmp_1 == null) {
          statement.z0(8);
        } else {
          statement.B(8, _tmp_1);
        }
        statement.L(9, entity.GroupDailyTimeCostWithFuelFee);
        statement.L(10, entity.GroupFuelCostUnit);
        statement.T(11, entity.GroupMinDrivingStyleForDiscount);
        statement.T(12, entity.GroupDrivingStyleDepositDiscount);
        statement.T(13, entity.CompanyId);
        statement.T(14, entity.GroupId);
        // The questionnaire is stored as serialized text, with the same null split as the dates.
        // It is read back through QuestionnaireConverter.deserialize.
        final String _tmp_2 = QuestionnaireConverter.serialize(entity.SelneRiaQuestionnaire);
        if (_tmp_2 == null) {
          statement.z0(15);
        } else {
          statement.B(15, _tmp_2);
        }
        statement.L(16, entity.GroupDamageAssuranceCost);
        statement.L(17, entity.GroupUsageCostPerHourWithFuel);
        statement.L(18, entity.GroupMaxDailyTimeCostWithFuel);
        statement.L(19, entity.GroupParkingCostPerHourWithFuel);
        statement.L(20, entity.GroupHourlyTimeCost);
        statement.L(21, entity.GroupHourlyCostPerKilometer);
        statement.L(22, entity.GroupMonthlyTimeCostWithFuelFee);
        statement.T(23, entity.GroupDistanceIncludedInMonthlyCost);
        statement.L(24, entity.GroupWeeklyTimeCostWithFuelFee);
        statement.T(25, entity.GroupDistanceIncludedInWeeklyCost);
        statement.L(26, entity.GroupWeeklyCostPerKilometer);
        statement.L(27, entity.GroupMonthlyCostPerKilometer);
        statement.L(28, entity.GroupReturnDelayHourlyCost);
        statement.L(29, entity.GroupReturnDelayDailyCost);
        statement.T(30, entity.GroupReturnDelayDailyCostAfter);
        statement.L(31, entity.GroupReducedHourlyTimeCost);
        statement.T(32, entity.GroupReducedHourlyTimeCostAfter);
        statement.T(33, entity.GroupDistanceIncludedInHourlyCost);
        statement.L(34, entity.GroupMinMonthlyWithFuelFeeCostOfUsage);
        statement.L(35, entity.GroupMinWeeklyWithFuelFeeCostOfUsage);
        statement.L(36, entity.GroupMinDailyWithFuelFeeCostOfUsage);
        statement.L(37, entity.GroupMinMonthDailyWithFuelFeeCostOfUsage);
        statement.L(38, entity.GroupMonthDailyTimeCostWithFuelFee);
        statement.T(39, entity.GroupDistanceIncludedInMonthDailyCost);
        statement.L(40, entity.GroupMonthDailyCostPerKilometer);
        statement.L(41, entity.GroupMinWeekDailyWithFuelFeeCostOfUsage);
        statement.L(42, entity.GroupWeekDailyTimeCostWithFuelFee);
        statement.T(43, entity.GroupDistanceIncludedInWeekDailyCost);
        statement.L(44, entity.GroupWeekDailyCostPerKilometer);
        statement.T(45, entity.ReservationMinDuration);
        statement.T(46, entity.ReservationMinStartDate);
        statement.T(47, entity.ReservationMaxDuration);
        statement.T(48, entity.ReservationMaxStopDate);
        statement.L(49, entity.GroupMonthlyNoFuelFeeTimeCost);
        statement.T(50, entity.GroupDistanceIncludedInMonthlyNoFuelFeeCost);
        statement.L(51, entity.GroupMonthlyNoFuelFeeCostPerKilometer);
        statement.L(52, entity.GroupMinMonthlyNoFuelFeeCostOfUsage);
        // ChangeId is the only boxed numeric field, and the only number that can be absent. get()
        // and load() restore null when the column is null.
        final Long _tmp_3 = entity.ChangeId;
        if (_tmp_3 == null) {
          statement.z0(53);
        } else {
          statement.T(53, _tmp_3);
        }
      }
    };
    // The delete statement is built once per DAO and then reused by every deleteAll call through
    // acquire and release.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM ClientSimpleGroupData";
        return query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // This is Room's check that this blocking call is not made while a suspending transaction is
    // in progress.
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and released in the finally block, after the
    // transaction ends. This happens even when execution throws.
    final b1.m_2 _stmt = this.deleteAllStatement.acquire();
    // setTransactionSuccessful is reached only if execution returns normally. Otherwise
    // endTransaction rolls the delete back and the table is left as it was.
    this.database.beginTransaction();
    try {
      _stmt.F();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  // All rows in the list are written in one transaction. Either every row lands or, if one fails,
  // none do.
  @Override
  public void insert(final List<? extends ClientSimpleGroupData> infos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Each entity goes through the INSERT OR REPLACE statement, so inserting an existing group
      // overwrites its row.
      this.insertionAdapter.insert(infos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final List<Integer> groupIds) {
    this.database.assertNotSuspendingTransaction();
    // The SQL text depends on the list length, so it is built and compiled on every call instead
    // of being shared like the deleteAll statement.
    final StringBuilder _stringBuilder = a1.f_2.b();
    _stringBuilder.append("DELETE FROM ClientSimpleGroupData WHERE GroupId in (");
    final int _inputSize = groupIds.size();
    a1.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final b1.m_2 _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    // Items are walked in list order, with indexes starting at 1. The SQL built above must
    // therefore hold exactly groupIds.size() parameters. A null groupIds fails at size() before
    // any SQL runs.
    for (Integer _item : groupIds) {
      // A null id takes its own branch rather than being unboxed, since intValue() on null would
      // throw.
      if (_item == null) {
        _stmt.z0(_argIndex);
      } else {
        _stmt.T(_argIndex, _item.intValue());
      }
      _argIndex++;
    }
    // The statement is fully bound before the transaction opens. Only the execution itself is
    // inside the transaction.
    this.database.beginTransaction();
    try {
      _stmt.F();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // This is a blocking one-shot read of every row. An empty table gives an empty list, never null.
  @Override
  public List<ClientSimpleGroupData> get() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    // The zero means the query takes no bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = a1.c_2.b(this.database, _statement, false, null);
    try {
      // Column positions are looked up once, by name, before the row loop. The row mapping
      // therefore does not depend on the order in which SELECT * returns the columns.
      final int _cursorIndexOfGroupUsageCostPerHour = a1.b_2.e(_cursor, "GroupUsageCostPerHour");
      final int _cursorIndexOfGroupUsageCostPerKilometer = a1.b_2.e(_cursor, "GroupUsageCostPerKilometer");
      final int _cursorIndexOfGroupParkingCostPerHour = a1.b_2.e(_cursor, "GroupParkingCostPerHour");
      final int _cursorIndexOfGroupMinCostOfUsage = a1.b_2.e(_cursor, "GroupMinCostOfUsage");
      final int _cursorIndexOfGroupMaxDailyTimeCost = a1.b_2.e(_cursor, "GroupMaxDailyTimeCost");
      final int _cursorIndexOfGroupSharingAttributeMask = a1.b_2.e(_cursor, "GroupSharingAttributeMask");
      final int _cursorIndexOfGroupCheckIn = a1.b_2.e(_cursor, "GroupCheckIn");
      final int _cursorIndexOfGroupCheckOut = a1.b_2.e(_cursor, "GroupCheckOut");
      final int _cursorIndexOfGroupDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupFuelCostUnit = a1.b_2.e(_cursor, "GroupFuelCostUnit");
      final int _cursorIndexOfGroupMinDrivingStyleForDiscount = a1.b_2.e(_cursor, "GroupMinDrivingStyleForDiscount");
      final int _cursorIndexOfGroupDrivingStyleDepositDiscount = a1.b_2.e(_cursor, "GroupDrivingStyleDepositDiscount");
      final int _cursorIndexOfCompanyId = a1.b_2.e(_cursor, "CompanyId");
      final int _cursorIndexOfGroupId = a1.b_2.e(_cursor, "GroupId");
      final int _cursorIndexOfSelneRiaQuestionnaire = a1.b_2.e(_cursor, "SelneRiaQuestionnaire");
      final int _cursorIndexOfGroupDamageAssuranceCost = a1.b_2.e(_cursor, "GroupDamageAssuranceCost");
      final int _cursorIndexOfGroupUsageCostPerHourWithFuel = a1.b_2.e(_cursor, "GroupUsageCostPerHourWithFuel");
      final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = a1.b_2.e(_cursor, "GroupMaxDailyTimeCostWithFuel");
      final int _cursorIndexOfGroupParkingCostPerHourWithFuel = a1.b_2.e(_cursor, "GroupParkingCostPerHourWithFuel");
      final int _cursorIndexOfGroupHourlyTimeCost = a1.b_2.e(_cursor, "GroupHourlyTimeCost");
      final int _cursorIndexOfGroupHourlyCostPerKilometer = a1.b_2.e(_cursor, "GroupHourlyCostPerKilometer");
      final int _cursorIndexOfGroupMonthlyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupMonthlyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInMonthlyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthlyCost");
      final int _cursorIndexOfGroupWeeklyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupWeeklyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInWeeklyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInWeeklyCost");
      final int _cursorIndexOfGroupWeeklyCostPerKilometer = a1.b_2.e(_cursor, "GroupWeeklyCostPerKilometer");
      final int _cursorIndexOfGroupMonthlyCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthlyCostPerKilometer");
      final int _cursorIndexOfGroupReturnDelayHourlyCost = a1.b_2.e(_cursor, "GroupReturnDelayHourlyCost");
      final int _cursorIndexOfGroupReturnDelayDailyCost = a1.b_2.e(_cursor, "GroupReturnDelayDailyCost");
      final int _cursorIndexOfGroupReturnDelayDailyCostAfter = a1.b_2.e(_cursor, "GroupReturnDelayDailyCostAfter");
      final int _cursorIndexOfGroupReducedHourlyTimeCost = a1.b_2.e(_cursor, "GroupReducedHourlyTimeCost");
      final int _cursorIndexOfGroupReducedHourlyTimeCostAfter = a1.b_2.e(_cursor, "GroupReducedHourlyTimeCostAfter");
      final int _cursorIndexOfGroupDistanceIncludedInHourlyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInHourlyCost");
      final int _cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthlyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinWeeklyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMonthDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupMonthDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInMonthDailyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthDailyCost");
      final int _cursorIndexOfGroupMonthDailyCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthDailyCostPerKilometer");
      final int _cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinWeekDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupWeekDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupWeekDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInWeekDailyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInWeekDailyCost");
      final int _cursorIndexOfGroupWeekDailyCostPerKilometer = a1.b_2.e(_cursor, "GroupWeekDailyCostPerKilometer");
      final int _cursorIndexOfReservationMinDuration = a1.b_2.e(_cursor, "ReservationMinDuration");
      final int _cursorIndexOfReservationMinStartDate = a1.b_2.e(_cursor, "ReservationMinStartDate");
      final int _cursorIndexOfReservationMaxDuration = a1.b_2.e(_cursor, "ReservationMaxDuration");
      final int _cursorIndexOfReservationMaxStopDate = a1.b_2.e(_cursor, "ReservationMaxStopDate");
      final int _cursorIndexOfGroupMonthlyNoFuelFeeTimeCost = a1.b_2.e(_cursor, "GroupMonthlyNoFuelFeeTimeCost");
      final int _cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthlyNoFuelFeeCost");
      final int _cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthlyNoFuelFeeCostPerKilometer");
      final int _cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthlyNoFuelFeeCostOfUsage");
      final int _cursorIndexOfChangeId = a1.b_2.e(_cursor, "ChangeId");
      // The list is sized to the cursor's row count, so it does not grow while rows are added.
      final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClientSimpleGroupData _item;
        _item = new ClientSimpleGroupData();
        // Only GroupCheckIn, GroupCheckOut, SelneRiaQuestionnaire and ChangeId are tested for null.
        // Every other field is read straight into a primitive.
        _item.GroupUsageCostPerHour = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHour);
        _item.GroupUsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerKilometer);
        _item.GroupParkingCostPerHour = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHour);
        _item.GroupMinCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinCostOfUsage);
        _item.GroupMaxDailyTimeCost = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCost);
        _item.GroupSharingAttributeMask = _cursor.getLong(_cursorIndexOfGroupSharingAttributeMask);
        final String _tmp;
        // A NULL column is passed to parseDateTime as null rather than read with getString.
        if (_cursor.isNull(_cursorIndexOfGroupCheckIn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfGroupCheckIn);
        }
        _item.GroupCheckIn = DateTimeConverter.parseDateTime(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfGroupCheckOut)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfGroupCheckOut);
        }
        _item.GroupCheckOut = DateTimeConverter.parseDateTime(_tmp_1);
        _item.GroupDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupDailyTimeCostWithFuelFee);
        _item.GroupFuelCostUnit = _cursor.getDouble(_cursorIndexOfGroupFuelCostUnit);
        _item.GroupMinDrivingStyleForDiscount = _cursor.getInt(_cursorIndexOfGroupMinDrivingStyleForDiscount);
        _item.GroupDrivingStyleDepositDiscount = _cursor.getInt(_cursorIndexOfGroupDrivingStyleDepositDiscount);
        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSelneRiaQuestionnaire)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSelneRiaQuestionnaire);
        }
        _item.SelneRiaQuestionnaire = QuestionnaireConverter.deserialize(_tmp_2);
        _item.GroupDamageAssuranceCost = _cursor.getDouble(_cursorIndexOfGroupDamageAssuranceCost);
        _item.GroupUsageCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHourWithFuel);
        _item.GroupMaxDailyTimeCostWithFuel = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCostWithFuel);
        _item.GroupParkingCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHourWithFuel);
        _item.GroupHourlyTimeCost = _cursor.getDouble(_cursorIndexOfGroupHourlyTimeCost);
        _item.GroupHourlyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupHourlyCostPerKilometer);
        _item.GroupMonthlyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupMonthlyTimeCostWithFuelFee);
        _item.GroupDistanceIncludedInMonthlyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthlyCost);
        _item.GroupWeeklyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupWeeklyTimeCostWithFuelFee);
        _item.GroupDistanceIncludedInWeeklyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInWeeklyCost);
        _item.GroupWeeklyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupWeeklyCostPerKilometer);
        _item.GroupMonthlyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthlyCostPerKilometer);
        _item.GroupReturnDelayHourlyCost = _cursor.getDouble(_cursorIndexOfGroupReturnDelayHourlyCost);
        _item.GroupReturnDelayDailyCost = _cursor.getDouble(_cursorIndexOfGroupReturnDelayDailyCost);
        _item.GroupReturnDelayDailyCostAfter = _cursor.getInt(_cursorIndexOfGroupReturnDelayDailyCostAfter);
        _item.GroupReducedHourlyTimeCost = _cursor.getDouble(_cursorIndexOfGroupReducedHourlyTimeCost);
        _item.GroupReducedHourlyTimeCostAfter = _cursor.getInt(_cursorIndexOfGroupReducedHourlyTimeCostAfter);
        _item.GroupDistanceIncludedInHourlyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInHourlyCost);
        _item.GroupMinMonthlyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage);
        _item.GroupMinWeeklyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage);
        _item.GroupMinDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage);
        _item.GroupMinMonthDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage);
        _item.GroupMonthDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupMonthDailyTimeCostWithFuelFee);
        _item.GroupDistanceIncludedInMonthDailyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthDailyCost);
        _item.GroupMonthDailyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthDailyCostPerKilometer);
        _item.GroupMinWeekDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage);
        _item.GroupWeekDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupWeekDailyTimeCostWithFuelFee);
        _item.GroupDistanceIncludedInWeekDailyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInWeekDailyCost);
        _item.GroupWeekDailyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupWeekDailyCostPerKilometer);
        _item.ReservationMinDuration = _cursor.getInt(_cursorIndexOfReservationMinDuration);
        _item.ReservationMinStartDate = _cursor.getInt(_cursorIndexOfReservationMinStartDate);
        _item.ReservationMaxDuration = _cursor.getInt(_cursorIndexOfReservationMaxDuration);
        _item.ReservationMaxStopDate = _cursor.getInt(_cursorIndexOfReservationMaxStopDate);
        _item.GroupMonthlyNoFuelFeeTimeCost = _cursor.getDouble(_cursorIndexOfGroupMonthlyNoFuelFeeTimeCost);
        _item.GroupDistanceIncludedInMonthlyNoFuelFeeCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost);
        _item.GroupMonthlyNoFuelFeeCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer);
        _item.GroupMinMonthlyNoFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage);
        // A null ChangeId column stays null on the entity instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfChangeId)) {
          _item.ChangeId = null;
        } else {
          _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally. Both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientSimpleGroupData>> load() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    // The query is acquired once here and shared by every re-run of the callable. Only the cursor
    // is opened and closed on each refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs the callable whenever the ClientSimpleGroupData table is invalidated,
    // such as after insert, deleteAll or deleteByIds. The false argument means the query is not
    // wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleGroupData"},false,new Callable<List<ClientSimpleGroupData>>() {
      @Override
      public List<ClientSimpleGroupData> call() throws Exception {
        // This refers to the outer database field, because the call runs inside the anonymous
        // callable.
        final Cursor _cursor = a1.c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfGroupUsageCostPerHour = a1.b_2.e(_cursor, "GroupUsageCostPerHour");
          final int _cursorIndexOfGroupUsageCostPerKilometer = a1.b_2.e(_cursor, "GroupUsageCostPerKilometer");
          final int _cursorIndexOfGroupParkingCostPerHour = a1.b_2.e(_cursor, "GroupParkingCostPerHour");
          final int _cursorIndexOfGroupMinCostOfUsage = a1.b_2.e(_cursor, "GroupMinCostOfUsage");
          final int _cursorIndexOfGroupMaxDailyTimeCost = a1.b_2.e(_cursor, "GroupMaxDailyTimeCost");
          final int _cursorIndexOfGroupSharingAttributeMask = a1.b_2.e(_cursor, "GroupSharingAttributeMask");
          final int _cursorIndexOfGroupCheckIn = a1.b_2.e(_cursor, "GroupCheckIn");
          final int _cursorIndexOfGroupCheckOut = a1.b_2.e(_cursor, "GroupCheckOut");
          final int _cursorIndexOfGroupDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupFuelCostUnit = a1.b_2.e(_cursor, "GroupFuelCostUnit");
          final int _cursorIndexOfGroupMinDrivingStyleForDiscount = a1.b_2.e(_cursor, "GroupMinDrivingStyleForDiscount");
          final int _cursorIndexOfGroupDrivingStyleDepositDiscount = a1.b_2.e(_cursor, "GroupDrivingStyleDepositDiscount");
          final int _cursorIndexOfCompanyId = a1.b_2.e(_cursor, "CompanyId");
          final int _cursorIndexOfGroupId = a1.b_2.e(_cursor, "GroupId");
          final int _cursorIndexOfSelneRiaQuestionnaire = a1.b_2.e(_cursor, "SelneRiaQuestionnaire");
          final int _cursorIndexOfGroupDamageAssuranceCost = a1.b_2.e(_cursor, "GroupDamageAssuranceCost");
          final int _cursorIndexOfGroupUsageCostPerHourWithFuel = a1.b_2.e(_cursor, "GroupUsageCostPerHourWithFuel");
          final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = a1.b_2.e(_cursor, "GroupMaxDailyTimeCostWithFuel");
          final int _cursorIndexOfGroupParkingCostPerHourWithFuel = a1.b_2.e(_cursor, "GroupParkingCostPerHourWithFuel");
          final int _cursorIndexOfGroupHourlyTimeCost = a1.b_2.e(_cursor, "GroupHourlyTimeCost");
          final int _cursorIndexOfGroupHourlyCostPerKilometer = a1.b_2.e(_cursor, "GroupHourlyCostPerKilometer");
          final int _cursorIndexOfGroupMonthlyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupMonthlyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInMonthlyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthlyCost");
          final int _cursorIndexOfGroupWeeklyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupWeeklyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInWeeklyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInWeeklyCost");
          final int _cursorIndexOfGroupWeeklyCostPerKilometer = a1.b_2.e(_cursor, "GroupWeeklyCostPerKilometer");
          final int _cursorIndexOfGroupMonthlyCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthlyCostPerKilometer");
          final int _cursorIndexOfGroupReturnDelayHourlyCost = a1.b_2.e(_cursor, "GroupReturnDelayHourlyCost");
          final int _cursorIndexOfGroupReturnDelayDailyCost = a1.b_2.e(_cursor, "GroupReturnDelayDailyCost");
          final int _cursorIndexOfGroupReturnDelayDailyCostAfter = a1.b_2.e(_cursor, "GroupReturnDelayDailyCostAfter");
          final int _cursorIndexOfGroupReducedHourlyTimeCost = a1.b_2.e(_cursor, "GroupReducedHourlyTimeCost");
          final int _cursorIndexOfGroupReducedHourlyTimeCostAfter = a1.b_2.e(_cursor, "GroupReducedHourlyTimeCostAfter");
          final int _cursorIndexOfGroupDistanceIncludedInHourlyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInHourlyCost");
          final int _cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthlyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinWeeklyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMonthDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupMonthDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInMonthDailyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthDailyCost");
          final int _cursorIndexOfGroupMonthDailyCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthDailyCostPerKilometer");
          final int _cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinWeekDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupWeekDailyTimeCostWithFuelFee = a1.b_2.e(_cursor, "GroupWeekDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInWeekDailyCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInWeekDailyCost");
          final int _cursorIndexOfGroupWeekDailyCostPerKilometer = a1.b_2.e(_cursor, "GroupWeekDailyCostPerKilometer");
          final int _cursorIndexOfReservationMinDuration = a1.b_2.e(_cursor, "ReservationMinDuration");
          final int _cursorIndexOfReservationMinStartDate = a1.b_2.e(_cursor, "ReservationMinStartDate");
          final int _cursorIndexOfReservationMaxDuration = a1.b_2.e(_cursor, "ReservationMaxDuration");
          final int _cursorIndexOfReservationMaxStopDate = a1.b_2.e(_cursor, "ReservationMaxStopDate");
          final int _cursorIndexOfGroupMonthlyNoFuelFeeTimeCost = a1.b_2.e(_cursor, "GroupMonthlyNoFuelFeeTimeCost");
          final int _cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost = a1.b_2.e(_cursor, "GroupDistanceIncludedInMonthlyNoFuelFeeCost");
          final int _cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer = a1.b_2.e(_cursor, "GroupMonthlyNoFuelFeeCostPerKilometer");
          final int _cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage = a1.b_2.e(_cursor, "GroupMinMonthlyNoFuelFeeCostOfUsage");
          final int _cursorIndexOfChangeId = a1.b_2.e(_cursor, "ChangeId");
          final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
          // This row mapping is a copy of the one in get(). Both must change together, or the live
          // list and the one-shot list will disagree.
          while (_cursor.moveToNext()) {
            final ClientSimpleGroupData _item;
            _item = new ClientSimpleGroupData();
            _item.GroupUsageCostPerHour = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHour);
            _item.GroupUsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerKilometer);
            _item.GroupParkingCostPerHour = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHour);
            _item.GroupMinCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinCostOfUsage);
            _item.GroupMaxDailyTimeCost = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCost);
            _item.GroupSharingAttributeMask = _cursor.getLong(_cursorIndexOfGroupSharingAttributeMask);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfGroupCheckIn)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfGroupCheckIn);
            }
            _item.GroupCheckIn = DateTimeConverter.parseDateTime(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfGroupCheckOut)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfGroupCheckOut);
            }
            _item.GroupCheckOut = DateTimeConverter.parseDateTime(_tmp_1);
            _item.GroupDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupDailyTimeCostWithFuelFee);
            _item.GroupFuelCostUnit = _cursor.getDouble(_cursorIndexOfGroupFuelCostUnit);
            _item.GroupMinDrivingStyleForDiscount = _cursor.getInt(_cursorIndexOfGroupMinDrivingStyleForDiscount);
            _item.GroupDrivingStyleDepositDiscount = _cursor.getInt(_cursorIndexOfGroupDrivingStyleDepositDiscount);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSelneRiaQuestionnaire)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSelneRiaQuestionnaire);
            }
            _item.SelneRiaQuestionnaire = QuestionnaireConverter.deserialize(_tmp_2);
            _item.GroupDamageAssuranceCost = _cursor.getDouble(_cursorIndexOfGroupDamageAssuranceCost);
            _item.GroupUsageCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHourWithFuel);
            _item.GroupMaxDailyTimeCostWithFuel = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCostWithFuel);
            _item.GroupParkingCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHourWithFuel);
            _item.GroupHourlyTimeCost = _cursor.getDouble(_cursorIndexOfGroupHourlyTimeCost);
            _item.GroupHourlyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupHourlyCostPerKilometer);
            _item.GroupMonthlyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupMonthlyTimeCostWithFuelFee);
            _item.GroupDistanceIncludedInMonthlyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthlyCost);
            _item.GroupWeeklyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupWeeklyTimeCostWithFuelFee);
            _item.GroupDistanceIncludedInWeeklyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInWeeklyCost);
            _item.GroupWeeklyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupWeeklyCostPerKilometer);
            _item.GroupMonthlyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthlyCostPerKilometer);
            _item.GroupReturnDelayHourlyCost = _cursor.getDouble(_cursorIndexOfGroupReturnDelayHourlyCost);
            _item.GroupReturnDelayDailyCost = _cursor.getDouble(_cursorIndexOfGroupReturnDelayDailyCost);
            _item.GroupReturnDelayDailyCostAfter = _cursor.getInt(_cursorIndexOfGroupReturnDelayDailyCostAfter);
            _item.GroupReducedHourlyTimeCost = _cursor.getDouble(_cursorIndexOfGroupReducedHourlyTimeCost);
            _item.GroupReducedHourlyTimeCostAfter = _cursor.getInt(_cursorIndexOfGroupReducedHourlyTimeCostAfter);
            _item.GroupDistanceIncludedInHourlyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInHourlyCost);
            _item.GroupMinMonthlyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage);
            _item.GroupMinWeeklyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage);
            _item.GroupMinDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage);
            _item.GroupMinMonthDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage);
            _item.GroupMonthDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupMonthDailyTimeCostWithFuelFee);
            _item.GroupDistanceIncludedInMonthDailyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthDailyCost);
            _item.GroupMonthDailyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthDailyCostPerKilometer);
            _item.GroupMinWeekDailyWithFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage);
            _item.GroupWeekDailyTimeCostWithFuelFee = _cursor.getDouble(_cursorIndexOfGroupWeekDailyTimeCostWithFuelFee);
            _item.GroupDistanceIncludedInWeekDailyCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInWeekDailyCost);
            _item.GroupWeekDailyCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupWeekDailyCostPerKilometer);
            _item.ReservationMinDuration = _cursor.getInt(_cursorIndexOfReservationMinDuration);
            _item.ReservationMinStartDate = _cursor.getInt(_cursorIndexOfReservationMinStartDate);
            _item.ReservationMaxDuration = _cursor.getInt(_cursorIndexOfReservationMaxDuration);
            _item.ReservationMaxStopDate = _cursor.getInt(_cursorIndexOfReservationMaxStopDate);
            _item.GroupMonthlyNoFuelFeeTimeCost = _cursor.getDouble(_cursorIndexOfGroupMonthlyNoFuelFeeTimeCost);
            _item.GroupDistanceIncludedInMonthlyNoFuelFeeCost = _cursor.getInt(_cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost);
            _item.GroupMonthlyNoFuelFeeCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer);
            _item.GroupMinMonthlyNoFuelFeeCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage);
            if (_cursor.isNull(_cursorIndexOfChangeId)) {
              _item.ChangeId = null;
            } else {
              _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The shared query must outlive this call, so it is not
          // released on each refresh.
          _cursor.close();
        }
      }

      // The query is reused on every refresh, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Room-declared type converters are not used here. Dates and the questionnaire go through static
  // helpers called directly in bind and in the row mappings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
