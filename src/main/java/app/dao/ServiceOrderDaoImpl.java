/*
 * Stores, reads and deletes ServiceOrder rows in a Room database through prepared SQLite
 * statements. Writes go through one insertion adapter that maps each order's fourteen fields onto
 * the positional placeholders of an INSERT OR REPLACE, converting date-times, booleans and lists
 * to storable values. Reads look up cursor columns by name and reverse those conversions field by
 * field. Each write runs inside its own transaction that is marked successful only after the
 * statement finishes, so a thrown error rolls it back. load wraps the read in LiveData tied to the
 * ServiceOrder table, so later writes to that table make observers receive a fresh list.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converters.ServiceProblemListConverter;
import app.time.DateTimeConverter;
import app.converters.ActiveInputsConverter;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;

/**
 * Holds one database and two reusable statements built in the constructor; every method except
 * load runs synchronously on the calling thread.
 */
public final class ServiceOrderDaoImpl implements ServiceOrderDao {
  /**
   * Database that every query, statement and transaction here is issued against; it also supplies
   * the invalidation tracker that load uses to re-run its query.
   */
  private final RoomDatabase database;

  /**
   * Turns a ServiceOrder into one row; because the SQL is INSERT OR REPLACE, a row that breaks a
   * uniqueness constraint replaces the existing one instead of raising an error.
   */
  private final EntityInsertionAdapter<ServiceOrder> insertAdapter;

