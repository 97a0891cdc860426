/*
 * Stores and reads rows of ClientSimpleGroupData in one SQLite table through Room. The constructor
 * builds two reusable helpers: an insert-or-replace adapter that binds all 53 columns, and a
 * shared statement that deletes every row. deleteByIds instead compiles a new statement on each
 * call, sized to the ids it is given. Each write runs inside its own database transaction, so a
 * batch is committed whole or rolled back whole. get() reads the table on the calling thread and
 * returns a list. load() wraps the same query in a LiveData that re-runs it whenever the table
 * changes. Both readers map columns by name and use the same converters as the insert binding, so
 * a value written through insert reads back through the matching parse or deserialize call.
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

import app.converters.QuestionnaireConverter;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;
import app.time.DateTimeConverter;

/**
 * The warnings are silenced for the whole class, so unchecked casts or deprecated calls added
 * anywhere in this file will not be flagged either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientSimpleGroupDao implements ClientGroupDataDao {
  // Every statement is compiled against this database and every transaction is opened on it. The
  // callable inside load() also reads this field, and it may run long after load() has returned,
  // each time the LiveData refreshes.
  private final RoomDatabase database;

  // Holds the insert SQL and the per-entity binder, and is reused by every insert call. Changing a
  // column means editing both createQuery and bind inside it.
  private final EntityInsertionAdapter<ClientSimpleGroupData> insertionAdapter;

  // One DELETE statement shared across deleteAll calls. It is borrowed with acquire and handed
  // back with release, so repeated calls can reuse the compiled statement instead of compiling it
  // again.
  private final SharedSQLiteStatement deleteAllStatement;

  // The constructor only wires the two helpers to the database. The SQL text is supplied through
  // createQuery, and no rows are read or written until one of the methods below runs.
  public ClientSimpleGroupDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ClientSimpleGroupData>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing key or unique value replaces the
        // old row instead of failing with a constraint error. bind() fills the 53 placeholders by
        // position, so adding or reordering a column here needs the same change to the bind index
        // below.
        return "INSERT OR REPLACE INTO `ClientSimpleGroupData` (`GroupUsageCostPerHour`,`GroupUsageCostPerKilometer`,`GroupParkingCostPerHour`,`GroupMinCostOfUsage`,`GroupMaxDailyTimeCost`,`GroupSharingAttributeMask`,`GroupCheckIn`,`GroupCheckOut`,`GroupDailyTimeCostWithFuelFee`,`GroupFuelCostUnit`,`GroupMinDrivingStyleForDiscount`,`GroupDrivingStyleDepositDiscount`,`CompanyId`,`GroupId`,`SelneRiaQuestionnaire`,`GroupDamageAssuranceCost`,`GroupUsageCostPerHourWithFuel`,`GroupMaxDailyTimeCostWithFuel`,`GroupParkingCostPerHourWithFuel`,`GroupHourlyTimeCost`,`GroupHourlyCostPerKilometer`,`GroupMonthlyTimeCostWithFuelFee`,`GroupDistanceIncludedInMonthlyCost`,`GroupWeeklyTimeCostWithFuelFee`,`GroupDistanceIncludedInWeeklyCost`,`GroupWeeklyCostPerKilometer`,`GroupMonthlyCostPerKilometer`,`GroupReturnDelayHourlyCost`,`GroupReturnDelayDailyCost`,`GroupReturnDelayDailyCostAfter`,`GroupReducedHourlyTimeCost`,`GroupReducedHourlyTimeCostAfter`,`GroupDistanceIncludedInHourlyCost`,`GroupMinMonthlyWithFuelFeeCostOfUsage`,`GroupMinWeeklyWithFuelFeeCostOfUsage`,`GroupMinDailyWithFuelFeeCostOfUsage`,`GroupMinMonthDailyWithFuelFeeCostOfUsage`,`GroupMonthDailyTimeCostWithFuelFee`,`GroupDistanceIncludedInMonthDailyCost`,`GroupMonthDailyCostPerKilometer`,`GroupMinWeekDailyWithFuelFeeCostOfUsage`,`GroupWeekDailyTimeCostWithFuelFee`,`GroupDistanceIncludedInWeekDailyCost`,`GroupWeekDailyCostPerKilometer`,`ReservationMinDuration`,`ReservationMinStartDate`,`ReservationMaxDuration`,`ReservationMaxStopDate`,`GroupMonthlyNoFuelFeeTimeCost`,`GroupDistanceIncludedInMonthlyNoFuelFeeCost`,`GroupMonthlyNoFuelFeeCostPerKilometer`,`GroupMinMonthlyNoFuelFeeCostOfUsage`,`ChangeId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the compiled insert. Index n fills the n-th column named in
      // createQuery, starting at 1 as SQLite bind indices do.
      @Override
      public void bind(SupportSQLiteStatement statement, ClientSimpleGroupData entity) {
        // Money-like and rate values are bound with bindDouble, and the mask, ids, counts and
        // reservation values with bindLong. The readers below use the matching getDouble or
        // getLong/getInt for each column.
        statement.bindDouble(1, entity.GroupUsageCostPerHour);
        statement.bindDouble(2, entity.GroupUsageCostPerKilometer);
        statement.bindDouble(3, entity.GroupParkingCostPerHour);
        statement.bindDouble(4, entity.GroupMinCostOfUsage);
        statement.bindDouble(5, entity.GroupMaxDailyTimeCost);
        statement.bindLong(6, entity.GroupSharingAttributeMask);
        // DateTimeConverter turns the check-in value into text. A null result is stored as SQL
        // NULL through bindNull, because bindString does not accept null.
        final String _tmp = DateTimeConverter.formatDateTime(entity.GroupCheckIn);
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        // Same handling as check-in, for the check-out value at index 8.
        final String _tmp_1 = DateTimeConverter.formatDateTime(entity.GroupCheckOut);
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        statement.bindDouble(9, entity.GroupDailyTimeCostWithFuelFee);
        statement.bindDouble(10, entity.GroupFuelCostUnit);
        statement.bindLong(11, entity.GroupMinDrivingStyleForDiscount);
        statement.bindLong(12, entity.GroupDrivingStyleDepositDiscount);
        // CompanyId and GroupId are widened to long for binding. GroupId is the column that
        // deleteByIds matches against.
        statement.bindLong(13, entity.CompanyId);
        statement.bindLong(14, entity.GroupId);
        // QuestionnaireConverter turns the questionnaire into a string for index 15. A null result
        // becomes SQL NULL, and get() and load() pass that NULL back to deserialize as null.
        final String _tmp_2 = QuestionnaireConverter.serialize(entity.SelneRiaQuestionnaire);
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        statement.bindDouble(16, entity.GroupDamageAssuranceCost);
        statement.bindDouble(17, entity.GroupUsageCostPerHourWithFuel);
        statement.bindDouble(18, entity.GroupMaxDailyTimeCostWithFuel);
        statement.bindDouble(19, entity.GroupParkingCostPerHourWithFuel);
        statement.bindDouble(20, entity.GroupHourlyTimeCost);
        statement.bindDouble(21, entity.GroupHourlyCostPerKilometer);
        statement.bindDouble(22, entity.GroupMonthlyTimeCostWithFuelFee);
        statement.bindLong(23, entity.GroupDistanceIncludedInMonthlyCost);
        statement.bindDouble(24, entity.GroupWeeklyTimeCostWithFuelFee);
        statement.bindLong(25, entity.GroupDistanceIncludedInWeeklyCost);
        statement.bindDouble(26, entity.GroupWeeklyCostPerKilometer);
        statement.bindDouble(27, entity.GroupMonthlyCostPerKilometer);
        statement.bindDouble(28, entity.GroupReturnDelayHourlyCost);
        statement.bindDouble(29, entity.GroupReturnDelayDailyCost);
        statement.bindLong(30, entity.GroupReturnDelayDailyCostAfter);
        statement.bindDouble(31, entity.GroupReducedHourlyTimeCost);
        statement.bindLong(32, entity.GroupReducedHourlyTimeCostAfter);
        statement.bindLong(33, entity.GroupDistanceIncludedInHourlyCost);
        statement.bindDouble(34, entity.GroupMinMonthlyWithFuelFeeCostOfUsage);
        statement.bindDouble(35, entity.GroupMinWeeklyWithFuelFeeCostOfUsage);
        statement.bindDouble(36, entity.GroupMinDailyWithFuelFeeCostOfUsage);
        statement.bindDouble(37, entity.GroupMinMonthDailyWithFuelFeeCostOfUsage);
        statement.bindDouble(38, entity.GroupMonthDailyTimeCostWithFuelFee);
        statement.bindLong(39, entity.GroupDistanceIncludedInMonthDailyCost);
        statement.bindDouble(40, entity.GroupMonthDailyCostPerKilometer);
        statement.bindDouble(41, entity.GroupMinWeekDailyWithFuelFeeCostOfUsage);
        statement.bindDouble(42, entity.GroupWeekDailyTimeCostWithFuelFee);
        statement.bindLong(43, entity.GroupDistanceIncludedInWeekDailyCost);
        statement.bindDouble(44, entity.GroupWeekDailyCostPerKilometer);
        statement.bindLong(45, entity.ReservationMinDuration);
        statement.bindLong(46, entity.ReservationMinStartDate);
        statement.bindLong(47, entity.ReservationMaxDuration);
        statement.bindLong(48, entity.ReservationMaxStopDate);
        statement.bindDouble(49, entity.GroupMonthlyNoFuelFeeTimeCost);
        statement.bindLong(50, entity.GroupDistanceIncludedInMonthlyNoFuelFeeCost);
        statement.bindDouble(51, entity.GroupMonthlyNoFuelFeeCostPerKilometer);
        statement.bindDouble(52, entity.GroupMinMonthlyNoFuelFeeCostOfUsage);
        // ChangeId is a boxed Long, unlike the primitive fields around it, so it can be absent. It
        // is copied to a local and NULL is bound when it is missing; passing null straight to
        // bindLong would unbox it and throw NullPointerException.
        final Long _tmp_3 = entity.ChangeId;
        if (_tmp_3 == null) {
          statement.bindNull(53);
        } else {
          statement.bindLong(53, _tmp_3);
        }
      }
    };
    // The statement has no WHERE clause, so it removes every row while keeping the table and its
    // schema.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The query has no placeholders, so the same compiled statement can be executed again
        // without rebinding anything.
        final String query = "DELETE FROM ClientSimpleGroupData";
        return query;
      }
    };
  }

  // Empties the table inside one transaction. The shared statement is handed back in the finally
  // block, so it returns for reuse even when the delete throws.
  @Override
  public void deleteAll() {
    // Room fails fast here if the calling thread is inside a coroutine-based transaction, where
    // these blocking calls are not allowed to run.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls the work
    // back, leaving the table as it was.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the statement is released, so the shared statement is not
      // handed out again while it still belongs to an open transaction.
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  // Writes the whole list in one transaction, so either every row is kept or, if any insert
  // throws, none are. An empty list opens and commits a transaction that changes nothing.
  @Override
  public void insert(final List<? extends ClientSimpleGroupData> infos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The adapter binds each entity in list order through bind() and executes the same compiled
      // statement once per entity. Because of OR REPLACE, a later entity whose key matches an
      // earlier one in the same list overwrites it.
      this.insertionAdapter.insert(infos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Deletes the rows whose GroupId is in the given list. The SQL is built for the exact list size,
  // so it cannot use a shared statement the way deleteAll does.
  @Override
  public void deleteByIds(final List<Integer> groupIds) {
    this.database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // For ids [4, 9], _inputSize is 2 and the finished SQL is "DELETE FROM ClientSimpleGroupData
    // WHERE GroupId in (?,?)".
    _stringBuilder.append("DELETE FROM ClientSimpleGroupData WHERE GroupId in (");
    final int _inputSize = groupIds.size();
    // With an empty list no placeholders are appended and the SQL ends in "in ()". SQLite treats
    // an empty IN list as matching nothing, so no row is removed.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call because the number of placeholders changes with the
    // list size.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    // _argIndex goes up once for each element, null or not, so the k-th id always fills the k-th
    // placeholder. In the example above, 4 goes to index 1 and 9 to index 2.
    int _argIndex = 1;
    for (Integer _item : groupIds) {
      if (_item == null) {
        // A null id is bound as SQL NULL. Since "GroupId in (NULL)" is never true in SQL, a null
        // entry deletes nothing and the other ids still match.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item.intValue());
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens because it does not touch the table. Only
    // executing the delete needs the transaction.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Reads every row on the calling thread and returns them as a new list, which is empty if the
  // table has no rows. Any change to the column mapping here must be made in load() too, because
  // both build entities the same way.
  @Override
  public List<ClientSimpleGroupData> get() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    // The query has no placeholders, so it is acquired with 0 arguments. It comes from Room's pool
    // and is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy made (false) and no cancellation signal (null).
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Each column index is looked up once by name, before the loop, rather than once per row.
      // getColumnIndexOrThrow throws if a column is missing, so a schema mismatch fails here
      // instead of filling fields with wrong values.
      final int _cursorIndexOfGroupUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHour");
      final int _cursorIndexOfGroupUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerKilometer");
      final int _cursorIndexOfGroupParkingCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHour");
      final int _cursorIndexOfGroupMinCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinCostOfUsage");
      final int _cursorIndexOfGroupMaxDailyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCost");
      final int _cursorIndexOfGroupSharingAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupSharingAttributeMask");
      final int _cursorIndexOfGroupCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupCheckIn");
      final int _cursorIndexOfGroupCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupCheckOut");
      final int _cursorIndexOfGroupDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupFuelCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupFuelCostUnit");
      final int _cursorIndexOfGroupMinDrivingStyleForDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinDrivingStyleForDiscount");
      final int _cursorIndexOfGroupDrivingStyleDepositDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDrivingStyleDepositDiscount");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
      final int _cursorIndexOfSelneRiaQuestionnaire = CursorUtil.getColumnIndexOrThrow(_cursor, "SelneRiaQuestionnaire");
      final int _cursorIndexOfGroupDamageAssuranceCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDamageAssuranceCost");
      final int _cursorIndexOfGroupUsageCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHourWithFuel");
      final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCostWithFuel");
      final int _cursorIndexOfGroupParkingCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHourWithFuel");
      final int _cursorIndexOfGroupHourlyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupHourlyTimeCost");
      final int _cursorIndexOfGroupHourlyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupHourlyCostPerKilometer");
      final int _cursorIndexOfGroupMonthlyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInMonthlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthlyCost");
      final int _cursorIndexOfGroupWeeklyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeeklyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInWeeklyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInWeeklyCost");
      final int _cursorIndexOfGroupWeeklyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeeklyCostPerKilometer");
      final int _cursorIndexOfGroupMonthlyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyCostPerKilometer");
      final int _cursorIndexOfGroupReturnDelayHourlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayHourlyCost");
      final int _cursorIndexOfGroupReturnDelayDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayDailyCost");
      final int _cursorIndexOfGroupReturnDelayDailyCostAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayDailyCostAfter");
      final int _cursorIndexOfGroupReducedHourlyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReducedHourlyTimeCost");
      final int _cursorIndexOfGroupReducedHourlyTimeCostAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReducedHourlyTimeCostAfter");
      final int _cursorIndexOfGroupDistanceIncludedInHourlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInHourlyCost");
      final int _cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthlyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinWeeklyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupMonthDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInMonthDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthDailyCost");
      final int _cursorIndexOfGroupMonthDailyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthDailyCostPerKilometer");
      final int _cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinWeekDailyWithFuelFeeCostOfUsage");
      final int _cursorIndexOfGroupWeekDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeekDailyTimeCostWithFuelFee");
      final int _cursorIndexOfGroupDistanceIncludedInWeekDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInWeekDailyCost");
      final int _cursorIndexOfGroupWeekDailyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeekDailyCostPerKilometer");
      final int _cursorIndexOfReservationMinDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMinDuration");
      final int _cursorIndexOfReservationMinStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMinStartDate");
      final int _cursorIndexOfReservationMaxDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMaxDuration");
      final int _cursorIndexOfReservationMaxStopDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMaxStopDate");
      final int _cursorIndexOfGroupMonthlyNoFuelFeeTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyNoFuelFeeTimeCost");
      final int _cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthlyNoFuelFeeCost");
      final int _cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyNoFuelFeeCostPerKilometer");
      final int _cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthlyNoFuelFeeCostOfUsage");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      // The list is sized to the cursor's row count ahead of time. An empty table produces an
      // empty list, not null.
      final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one. The loop
      // ends after the last row.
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
        // The mask is read as a long, the same width it was written with.
        _item.GroupSharingAttributeMask = _cursor.getLong(_cursorIndexOfGroupSharingAttributeMask);
        final String _tmp;
        // A NULL check-in column sends null into parseDateTime. Any other value is the text that
        // formatDateTime produced when the row was written.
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
        // Check-out is parsed the same way as check-in. Each entity gets its own parsed values, so
        // rows do not share date objects built by this loop.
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
        // deserialize reverses the serialize call in bind(). A NULL column reaches it as null.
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
        // A NULL ChangeId reads back as null rather than 0, so a row inserted with no ChangeId
        // keeps that absence when read back.
        if (_cursor.isNull(_cursorIndexOfChangeId)) {
          _item.ChangeId = null;
        } else {
          _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        }
        // Rows are added in the order the cursor returns them. The query has no ORDER BY, so
        // callers should not rely on any particular order.
        _result.add(_item);
      }
      // The list is returned from inside the try. The finally block still closes the cursor and
      // releases the pooled query before the caller receives it.
      return _result;
    } finally {
      _cursor.close();
      // Once released, the query object belongs to the pool again and must not be touched by this
      // method.
      _statement.release();
    }
  }

  // Returns a LiveData whose callable runs the same SELECT as get() and re-runs it whenever the
  // invalidation tracker reports a change to ClientSimpleGroupData. insert, deleteAll and
  // deleteByIds all write this table, so each committed write triggers a fresh list for observers.
  @Override
  public LiveData<List<ClientSimpleGroupData>> load() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    // The query is acquired once, outside the callable, and every refresh reuses it. Because it
    // has no arguments, nothing needs rebinding between runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array decides which writes invalidate this LiveData. The false argument means
    // each refresh is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleGroupData"},false,new Callable<List<ClientSimpleGroupData>>() {
      @Override
      public List<ClientSimpleGroupData> call() throws Exception {
        // Each refresh opens a new cursor on the DAO's database field, using the same no-copy,
        // no-cancellation options as get().
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfGroupUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHour");
          final int _cursorIndexOfGroupUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerKilometer");
          final int _cursorIndexOfGroupParkingCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHour");
          final int _cursorIndexOfGroupMinCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinCostOfUsage");
          final int _cursorIndexOfGroupMaxDailyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCost");
          final int _cursorIndexOfGroupSharingAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupSharingAttributeMask");
          final int _cursorIndexOfGroupCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupCheckIn");
          final int _cursorIndexOfGroupCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupCheckOut");
          final int _cursorIndexOfGroupDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupFuelCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupFuelCostUnit");
          final int _cursorIndexOfGroupMinDrivingStyleForDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinDrivingStyleForDiscount");
          final int _cursorIndexOfGroupDrivingStyleDepositDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDrivingStyleDepositDiscount");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
          final int _cursorIndexOfSelneRiaQuestionnaire = CursorUtil.getColumnIndexOrThrow(_cursor, "SelneRiaQuestionnaire");
          final int _cursorIndexOfGroupDamageAssuranceCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDamageAssuranceCost");
          final int _cursorIndexOfGroupUsageCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHourWithFuel");
          final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCostWithFuel");
          final int _cursorIndexOfGroupParkingCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHourWithFuel");
          final int _cursorIndexOfGroupHourlyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupHourlyTimeCost");
          final int _cursorIndexOfGroupHourlyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupHourlyCostPerKilometer");
          final int _cursorIndexOfGroupMonthlyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInMonthlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthlyCost");
          final int _cursorIndexOfGroupWeeklyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeeklyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInWeeklyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInWeeklyCost");
          final int _cursorIndexOfGroupWeeklyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeeklyCostPerKilometer");
          final int _cursorIndexOfGroupMonthlyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyCostPerKilometer");
          final int _cursorIndexOfGroupReturnDelayHourlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayHourlyCost");
          final int _cursorIndexOfGroupReturnDelayDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayDailyCost");
          final int _cursorIndexOfGroupReturnDelayDailyCostAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReturnDelayDailyCostAfter");
          final int _cursorIndexOfGroupReducedHourlyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReducedHourlyTimeCost");
          final int _cursorIndexOfGroupReducedHourlyTimeCostAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupReducedHourlyTimeCostAfter");
          final int _cursorIndexOfGroupDistanceIncludedInHourlyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInHourlyCost");
          final int _cursorIndexOfGroupMinMonthlyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthlyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinWeeklyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinWeeklyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMinMonthDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupMonthDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInMonthDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthDailyCost");
          final int _cursorIndexOfGroupMonthDailyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthDailyCostPerKilometer");
          final int _cursorIndexOfGroupMinWeekDailyWithFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinWeekDailyWithFuelFeeCostOfUsage");
          final int _cursorIndexOfGroupWeekDailyTimeCostWithFuelFee = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeekDailyTimeCostWithFuelFee");
          final int _cursorIndexOfGroupDistanceIncludedInWeekDailyCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInWeekDailyCost");
          final int _cursorIndexOfGroupWeekDailyCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupWeekDailyCostPerKilometer");
          final int _cursorIndexOfReservationMinDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMinDuration");
          final int _cursorIndexOfReservationMinStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMinStartDate");
          final int _cursorIndexOfReservationMaxDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMaxDuration");
          final int _cursorIndexOfReservationMaxStopDate = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationMaxStopDate");
          final int _cursorIndexOfGroupMonthlyNoFuelFeeTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyNoFuelFeeTimeCost");
          final int _cursorIndexOfGroupDistanceIncludedInMonthlyNoFuelFeeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupDistanceIncludedInMonthlyNoFuelFeeCost");
          final int _cursorIndexOfGroupMonthlyNoFuelFeeCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMonthlyNoFuelFeeCostPerKilometer");
          final int _cursorIndexOfGroupMinMonthlyNoFuelFeeCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinMonthlyNoFuelFeeCostOfUsage");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          // Each refresh builds a brand-new list of new entities, so a list handed to observers
          // earlier is not changed by later refreshes.
          final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
          // The row mapping below matches get() field for field, including the four null checks.
          // If a column changes, this loop and the one in get() must change together.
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
          // Only this refresh's cursor is closed here. The shared query stays open for the next
          // refresh.
          _cursor.close();
        }
      }

      // The query is reused on every refresh, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        // This runs when the anonymous callable is garbage-collected, which happens only after the
        // LiveData holding it is no longer reachable.
        _statement.release();
      }
    });
  }

  // Returns an empty, immutable list. The converters this class uses are called statically by
  // class name, not passed in as instances.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
