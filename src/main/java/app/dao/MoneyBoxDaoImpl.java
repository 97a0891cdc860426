/*
 * Implements MoneyBoxDao on the MoneyBox table with Room. insertAll writes a whole list in one
 * transaction through an INSERT OR REPLACE adapter. delete clears the table, and deleteExcept
 * builds a NOT IN statement whose placeholder count matches the given id list. load returns
 * LiveData holding every row ordered by MoneyBoxId, and it reruns when the table changes while
 * observed. EarliestValidityTimestamp is stored as a string through DateTimeConverter on the way
 * in and parsed back on the way out. MinDepositTransactionId is the one nullable numeric column
 * and keeps NULL in both directions.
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

import app.time.DateTimeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MoneyBoxDaoImpl implements MoneyBoxDao {

	private final RoomDatabase __db;

	private final EntityInsertionAdapter<MoneyBox> __insertionAdapterOfMoneyBox;

	private final SharedSQLiteStatement __preparedStmtOfDelete;

	public MoneyBoxDaoImpl(RoomDatabase __db) {

		this.__db = __db;
		this.__insertionAdapterOfMoneyBox = new EntityInsertionAdapter<MoneyBox>(__db) {

			@Override
			public String createQuery() {

				// Thirteen columns whose order fixes the parameter positions used in bind below.
				return "INSERT OR REPLACE INTO `MoneyBox` (`MoneyBoxId`,`UserId`,`LastTransactionId`,`Balance`,`CashBalance`,`NonCashBalance`,`EarliestValidityTimestamp`,`EarliestValidityAmount`,`EarliestValidityCashAmount`,`EarliestValidityNonCashAmount`,`MinDepositTransactionId`,`ObjCompanyId`,`PendingDepositAmount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, MoneyBox entity) {

				// Positions 1 to 13 must line up with the column list in the query above.
				statement.bindLong(1, entity.MoneyBoxId);
				statement.bindLong(2, entity.UserId);
				statement.bindLong(3, entity.LastTransactionId);
				statement.bindDouble(4, entity.Balance);
				statement.bindDouble(5, entity.CashBalance);
				statement.bindDouble(6, entity.NonCashBalance);
				final String _tmp;
				// Stored as a formatted string. load parses it back with parseDateTime, so the two
				// calls must stay paired.
				_tmp = DateTimeConverter.formatDateTime(entity.EarliestValidityTimestamp);
				if(_tmp == null) {
					statement.bindNull(7);
				}
				else {
					statement.bindString(7, _tmp);
				}
				statement.bindDouble(8, entity.EarliestValidityAmount);
				statement.bindDouble(9, entity.EarliestValidityCashAmount);
				statement.bindDouble(10, entity.EarliestValidityNonCashAmount);
				// MinDepositTransactionId is a boxed Long. A null value is stored as SQL NULL
				// instead of being unboxed.
				if(entity.MinDepositTransactionId == null) {
					statement.bindNull(11);
				}
				else {
					statement.bindLong(11, entity.MinDepositTransactionId);
				}
				statement.bindLong(12, entity.ObjCompanyId);
				statement.bindDouble(13, entity.PendingDepositAmount);
			}
		};
		this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {

			@Override
			public String createQuery() {

				final String _query = "DELETE FROM MoneyBox";
				return _query;
			}
		};
	}

	@Override
	public void insertAll(List<? extends MoneyBox> boxes) {

		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			// The whole list goes in within one transaction. If any row fails, the earlier rows
			// are rolled back too, and an empty list commits nothing.
			this.__insertionAdapterOfMoneyBox.insert(boxes);
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public void delete() {

		this.__db.assertNotSuspendingTransaction();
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
	public void deleteExcept(List<Long> ids) {

		this.__db.assertNotSuspendingTransaction();
		// The SQL is built on each call because the placeholder count depends on the list size. A
		// shared prepared statement cannot be used here.
		final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("DELETE FROM MoneyBox WHERE MoneyBoxId not in (");
		final int _inputSize = ids.size();
		// For ids [4, 9] this yields DELETE FROM MoneyBox WHERE MoneyBoxId not in (?,?). SQLite
		// accepts an empty list, and NOT IN () is true for every row, so an empty list deletes all
		// rows.
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
		int _argIndex = 1;
		for(Long _item : ids) {
			// A null id is bound as NULL. Under SQL's three-valued logic, x NOT IN (4, NULL) is
			// NULL rather than true for any x other than 4, so no row is deleted in that case.
			if(_item == null) {
				_stmt.bindNull(_argIndex);
			}
			else {
				_stmt.bindLong(_argIndex, _item);
			}
			_argIndex++;
		}
		this.__db.beginTransaction();
		try {
			// The delete runs inside its own transaction, committed only when
			// setTransactionSuccessful is reached.
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public LiveData<List<MoneyBox>> load() {

		// Results are returned in ascending MoneyBoxId order.
		final String _sql = "SELECT * FROM MoneyBox ORDER BY MoneyBoxId ASC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		return this.__db.getInvalidationTracker().createLiveData(new String[]{"MoneyBox"}, false,
				new Callable<List<MoneyBox>>() {

					@Override
					protected void finalize() {

						// The query object is shared by every rerun of this callable, so it is
						// released only when the callable is finalized.
						_statement.release();
					}

					@Override
					public List<MoneyBox> call() {

						final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
						try {
							// Each lookup throws if the column is missing, so a schema mismatch
							// fails before any row is built.
							final int _cursorIndexOfMoneyBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxId");
							final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
							final int _cursorIndexOfLastTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastTransactionId");
							final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "Balance");
							final int _cursorIndexOfCashBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "CashBalance");
							final int _cursorIndexOfNonCashBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "NonCashBalance");
							final int _cursorIndexOfEarliestValidityTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityTimestamp");
							final int _cursorIndexOfEarliestValidityAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityAmount");
							final int _cursorIndexOfEarliestValidityCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityCashAmount");
							final int _cursorIndexOfEarliestValidityNonCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityNonCashAmount");
							final int _cursorIndexOfMinDepositTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "MinDepositTransactionId");
							final int _cursorIndexOfObjCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyId");
							final int _cursorIndexOfPendingDepositAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "PendingDepositAmount");
							// The list is presized to the cursor's row count.
							final List<MoneyBox> _result = new ArrayList<MoneyBox>(_cursor.getCount());
							// moveToNext starts before the first row and walks every row. An empty
							// table gives an empty list, not null.
							while(_cursor.moveToNext()) {
								final MoneyBox _item;
								_item = new MoneyBox();
								final long _tmpMoneyBoxId;
								_tmpMoneyBoxId = _cursor.getLong(_cursorIndexOfMoneyBoxId);
								_item.MoneyBoxId = _tmpMoneyBoxId;
								final int _tmpUserId;
								_tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
								_item.UserId = _tmpUserId;
								final long _tmpLastTransactionId;
								_tmpLastTransactionId = _cursor.getLong(_cursorIndexOfLastTransactionId);
								_item.LastTransactionId = _tmpLastTransactionId;
								final double _tmpBalance;
								_tmpBalance = _cursor.getDouble(_cursorIndexOfBalance);
								_item.Balance = _tmpBalance;
								final double _tmpCashBalance;
								_tmpCashBalance = _cursor.getDouble(_cursorIndexOfCashBalance);
								_item.CashBalance = _tmpCashBalance;
								final double _tmpNonCashBalance;
								_tmpNonCashBalance = _cursor.getDouble(_cursorIndexOfNonCashBalance);
								_item.NonCashBalance = _tmpNonCashBalance;
								final String _tmpEarliestValidityTimestamp;
								// A NULL timestamp column is passed to parseDateTime as null
								// rather than read as a string.
								if(_cursor.isNull(_cursorIndexOfEarliestValidityTimestamp)) {
									_tmpEarliestValidityTimestamp = null;
								}
								else {
									_tmpEarliestValidityTimestamp = _cursor.getString(_cursorIndexOfEarliestValidityTimestamp);
								}
								_item.EarliestValidityTimestamp = DateTimeConverter.parseDateTime(_tmpEarliestValidityTimestamp);
								final double _tmpEarliestValidityAmount;
								_tmpEarliestValidityAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityAmount);
								_item.EarliestValidityAmount = _tmpEarliestValidityAmount;
								final double _tmpEarliestValidityCashAmount;
								_tmpEarliestValidityCashAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityCashAmount);
								_item.EarliestValidityCashAmount = _tmpEarliestValidityCashAmount;
								final double _tmpEarliestValidityNonCashAmount;
								_tmpEarliestValidityNonCashAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityNonCashAmount);
								_item.EarliestValidityNonCashAmount = _tmpEarliestValidityNonCashAmount;
								final Long _tmpMinDepositTransactionId;
								// A NULL column stays null in the Long field instead of being read
								// as a number.
								if(_cursor.isNull(_cursorIndexOfMinDepositTransactionId)) {
									_tmpMinDepositTransactionId = null;
								}
								else {
									_tmpMinDepositTransactionId = _cursor.getLong(_cursorIndexOfMinDepositTransactionId);
								}
								_item.MinDepositTransactionId = _tmpMinDepositTransactionId;
								final int _tmpObjCompanyId;
								_tmpObjCompanyId = _cursor.getInt(_cursorIndexOfObjCompanyId);
								_item.ObjCompanyId = _tmpObjCompanyId;
								final double _tmpPendingDepositAmount;
								_tmpPendingDepositAmount = _cursor.getDouble(_cursorIndexOfPendingDepositAmount);
								_item.PendingDepositAmount = _tmpPendingDepositAmount;
								_result.add(_item);
							}
							return _result;
						}
						finally {
							_cursor.close();
						}
					}
				});
	}

	// Reports no converter classes to Room, because the date conversion is a direct static call.
	public static List<Class<?>> getRequiredConverters() {

		return Collections.emptyList();
	}
}