  /**
   * Table-wide delete kept as a shared statement, acquired and released around each call to delete
   * so one compiled copy can be reused.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public ServiceOrderDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ServiceOrder>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used in bind: service_man_id is 1,
        // id is 11 and status is 14, so adding or moving a column means changing both places
        // together.
        return "INSERT OR REPLACE INTO `ServiceOrder` (`service_man_id`,`max_planned_time`,`realization_time`,`vehicle_element`,`activate`,`inactivate`,`problem_ids`,`problems`,`cost_of_processing`,`creation_time`,`id`,`obj_id`,`operator_id`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServiceOrder entity) {
        // Every nullable field binds either its value or SQL NULL, so a null field is stored as
        // NULL and read back as null rather than as a default.
        if (entity.service_man_id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.service_man_id);
        }
        // Date-time fields are stored as the text that formatDateTime returns; a null result is
        // bound as NULL, and reads pass the text back through parseDateTime.
        final String _tmp = DateTimeConverter.formatDateTime(entity.max_planned_time);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = DateTimeConverter.formatDateTime(entity.realization_time);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (entity.vehicle_element == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, entity.vehicle_element);
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL, so
        // the column keeps three distinct states.
        final Integer _tmp_2;
        if (entity.activate == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.activate ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        final Integer _tmp_3;
        if (entity.inactivate == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = entity.inactivate ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        // problem_ids and problems are stored as text made by their converters; getById and load
        // turn that text back with deserialize and parseServiceProblems.
        final String _tmp_4 = ActiveInputsConverter.serialize(entity.problem_ids);
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5 = ServiceProblemListConverter.toJson(entity.problems);
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        // cost_of_processing is bound as a double, while getById and load fetch it with getFloat.
        if (entity.cost_of_processing == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, entity.cost_of_processing);
        }
        final String _tmp_6 = DateTimeConverter.formatDateTime(entity.creation_time);
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        if (entity.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, entity.id);
        }
        if (entity.obj_id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.obj_id);
        }
        if (entity.operator_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.operator_id);
        }
        if (entity.status == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, entity.status);
        }
      }
    };
    // The SQL has no placeholders, so nothing is bound and one compiled statement serves every
    // call.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ServiceOrder";
        return _query;
      }
    };
  }

  @Override
  public void deleteByIds(List<Long> ids) {
    // Rejects the call while a suspending transaction is in progress, since this method opens its
    // own blocking transaction.
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ServiceOrder WHERE id not in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // A null entry binds SQL NULL; under NOT IN that makes the test NULL for every id it does not
    // match, so a list holding a null deletes no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in its own transaction; if executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends ServiceOrder> orders) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(orders);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(ServiceOrder order) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(order);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ServiceOrder getById(long id) {
    final String _sql = "SELECT * FROM ServiceOrder WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final android.database.Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws instead of silently reading the wrong field.
      final int _cursorIndexOfServiceManId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_man_id");
      final int _cursorIndexOfMaxPlannedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "max_planned_time");
      final int _cursorIndexOfRealizationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realization_time");
      final int _cursorIndexOfVehicleElement = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_element");
      final int _cursorIndexOfActivate = CursorUtil.getColumnIndexOrThrow(_cursor, "activate");
      final int _cursorIndexOfInactivate = CursorUtil.getColumnIndexOrThrow(_cursor, "inactivate");
      final int _cursorIndexOfProblemIds = CursorUtil.getColumnIndexOrThrow(_cursor, "problem_ids");
      final int _cursorIndexOfProblems = CursorUtil.getColumnIndexOrThrow(_cursor, "problems");
      final int _cursorIndexOfCostOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_of_processing");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "obj_id");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final ServiceOrder _result;
      // Only the first row is read; an empty cursor leaves the result null.
      if(_cursor.moveToFirst()) {
        _result = new ServiceOrder();
        if (_cursor.isNull(_cursorIndexOfServiceManId)) {
          _result.service_man_id = null;
        } else {
          _result.service_man_id = _cursor.getString(_cursorIndexOfServiceManId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMaxPlannedTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMaxPlannedTime);
        }
        _result.max_planned_time = DateTimeConverter.parseDateTime(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRealizationTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRealizationTime);
        }
        _result.realization_time = DateTimeConverter.parseDateTime(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfVehicleElement)) {
          _result.vehicle_element = null;
        } else {
          // Read with getShort, so the integer that insert bound with bindLong comes back as a
          // short.
          _result.vehicle_element = _cursor.getShort(_cursorIndexOfVehicleElement);
        }
        // Integer columns become Booleans again: any nonzero value is true, 0 is false and NULL
        // stays null, so a stored 2 reads as true.
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActivate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActivate);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _result.activate = _tmp_3;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfInactivate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfInactivate);
        }
        final Boolean _tmp_5;
        if (_tmp_4 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_4 != 0;
        }
        _result.inactivate = _tmp_5;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfProblemIds)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfProblemIds);
        }
        _result.problem_ids = ActiveInputsConverter.deserialize(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfProblems)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfProblems);
        }
        _result.problems = ServiceProblemListConverter.parseServiceProblems(_tmp_7);
        if (_cursor.isNull(_cursorIndexOfCostOfProcessing)) {
          _result.cost_of_processing = null;
        } else {
          // Read as a float, so a double written by insert, such as 0.1, comes back with float
          // precision only.
          _result.cost_of_processing = _cursor.getFloat(_cursorIndexOfCostOfProcessing);
        }
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfCreationTime)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfCreationTime);
        }
        _result.creation_time = DateTimeConverter.parseDateTime(_tmp_8);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfObjId)) {
          _result.obj_id = null;
        } else {
          _result.obj_id = _cursor.getString(_cursorIndexOfObjId);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorId)) {
          _result.operator_id = null;
        } else {
          _result.operator_id = _cursor.getString(_cursorIndexOfOperatorId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getShort(_cursorIndexOfStatus);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement goes back to its holder after the transaction ends, even on failure, so the
      // next delete can reuse it.
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ServiceOrder>> load() {
    final String _sql = "SELECT * FROM ServiceOrder ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array is what the invalidation tracker watches; false means each run of the
    // callable is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"ServiceOrder"}, false, new Callable<List<ServiceOrder>>() {
      @Override
      public List<ServiceOrder> call() {
        // Each run reuses the one query acquired above; it takes no arguments, so nothing needs
        // rebinding between runs.
        final android.database.Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfServiceManId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_man_id");
          final int _cursorIndexOfMaxPlannedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "max_planned_time");
          final int _cursorIndexOfRealizationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realization_time");
          final int _cursorIndexOfVehicleElement = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_element");
          final int _cursorIndexOfActivate = CursorUtil.getColumnIndexOrThrow(_cursor, "activate");
          final int _cursorIndexOfInactivate = CursorUtil.getColumnIndexOrThrow(_cursor, "inactivate");
          final int _cursorIndexOfProblemIds = CursorUtil.getColumnIndexOrThrow(_cursor, "problem_ids");
          final int _cursorIndexOfProblems = CursorUtil.getColumnIndexOrThrow(_cursor, "problems");
          final int _cursorIndexOfCostOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_of_processing");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "obj_id");
          final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          // The list is sized from the row count so that adding items never has to grow it.
          final List<ServiceOrder> _result = new ArrayList<ServiceOrder>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited once, and mapping
          // matches getById field for field.
          while(_cursor.moveToNext()) {
            final ServiceOrder _item;
            _item = new ServiceOrder();
            if (_cursor.isNull(_cursorIndexOfServiceManId)) {
              _item.service_man_id = null;
            } else {
              _item.service_man_id = _cursor.getString(_cursorIndexOfServiceManId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMaxPlannedTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMaxPlannedTime);
            }
            _item.max_planned_time = DateTimeConverter.parseDateTime(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRealizationTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfRealizationTime);
            }
            _item.realization_time = DateTimeConverter.parseDateTime(_tmp_1);
            if (_cursor.isNull(_cursorIndexOfVehicleElement)) {
              _item.vehicle_element = null;
            } else {
              _item.vehicle_element = _cursor.getShort(_cursorIndexOfVehicleElement);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActivate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfActivate);
            }
            final Boolean _tmp_3;
            if (_tmp_2 == null) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _tmp_2 != 0;
            }
            _item.activate = _tmp_3;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfInactivate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfInactivate);
            }
            final Boolean _tmp_5;
            if (_tmp_4 == null) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _tmp_4 != 0;
            }
            _item.inactivate = _tmp_5;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfProblemIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfProblemIds);
            }
            _item.problem_ids = ActiveInputsConverter.deserialize(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfProblems)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfProblems);
            }
            _item.problems = ServiceProblemListConverter.parseServiceProblems(_tmp_7);
            if (_cursor.isNull(_cursorIndexOfCostOfProcessing)) {
              _item.cost_of_processing = null;
            } else {
              _item.cost_of_processing = _cursor.getFloat(_cursorIndexOfCostOfProcessing);
            }
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfCreationTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfCreationTime);
            }
            _item.creation_time = DateTimeConverter.parseDateTime(_tmp_8);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfObjId)) {
              _item.obj_id = null;
            } else {
              _item.obj_id = _cursor.getString(_cursorIndexOfObjId);
            }
            if (_cursor.isNull(_cursorIndexOfOperatorId)) {
              _item.operator_id = null;
            } else {
              _item.operator_id = _cursor.getString(_cursorIndexOfOperatorId);
            }
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _item.status = null;
            } else {
              _item.status = _cursor.getShort(_cursorIndexOfStatus);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is shared by every run of the LiveData, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty list: every conversion in this class is a static converter call, so no converter
   * instances have to be supplied to the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
