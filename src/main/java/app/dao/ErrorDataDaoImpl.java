/*
 * Implements ErrorDataDao with Room. insert runs through CoroutinesRoom as a suspending call
 * wrapped in a transaction. deleteAll clears the table with a shared compiled statement. load
 * returns LiveData that reruns its query whenever the ErrorData table is invalidated while
 * observed, and it yields the first row or null.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ErrorDataDaoImpl implements ErrorDataDao {

	private final RoomDatabase __db;

	private final EntityInsertionAdapter<ErrorData> __insertionAdapterOfErrorData;

	private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

	public ErrorDataDaoImpl(RoomDatabase __db) {

		this.__db = __db;
		this.__insertionAdapterOfErrorData = new EntityInsertionAdapter<ErrorData>(__db) {

			@Override
			public String createQuery() {

				// Parameters are bound in column order: 1 errorCode, 2 _key.
				return "INSERT OR REPLACE INTO `ErrorData` (`errorCode`,`_key`) VALUES (?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, ErrorData entity) {

				statement.bindLong(1, entity.getErrorCode());
				statement.bindLong(2, entity.get_key());
			}
		};
		this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {

			@Override
			public String createQuery() {

				final String _query = "DELETE FROM ErrorData";
				return _query;
			}
		};
	}

	@Override
	public Object insert(final ErrorData errorData,
						 Continuation<? super Unit> $completion) {

		// Room runs the callable for the suspending call, and true marks it as transactional. The
		// returned Object follows the Kotlin continuation protocol, either the result or a
		// suspension marker.
		return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
			@Override
			public Unit call() {
				__db.beginTransaction();
				try {
					__insertionAdapterOfErrorData.insert(errorData);
					__db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					__db.endTransaction();
				}
			}
		}, ($completion));
	}

	@Override
	public void deleteAll() {

		this.__db.assertNotSuspendingTransaction();
		// Acquired before the transaction and released in finally, so the shared statement is
		// returned even if the delete fails.
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		}
		finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDeleteAll.release(_stmt);
		}
	}

	@Override
	public LiveData<ErrorData> load() {

		final String _sql = "SELECT * FROM ErrorData";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// The query depends on the ErrorData table only. With inTransaction false, each rerun
		// reads without wrapping the query in a transaction.
		return this.__db.getInvalidationTracker().createLiveData(new String[]{"ErrorData"}, false,
				new Callable<ErrorData>() {

					@Override
					protected void finalize() {

						// The query object lives as long as this callable, which can rerun many
						// times, so its release is tied to the callable's finalization.
						_statement.release();
					}

					@Override
					public ErrorData call() {

						final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
						try {
							final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
							final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
							final ErrorData _result;
							// Only the first row is read. An empty table makes the LiveData value
							// null.
							if(_cursor.moveToFirst()) {
								final int _tmpErrorCode;
								_tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
								// errorCode goes through the constructor and _key is set
								// afterwards.
								_result = new ErrorData(_tmpErrorCode);
								final int _tmpKey;
								_tmpKey = _cursor.getInt(_cursorIndexOfKey);
								_result.set_key(_tmpKey);
							}
							else {
								_result = null;
							}
							return _result;
						}
						finally {
							_cursor.close();
						}
					}
				});
	}

	public static List<Class<?>> getRequiredConverters() {

		return Collections.emptyList();
	}
}
