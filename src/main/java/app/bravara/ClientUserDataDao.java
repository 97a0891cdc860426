/*
 * Stores and reads a single ClientUserData record in the ClientUserData table through a
 * RoomDatabase. Each write (insert, clear) runs inside its own transaction, and each one-shot read
 * (get, isEmpty) opens a cursor and closes it before returning. The insert statement and the read
 * methods map each field to a column by the same column names, so a column added to one side must
 * be added to the other. load returns a LiveData that runs the same read again whenever the table
 * changes.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

/**
 * Holds no cached data. Every call goes to the database, so results always reflect the table at
 * the moment of the call.
 */
public final class ClientUserDataDao implements ClientUserDao {

    /**
     * Shared by every statement and query below. It owns the transactions that clear and insert
     * open and close.
     */
    private final RoomDatabase database;
    /**
     * Turns a ClientUserData into one row. It pairs the insert SQL with a bind step that fills its
     * 27 placeholders.
     */
    private final EntityInsertionAdapter<ClientUserData> insertionAdapter;
    /**
     * Sets MyObjId on every row of the table at once, because its query has no WHERE clause.
     */
    private final SharedSQLiteStatement updateAdapter;
    /**
     * Empties the table. clear uses it; it does not touch any other table.
     */
    private final SharedSQLiteStatement deleteAdapter;

