/*
 * Implements CachedOperationDao on the CachedOperation table with Room. insert turns a
 * RentOperation's rent, params and time into strings through static converters and writes them
 * with an INSERT OR REPLACE adapter. findOperation runs the matching parse calls to rebuild one
 * object from the first matching row. The three deletes reuse shared compiled statements. Each one
 * is acquired, bound, run inside a transaction and released in a finally block, so the next call
 * can take the same statement again.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.RentDataConverter;
import app.converters.StopUsageParamsConverter;
import app.time.DateTimeConverter;

import rental.RentOperation;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CachedOperationDaoImpl implements CachedOperationDao {

	// Database that every statement, query and transaction in this class runs against.
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<RentOperation> __insertionAdapterOfRentOperation;

	private final SharedSQLiteStatement __preparedStmtOfDelete;

	private final SharedSQLiteStatement __preparedStmtOfDeleteByTypeAndShipment;

	private final SharedSQLiteStatement __preparedStmtOfDeleteByShipment;

	public CachedOperationDaoImpl(RoomDatabase __db) {

		this.__db = __db;
		this.__insertionAdapterOfRentOperation = new EntityInsertionAdapter<RentOperation>(__db) {

			@Override
			public String createQuery() {

				// When a row clashes with an existing one on a key constraint, the old row is
				// replaced instead of the insert failing.
				return "INSERT OR REPLACE INTO `CachedOperation` (`shipmentId`,`objId`,`rentData`,`operationType`,`stopUsageParams`,`requestTime`) VALUES (?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, RentOperation entity) {

				// Parameter positions follow the column list above: 1 shipmentId, 2 objId, 3
				// rentData, 4 operationType, 5 stopUsageParams, 6 requestTime.
				statement.bindLong(1, entity.shipmentId);
				statement.bindLong(2, entity.objId);
				final String _tmp;
				_tmp = RentDataConverter.toJson(entity.rent);
				// A null result from the converter is stored as SQL NULL instead of a string.
				if(_tmp == null) {
					statement.bindNull(3);
				}
				else {
					statement.bindString(3, _tmp);
				}
				statement.bindLong(4, entity.type);
				final String _tmp_1;
				_tmp_1 = StopUsageParamsConverter.toJson(entity.params);
				if(_tmp_1 == null) {
					statement.bindNull(5);
				}
				else {
					statement.bindString(5, _tmp_1);
				}
				final String _tmp_2;
				// The time is stored as the formatted string, and findOperation parses it back
				// with parseDateTime, so the two converter calls have to stay paired.
				_tmp_2 = DateTimeConverter.formatDateTime(entity.time);
				if(_tmp_2 == null) {
					statement.bindNull(6);
				}
				else {
					statement.bindString(6, _tmp_2);
				}
			}
		};
		this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {

			@Override
			public String createQuery() {

				final String _query = "DELETE FROM CachedOperation";
				return _query;
			}
		};
		this.__preparedStmtOfDeleteByTypeAndShipment = new SharedSQLiteStatement(__db) {

			@Override
			public String createQuery() {

				final String _query = "DELETE FROM CachedOperation where operationType = ? and shipmentId = ?";
				return _query;
			}
		};
		this.__preparedStmtOfDeleteByShipment = new SharedSQLiteStatement(__db) {

			@Override
			public String createQuery() {

				// The != test keeps only rows whose objId equals the bound value. With 7 bound,
				// rows with objId 3 and 9 are deleted and rows with 7 stay.
				final String _query = "DELETE FROM CachedOperation where objId != ? ";
				return _query;
			}
		};
	}

	@Override
	public void insert(RentOperation operation) {

		// Room check that this blocking call is not made from inside a suspending transaction.
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfRentOperation.insert(operation);
			// Marking success before endTransaction commits the insert. If insert throws,
			// endTransaction rolls it back.
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public void delete() {

		this.__db.assertNotSuspendingTransaction();
		// The statement is acquired before the transaction starts and handed back in the finally
		// block, so it is released even when the delete throws.
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDelete.release(_stmt);
		}
	}

	@Override
	public void delete(int type, int shipmentId) {

		this.__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByTypeAndShipment.acquire();
		// Binding order matches the placeholders: type goes to operationType, then shipmentId.
		_stmt.bindLong(1, type);
		_stmt.bindLong(2, shipmentId);
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDeleteByTypeAndShipment.release(_stmt);
		}
	}

	@Override
	public void deleteByShipment(int shipmentId) {

		this.__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByShipment.acquire();
		// The bound value is compared against the objId column, not shipmentId.
		_stmt.bindLong(1, shipmentId);
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDeleteByShipment.release(_stmt);
		}
	}

	@Override
	public RentOperation findOperation(int type, int objId) {

		final String _sql = "SELECT * FROM CachedOperation where operationType = ? and objId = ?";
		// Pooled query with two argument slots. It is returned to the pool in the finally block
		// below.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, type);
		_argIndex = 2;
		_statement.bindLong(_argIndex, objId);
		this.__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			// Throws if a column is missing, so a schema that does not match fails before any row
			// is read.
			final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentId");
			final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
			final int _cursorIndexOfRent = CursorUtil.getColumnIndexOrThrow(_cursor, "rentData");
			final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
			final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "stopUsageParams");
			final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
			final RentOperation _result;
			// Only the first row is used, and any further matches are ignored. No matching row
			// gives null.
			if(_cursor.moveToFirst()) {
				_result = new RentOperation();
				_result.shipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
				_result.objId = _cursor.getInt(_cursorIndexOfObjId);
				final String _tmp;
				// A NULL column is passed to the converter as null rather than read as a string.
				if(_cursor.isNull(_cursorIndexOfRent)) {
					_tmp = null;
				}
				else {
					_tmp = _cursor.getString(_cursorIndexOfRent);
				}
				_result.rent = RentDataConverter.parseRentData(_tmp);
				_result.type = _cursor.getInt(_cursorIndexOfType);
				final String _tmp_1;
				if(_cursor.isNull(_cursorIndexOfParams)) {
					_tmp_1 = null;
				}
				else {
					_tmp_1 = _cursor.getString(_cursorIndexOfParams);
				}
				_result.params = StopUsageParamsConverter.parseStopUsageParams(_tmp_1);
				final String _tmp_2;
				if(_cursor.isNull(_cursorIndexOfTime)) {
					_tmp_2 = null;
				}
				else {
					_tmp_2 = _cursor.getString(_cursorIndexOfTime);
				}
				_result.time = DateTimeConverter.parseDateTime(_tmp_2);
			}
			else {
				_result = null;
			}
			return _result;
		}
		finally {
			_cursor.close();
			_statement.release();
		}
	}

	// Reports no converter classes to Room, because the conversions here are direct static calls.
	public static List<Class<?>> getRequiredConverters() {

		return Collections.emptyList();
	}
}