    /**
     * Only defines query text and binding logic in the adapter objects. The SQL runs later, when a
     * method below acquires or uses them.
     */
    public ClientUserDataDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ClientUserData>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing row on a unique or primary
                // key deletes that row and takes its place instead of failing. The column list and
                // its 27 placeholders must stay in the same order as the bind indices below.
                return "INSERT OR REPLACE INTO `ClientUserData` (`IsCCMRegisteredUser`,`HasRightsToModifyObjName`,`HasRightToSendPossitionCommand`,`HasRightsToManageAlarms`,`HasRightsToManageWarnings`,`HasRightsToViewHistory`,`HasRightsToReports`,`HasRightsToComboClientMobileLogin`,`AccountActive`,`UserEmail`,`ReportEmail`,`UserString`,`UserName`,`CompanyName`,`UserId`,`Privilege`,`AdminPrivilege`,`MapServerType`,`MyObjId`,`CompanyId`,`HasRightsToManageMoneyBox`,`IsSelneRiaServiceman`,`HasRightsToFinancialData`,`HasRightsToCreateCorrectionInvoice`,`IsServiceModuleEnabledForCompany`,`AccountLockedReason`,`ServerId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClientUserData value) {
                // SQLite has no boolean type, so each flag is stored as the integer 1 for true or
                // 0 for false. The read methods turn any nonzero value back into true.
                stmt.bindLong(1, value.IsCCMRegisteredUser ? 1L : 0L);
                stmt.bindLong(2, value.HasRightsToModifyObjName ? 1L : 0L);
                stmt.bindLong(3, value.HasRightToSendPossitionCommand ? 1L : 0L);
                stmt.bindLong(4, value.HasRightsToManageAlarms ? 1L : 0L);
                stmt.bindLong(5, value.HasRightsToManageWarnings ? 1L : 0L);
                stmt.bindLong(6, value.HasRightsToViewHistory ? 1L : 0L);
                stmt.bindLong(7, value.HasRightsToReports ? 1L : 0L);
                stmt.bindLong(8, value.HasRightsToComboClientMobileLogin ? 1L : 0L);
                stmt.bindLong(9, value.AccountActive ? 1L : 0L);
                // A null string is written as SQL NULL through bindNull and never passed to
                // bindString. The read methods check isNull and restore it as a Java null.
                if (value.UserEmail == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.UserEmail);
                }
                if (value.ReportEmail == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.ReportEmail);
                }
                if (value.UserString == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.UserString);
                }
                if (value.UserName == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.UserName);
                }
                if (value.CompanyName == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.CompanyName);
                }
                // Numeric fields are bound with bindLong. An int widens to a long without loss.
                stmt.bindLong(15, value.UserId);
                stmt.bindLong(16, value.Privilege);
                stmt.bindLong(17, value.AdminPrivilege);
                stmt.bindLong(18, value.MapServerType);
                stmt.bindLong(19, value.MyObjId);
                stmt.bindLong(20, value.CompanyId);
                stmt.bindLong(21, value.HasRightsToManageMoneyBox ? 1L : 0L);
                stmt.bindLong(22, value.IsSelneRiaServiceman ? 1L : 0L);
                stmt.bindLong(23, value.HasRightsToFinancialData ? 1L : 0L);
                stmt.bindLong(24, value.HasRightsToCreateCorrectionInvoice ? 1L : 0L);
                stmt.bindLong(25, value.IsServiceModuleEnabledForCompany ? 1L : 0L);
                stmt.bindLong(26, value.AccountLockedReason);
                // ServerId follows the same null rule as the other strings.
                if (value.ServerId == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.ServerId);
                }
            }
        };
        this.updateAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single placeholder is filled by whoever acquires this statement. The update
                // reaches all rows, not just one.
                return "Update ClientUserData set MyObjId = ?";
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row is removed. Afterwards get returns null and
                // isEmpty returns true.
                return "DELETE FROM ClientUserData";
            }
        };
    }

    @Override
    public void clear() {
        // Fails fast when called inside a suspending transaction. That keeps this blocking write
        // out of a coroutine-driven transaction on the same thread.
        database.assertNotSuspendingTransaction();
        // The shared statement is handed to one caller at a time. It must be released in the
        // finally block below so later calls can reuse it.
        final SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
        database.beginTransaction();
        try {
            // The number of deleted rows is returned but not needed here, so it is ignored.
            stmt.executeUpdateDelete();
            // Only this call commits the transaction. If executeUpdateDelete throws, this line is
            // skipped and endTransaction rolls the delete back.
            database.setTransactionSuccessful();
        } finally {
            // The transaction is closed before the statement is released. The release runs even
            // when the delete failed.
            database.endTransaction();
            this.deleteAdapter.release(stmt);
        }
    }

    @Override
    public void insert(ClientUserData data) {
        // Same guard as in clear: this blocking write must not run inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // INSERT OR REPLACE can delete a clashing row and then insert the new one. Running it
            // inside this transaction makes both steps commit or roll back together.
            this.insertionAdapter.insert(data);
            // Without this line, endTransaction would roll the insert back even though no
            // exception occurred.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public ClientUserData get() {
        final String _sql = "SELECT * FROM ClientUserData";
        // The query has no placeholders, so the statement is acquired with 0 arguments. It comes
        // from a pool and is returned in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // Passing false means the cursor is not copied into memory first, and null means the query
        // takes no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Each column is found by name rather than position, so column order in the table does
            // not matter. A column missing from the result makes getColumnIndexOrThrow throw
            // before any row is read.
            final int _cursorIndexOfIsCCMRegisteredUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCCMRegisteredUser");
            final int _cursorIndexOfHasRightsToModifyObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToModifyObjName");
            final int _cursorIndexOfHasRightToSendPossitionCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightToSendPossitionCommand");
            final int _cursorIndexOfHasRightsToManageAlarms = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageAlarms");
            final int _cursorIndexOfHasRightsToManageWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageWarnings");
            final int _cursorIndexOfHasRightsToViewHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToViewHistory");
            final int _cursorIndexOfHasRightsToReports = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToReports");
            final int _cursorIndexOfHasRightsToComboClientMobileLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToComboClientMobileLogin");
            final int _cursorIndexOfAccountActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountActive");
            final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "UserEmail");
            final int _cursorIndexOfReportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ReportEmail");
            final int _cursorIndexOfUserString = CursorUtil.getColumnIndexOrThrow(_cursor, "UserString");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
            final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
            final int _cursorIndexOfPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "Privilege");
            final int _cursorIndexOfAdminPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminPrivilege");
            final int _cursorIndexOfMapServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "MapServerType");
            final int _cursorIndexOfMyObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MyObjId");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
            final int _cursorIndexOfHasRightsToManageMoneyBox = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageMoneyBox");
            final int _cursorIndexOfIsSelneRiaServiceman = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelneRiaServiceman");
            final int _cursorIndexOfHasRightsToFinancialData = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToFinancialData");
            final int _cursorIndexOfHasRightsToCreateCorrectionInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToCreateCorrectionInvoice");
            final int _cursorIndexOfIsServiceModuleEnabledForCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "IsServiceModuleEnabledForCompany");
            final int _cursorIndexOfAccountLockedReason = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountLockedReason");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
            final ClientUserData _result;
            // Only the first row is read. If the table holds more than one row, the rest are
            // ignored; if it holds none, the result is null.
            if (_cursor.moveToFirst()) {
                _result = new ClientUserData();
                // Any nonzero stored value becomes true. A stored 1 gives true, and 0 gives false.
                _result.IsCCMRegisteredUser = _cursor.getInt(_cursorIndexOfIsCCMRegisteredUser) != 0;
                _result.HasRightsToModifyObjName = _cursor.getInt(_cursorIndexOfHasRightsToModifyObjName) != 0;
                _result.HasRightToSendPossitionCommand = _cursor.getInt(_cursorIndexOfHasRightToSendPossitionCommand) != 0;
                _result.HasRightsToManageAlarms = _cursor.getInt(_cursorIndexOfHasRightsToManageAlarms) != 0;
                _result.HasRightsToManageWarnings = _cursor.getInt(_cursorIndexOfHasRightsToManageWarnings) != 0;
                _result.HasRightsToViewHistory = _cursor.getInt(_cursorIndexOfHasRightsToViewHistory) != 0;
                _result.HasRightsToReports = _cursor.getInt(_cursorIndexOfHasRightsToReports) != 0;
                _result.HasRightsToComboClientMobileLogin = _cursor.getInt(_cursorIndexOfHasRightsToComboClientMobileLogin) != 0;
                _result.AccountActive = _cursor.getInt(_cursorIndexOfAccountActive) != 0;
                // SQL NULL is checked for explicitly, so a NULL column becomes a Java null rather
                // than a value read by getString.
                if (_cursor.isNull(_cursorIndexOfUserEmail)) {
                    _result.UserEmail = null;
                } else {
                    _result.UserEmail = _cursor.getString(_cursorIndexOfUserEmail);
                }
                if (_cursor.isNull(_cursorIndexOfReportEmail)) {
                    _result.ReportEmail = null;
                } else {
                    _result.ReportEmail = _cursor.getString(_cursorIndexOfReportEmail);
                }
                if (_cursor.isNull(_cursorIndexOfUserString)) {
                    _result.UserString = null;
                } else {
                    _result.UserString = _cursor.getString(_cursorIndexOfUserString);
                }
                if (_cursor.isNull(_cursorIndexOfUserName)) {
                    _result.UserName = null;
                } else {
                    _result.UserName = _cursor.getString(_cursorIndexOfUserName);
                }
                if (_cursor.isNull(_cursorIndexOfCompanyName)) {
                    _result.CompanyName = null;
                } else {
                    _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
                }
                // Numeric columns are read back with getInt, the reverse of the bindLong calls in
                // the insert binding.
                _result.UserId = _cursor.getInt(_cursorIndexOfUserId);
                _result.Privilege = _cursor.getInt(_cursorIndexOfPrivilege);
                _result.AdminPrivilege = _cursor.getInt(_cursorIndexOfAdminPrivilege);
                _result.MapServerType = _cursor.getInt(_cursorIndexOfMapServerType);
                _result.MyObjId = _cursor.getInt(_cursorIndexOfMyObjId);
                _result.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                _result.HasRightsToManageMoneyBox = _cursor.getInt(_cursorIndexOfHasRightsToManageMoneyBox) != 0;
                _result.IsSelneRiaServiceman = _cursor.getInt(_cursorIndexOfIsSelneRiaServiceman) != 0;
                _result.HasRightsToFinancialData = _cursor.getInt(_cursorIndexOfHasRightsToFinancialData) != 0;
                _result.HasRightsToCreateCorrectionInvoice = _cursor.getInt(_cursorIndexOfHasRightsToCreateCorrectionInvoice) != 0;
                _result.IsServiceModuleEnabledForCompany = _cursor.getInt(_cursorIndexOfIsServiceModuleEnabledForCompany) != 0;
                // AccountLockedReason is read as a plain integer, not converted to a boolean like
                // the flags above.
                _result.AccountLockedReason = _cursor.getInt(_cursorIndexOfAccountLockedReason);
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _result.ServerId = null;
                } else {
                    _result.ServerId = _cursor.getString(_cursorIndexOfServerId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement both sit in finally. They happen even
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public boolean isEmpty() {
        // The comparison is evaluated by SQLite and yields 1 when the table has no rows, 0
        // otherwise. For example, 3 rows gives 3 = 0, which is 0, so the method returns false.
        final String _sql = "SELECT Count(*) = 0 FROM ClientUserData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final boolean _result;
            // An aggregate query always returns exactly one row, so the else branch is only a
            // fallback.
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                // A result of 1 means the count was zero, so the table is empty.
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are given back in finally, whatever the read
            // returns.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<ClientUserData> load() {
        final String _sql = "SELECT * FROM ClientUserData";
        // One statement is acquired here and shared by every later run of the callable, which is
        // why it is not released after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tracker watches the ClientUserData table. Any commit that changes it, such as insert
        // or clear, makes the callable run again and the new result be delivered. Passing false
        // means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"ClientUserData"}, false, new Callable<ClientUserData>() {
            @Override
            public ClientUserData call() {
                // Each run opens a fresh cursor on the same shared statement. It reads the
                // database field of this DAO directly.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by name on every run, the same way get does it.
                    final int _cursorIndexOfIsCCMRegisteredUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCCMRegisteredUser");
                    final int _cursorIndexOfHasRightsToModifyObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToModifyObjName");
                    final int _cursorIndexOfHasRightToSendPossitionCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightToSendPossitionCommand");
                    final int _cursorIndexOfHasRightsToManageAlarms = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageAlarms");
                    final int _cursorIndexOfHasRightsToManageWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageWarnings");
                    final int _cursorIndexOfHasRightsToViewHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToViewHistory");
                    final int _cursorIndexOfHasRightsToReports = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToReports");
                    final int _cursorIndexOfHasRightsToComboClientMobileLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToComboClientMobileLogin");
                    final int _cursorIndexOfAccountActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountActive");
                    final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "UserEmail");
                    final int _cursorIndexOfReportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ReportEmail");
                    final int _cursorIndexOfUserString = CursorUtil.getColumnIndexOrThrow(_cursor, "UserString");
                    final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
                    final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
                    final int _cursorIndexOfPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "Privilege");
                    final int _cursorIndexOfAdminPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminPrivilege");
                    final int _cursorIndexOfMapServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "MapServerType");
                    final int _cursorIndexOfMyObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MyObjId");
                    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
                    final int _cursorIndexOfHasRightsToManageMoneyBox = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageMoneyBox");
                    final int _cursorIndexOfIsSelneRiaServiceman = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelneRiaServiceman");
                    final int _cursorIndexOfHasRightsToFinancialData = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToFinancialData");
                    final int _cursorIndexOfHasRightsToCreateCorrectionInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToCreateCorrectionInvoice");
                    final int _cursorIndexOfIsServiceModuleEnabledForCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "IsServiceModuleEnabledForCompany");
                    final int _cursorIndexOfAccountLockedReason = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountLockedReason");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
                    final ClientUserData _result;
                    // Same mapping as get: the first row becomes the value, and an empty table
                    // gives null. After clear, observers receive null.
                    if (_cursor.moveToFirst()) {
                        _result = new ClientUserData();
                        // Flags are decoded exactly as in get, with any nonzero value read as
                        // true.
                        _result.IsCCMRegisteredUser = _cursor.getInt(_cursorIndexOfIsCCMRegisteredUser) != 0;
                        _result.HasRightsToModifyObjName = _cursor.getInt(_cursorIndexOfHasRightsToModifyObjName) != 0;
                        _result.HasRightToSendPossitionCommand = _cursor.getInt(_cursorIndexOfHasRightToSendPossitionCommand) != 0;
                        _result.HasRightsToManageAlarms = _cursor.getInt(_cursorIndexOfHasRightsToManageAlarms) != 0;
                        _result.HasRightsToManageWarnings = _cursor.getInt(_cursorIndexOfHasRightsToManageWarnings) != 0;
                        _result.HasRightsToViewHistory = _cursor.getInt(_cursorIndexOfHasRightsToViewHistory) != 0;
                        _result.HasRightsToReports = _cursor.getInt(_cursorIndexOfHasRightsToReports) != 0;
                        _result.HasRightsToComboClientMobileLogin = _cursor.getInt(_cursorIndexOfHasRightsToComboClientMobileLogin) != 0;
                        _result.AccountActive = _cursor.getInt(_cursorIndexOfAccountActive) != 0;
                        // String columns restore SQL NULL as Java null, matching the null handling
                        // in the insert binding.
                        if (_cursor.isNull(_cursorIndexOfUserEmail)) {
                            _result.UserEmail = null;
                        } else {
                            _result.UserEmail = _cursor.getString(_cursorIndexOfUserEmail);
                        }
                        if (_cursor.isNull(_cursorIndexOfReportEmail)) {
                            _result.ReportEmail = null;
                        } else {
                            _result.ReportEmail = _cursor.getString(_cursorIndexOfReportEmail);
                        }
                        if (_cursor.isNull(_cursorIndexOfUserString)) {
                            _result.UserString = null;
                        } else {
                            _result.UserString = _cursor.getString(_cursorIndexOfUserString);
                        }
                        if (_cursor.isNull(_cursorIndexOfUserName)) {
                            _result.UserName = null;
                        } else {
                            _result.UserName = _cursor.getString(_cursorIndexOfUserName);
                        }
                        if (_cursor.isNull(_cursorIndexOfCompanyName)) {
                            _result.CompanyName = null;
                        } else {
                            _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
                        }
                        // Numeric columns are read with getInt, as in get.
                        _result.UserId = _cursor.getInt(_cursorIndexOfUserId);
                        _result.Privilege = _cursor.getInt(_cursorIndexOfPrivilege);
                        _result.AdminPrivilege = _cursor.getInt(_cursorIndexOfAdminPrivilege);
                        _result.MapServerType = _cursor.getInt(_cursorIndexOfMapServerType);
                        _result.MyObjId = _cursor.getInt(_cursorIndexOfMyObjId);
                        _result.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                        _result.HasRightsToManageMoneyBox = _cursor.getInt(_cursorIndexOfHasRightsToManageMoneyBox) != 0;
                        _result.IsSelneRiaServiceman = _cursor.getInt(_cursorIndexOfIsSelneRiaServiceman) != 0;
                        _result.HasRightsToFinancialData = _cursor.getInt(_cursorIndexOfHasRightsToFinancialData) != 0;
                        _result.HasRightsToCreateCorrectionInvoice = _cursor.getInt(_cursorIndexOfHasRightsToCreateCorrectionInvoice) != 0;
                        _result.IsServiceModuleEnabledForCompany = _cursor.getInt(_cursorIndexOfIsServiceModuleEnabledForCompany) != 0;
                        _result.AccountLockedReason = _cursor.getInt(_cursorIndexOfAccountLockedReason);
                        if (_cursor.isNull(_cursorIndexOfServerId)) {
                            _result.ServerId = null;
                        } else {
                            _result.ServerId = _cursor.getString(_cursorIndexOfServerId);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after a run. The statement stays acquired because
                    // later table changes run this query again.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        // The empty list returned by Collections.emptyList is immutable, so callers that try to
        // add to it get an UnsupportedOperationException.
        return Collections.emptyList();
    }
}
