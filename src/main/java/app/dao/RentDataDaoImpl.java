/*
 * Stores and reads RentData objects in the RentData SQLite table through Room's runtime helpers,
 * mapping each of the 59 columns by hand in both directions. Writes go through one cached INSERT
 * OR REPLACE statement and two cached DELETE statements, and each write runs inside its own
 * transaction so a failure rolls the whole call back. A fourth delete builds its SQL on every call
 * because the number of ids to keep varies. Reads run SELECT * and turn each cursor row into a
 * fresh RentData, passing dates and nested objects through the same static converters used on
 * write, so every field round-trips through text or integers. get() returns a one-off list, while
 * load() wraps the same query in LiveData that re-runs when the table is invalidated.
 */
package app.dao;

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

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import app.converters.BtCarControlDataListConverter;
import app.converters.ClientShipmentDynamicFareConverter;
import app.converters.ObjInputMapDataConverter;
import app.converters.ClientCostConverter;
import app.converters.RecConverter;
import app.time.DateTimeConverter;
import androidx.sqlite.db.SupportSQLiteStatement;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;

/**
 * Implements the RentDataDao interface against a single RoomDatabase handed in at construction;
 * all four statement holders are built once in the constructor and reused for the life of the
 * instance.
 */
public final class RentDataDaoImpl implements RentDataDao {
    /**
     * Database that owns every transaction, statement and cursor used here; each public method
     * asserts against it before starting work.
     */
    private final RoomDatabase database;

    /**
     * Cached insert statement; its bind method fills all 59 placeholders from one RentData, and
     * Room reuses the compiled statement across rows and calls.
     */
    private final EntityInsertionAdapter<RentData> insertionAdapter;

    /**
     * Cached statement that removes every row; acquired and released around each delete() call so
     * concurrent callers do not share one bound statement.
     */
    private final SharedSQLiteStatement deleteAllAdapter;

    /**
     * Cached statement with a single ShipmentId placeholder, bound fresh on each deleteByShipment
     * call before it runs.
     */
    private final SharedSQLiteStatement deleteByShipmentAdapter;

    /**
     * Only builds the three statement holders; createQuery is not called here, so the SQL is
     * compiled the first time each holder is acquired, and any error in the SQL text surfaces then
     * rather than at construction.
     */
    public RentDataDaoImpl(RoomDatabase database) {
        this.database = database;
        // Writes one RentData per execution; insert(rentData) and insertAll(list) both pass
        // through this adapter, so the column order and bind indices below apply to single and
        // bulk writes alike.
        this.insertionAdapter = new EntityInsertionAdapter<RentData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means that when a new row conflicts with an existing one on a
                // primary key or unique constraint, SQLite deletes the old row and inserts the new
                // one, so repeated inserts of the same entity overwrite instead of failing. The
                // nth column name pairs with bind index n below: PaymentStatus is 1, ShipmentId is
                // 38 and ClientCostData is 59, and adding or moving a column means shifting every
                // later index to match.
                return "INSERT OR REPLACE INTO `RentData` (`PaymentStatus`,`ReservationStartDateTime`,`ReservationStopDateTime`,`ReservationCancelDateTime`,`ReservationConsumedDateTime`,`NextReservationExtensionPossibleDateTime`,`PaymentStartDateTime`,`UserStartTime`,`UserStopTime`,`UserTimeInMin`,`CurrentDateTimeLocal`,`UsageTimeInSec`,`UsageFuel`,`UsageDistance`,`UserDistanceInKm`,`UsageCost`,`UsageCostWithoutDiscount`,`UsageStartLocation`,`UsageStopLocation`,`EncryptionKey`,`ObjInputMap`,`MoneyBoxPayment`,`BTData`,`DynamicFare`,`DrivingStyleSummaryNote`,`DrivingStyleSummaryDescriptionCode`,`DrivingStyleMoneyBoxDepositDiscount`,`OpenabilityStatus`,`RemoteControlOpenabilityStatus`,`TimeToLeave`,`UserDrivingTimeInMin`,`UserParkingTimeInMin`,`FuelCostUnit`,`FuelMaintenanceCostUnit`,`OverlimitUsageDistance`,`CO2Saved`,`FuelSaved`,`ShipmentId`,`CompanyId`,`ObjId`,`MasterObjId`,`ObjName`,`MasterObjName`,`PaymentType`,`PaymentKind`,`CurrentDateTime`,`IsConsumed`,`IsReservationConsumed`,`TypeMask`,`IsRemovable`,`FareKind`,`CanSwitchBetweenPrivateAndCorporate`,`UsageStartDateTime`,`UsageStopDateTime`,`ReservationApprovalStatus`,`ServiceOrderId`,`AccountAccepted`,`LastSampleRec`,`ClientCostData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds fields in column order, using four patterns: plain numbers go through
            // bindLong, booleans become 1 or 0, strings and nullable values bind SQL NULL when
            // absent, and dates and nested objects are first turned into text by a static
            // converter.
            @Override
            public void bind(SupportSQLiteStatement stmt, RentData value) {
                // Index 1 matches the first column name, PaymentStatus; a value bound at the wrong
                // index would land silently in a different column, because SQLite does not check
                // names at bind time.
                stmt.bindLong(1, value.PaymentStatus);
                // Dates are stored as the text that DateTimeConverter.formatDateTime produces, and
                // get() and load() feed that same text back into parseDateTime, so the two
                // converter methods must stay in step for stored rows to read back correctly.
                final String _tmp = DateTimeConverter.formatDateTime(value.ReservationStartDateTime);
                // Whenever the converter yields null, SQL NULL is bound instead of a string;
                // bindString is not called with null, and the read side turns a NULL column back
                // into a null input for parseDateTime.
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final String _tmp_1 = DateTimeConverter.formatDateTime(value.ReservationStopDateTime);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                final String _tmp_2 = DateTimeConverter.formatDateTime(value.ReservationCancelDateTime);
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_2);
                }
                final String _tmp_3 = DateTimeConverter.formatDateTime(value.ReservationConsumedDateTime);
                if (_tmp_3 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_3);
                }
                final String _tmp_4 = DateTimeConverter.formatDateTime(value.NextReservationExtensionPossibleDateTime);
                if (_tmp_4 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_4);
                }
                final String _tmp_5 = DateTimeConverter.formatDateTime(value.PaymentStartDateTime);
                if (_tmp_5 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_5);
                }
                final String _tmp_6 = DateTimeConverter.formatDateTime(value.UserStartTime);
                if (_tmp_6 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_6);
                }
                final String _tmp_7 = DateTimeConverter.formatDateTime(value.UserStopTime);
                if (_tmp_7 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_7);
                }
                // UserTimeInMin sits between two date columns, at index 10, so the bind order
                // follows the column list rather than grouping fields by type.
                stmt.bindLong(10, value.UserTimeInMin);
                // CurrentDateTimeLocal (index 11) and CurrentDateTime (index 46) are separate
                // columns, each converted with the same formatDateTime call and read back
                // independently.
                final String _tmp_8 = DateTimeConverter.formatDateTime(value.CurrentDateTimeLocal);
                if (_tmp_8 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_8);
                }
                // Indices 12 to 17 are plain numeric columns bound with bindLong; on read,
                // UsageTimeInSec, UsageFuel, UsageDistance, UsageCost and UsageCostWithoutDiscount
                // come back through getLong and UserDistanceInKm through getInt.
                stmt.bindLong(12, value.UsageTimeInSec);
                stmt.bindLong(13, value.UsageFuel);
                stmt.bindLong(14, value.UsageDistance);
                stmt.bindLong(15, value.UserDistanceInKm);
                stmt.bindLong(16, value.UsageCost);
                stmt.bindLong(17, value.UsageCostWithoutDiscount);
                // Plain string columns get the same null check as converted values: a null
                // UsageStartLocation binds SQL NULL and reads back as null, and a non-null string
                // is stored unchanged.
                if (value.UsageStartLocation == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.UsageStartLocation);
                }
                if (value.UsageStopLocation == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.UsageStopLocation);
                }
                // EncryptionKey is stored as a plain string column with no conversion, and it is
                // read back the same way.
                if (value.EncryptionKey == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.EncryptionKey);
                }
                // ObjInputMap is stored as the text returned by ObjInputMapDataConverter.toJson
                // and rebuilt on read by parseObjInputMap; any change to the text layout in one of
                // those methods must be matched in the other, or rows already on disk will no
                // longer parse.
                final String _tmp_9 = ObjInputMapDataConverter.toJson(value.ObjInputMap);
                if (_tmp_9 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, _tmp_9);
                }
                stmt.bindLong(22, value.MoneyBoxPayment);
                // BTData is written with BtCarControlDataListConverter.toJson and read back with
                // parseBtCarControlData, so the whole value shares one text column at index 23.
                final String _tmp_10 = BtCarControlDataListConverter.toJson(value.BTData);
                if (_tmp_10 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, _tmp_10);
                }
                // DynamicFare follows the same text-column pattern, written with toJson and read
                // back with ClientShipmentDynamicFareConverter.parseFare.
                final String _tmp_11 = ClientShipmentDynamicFareConverter.toJson(value.DynamicFare);
                if (_tmp_11 == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmp_11);
                }
                // DrivingStyleSummaryNote is compared with null before binding, so it can be
                // absent: null binds SQL NULL, while a value such as 4 is unboxed and bound as the
                // integer 4. On read, the isNull check restores null instead of a 0.
                if (value.DrivingStyleSummaryNote == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, value.DrivingStyleSummaryNote);
                }
                // The neighbouring driving-style columns have no null check and always bind a
                // number, so only the summary note can be stored as NULL among indices 25 to 29.
                stmt.bindLong(26, value.DrivingStyleSummaryDescriptionCode);
                stmt.bindLong(27, value.DrivingStyleMoneyBoxDepositDiscount);
                stmt.bindLong(28, value.OpenabilityStatus);
                stmt.bindLong(29, value.RemoteControlOpenabilityStatus);
                // TimeToLeave is another date column; it goes through formatDateTime like the
                // others and reads back through parseDateTime.
                final String _tmp_12 = DateTimeConverter.formatDateTime(value.TimeToLeave);
                if (_tmp_12 == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, _tmp_12);
                }
                stmt.bindLong(31, value.UserDrivingTimeInMin);
                stmt.bindLong(32, value.UserParkingTimeInMin);
                stmt.bindLong(33, value.FuelCostUnit);
                stmt.bindLong(34, value.FuelMaintenanceCostUnit);
                stmt.bindLong(35, value.OverlimitUsageDistance);
                stmt.bindLong(36, value.CO2Saved);
                stmt.bindLong(37, value.FuelSaved);
                // ShipmentId at index 38 is the column that deleteByShipment and
                // deleteByShipmentIds filter on, so a row is reachable by those deletes only
                // through the value bound here.
                stmt.bindLong(38, value.ShipmentId);
                stmt.bindLong(39, value.CompanyId);
                stmt.bindLong(40, value.ObjId);
                stmt.bindLong(41, value.MasterObjId);
                // ObjName and MasterObjName are nullable strings at indices 42 and 43, written and
                // read with the same null-to-NULL rule as the location columns.
                if (value.ObjName == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.ObjName);
                }
                if (value.MasterObjName == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.MasterObjName);
                }
                // PaymentType and PaymentKind are two separate integer columns bound with bindLong
                // and read back with getInt.
                stmt.bindLong(44, value.PaymentType);
                stmt.bindLong(45, value.PaymentKind);
                final String _tmp_13 = DateTimeConverter.formatDateTime(value.CurrentDateTime);
                if (_tmp_13 == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, _tmp_13);
                }
                // SQLite has no boolean type, so each flag is stored as an integer: true becomes 1
                // and false becomes 0. The read side treats any non-zero value as true, so these
                // four columns always read back as the booleans written here.
                final int _tmp_14 = value.IsConsumed ? 1 : 0;
                stmt.bindLong(47, _tmp_14);
                final int _tmp_15 = value.IsReservationConsumed ? 1 : 0;
                stmt.bindLong(48, _tmp_15);
                // TypeMask is stored as a single integer, bound with bindLong and read back with
                // getInt, with no per-flag columns.
                stmt.bindLong(49, value.TypeMask);
                final int _tmp_16 = value.IsRemovable ? 1 : 0;
                stmt.bindLong(50, _tmp_16);
                stmt.bindLong(51, value.FareKind);
                final int _tmp_17 = value.CanSwitchBetweenPrivateAndCorporate ? 1 : 0;
                stmt.bindLong(52, _tmp_17);
                // The usage start and stop dates sit at indices 53 and 54, far from the other
                // usage columns, because the bind order follows the column list in the insert SQL.
                final String _tmp_18 = DateTimeConverter.formatDateTime(value.UsageStartDateTime);
                if (_tmp_18 == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, _tmp_18);
                }
                final String _tmp_19 = DateTimeConverter.formatDateTime(value.UsageStopDateTime);
                if (_tmp_19 == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, _tmp_19);
                }
                // ServiceOrderId is bound here and read back with getLong, while the
                // ReservationApprovalStatus and AccountAccepted columns on either side of it are
                // read back with getInt.
                stmt.bindLong(55, value.ReservationApprovalStatus);
                stmt.bindLong(56, value.ServiceOrderId);
                stmt.bindLong(57, value.AccountAccepted);
                // LastSampleRec is written with RecConverter.toJson and read back with
                // RecConverter.fromJson into the same field.
                final String _tmp_20 = RecConverter.toJson(value.LastSampleRec);
                if (_tmp_20 == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, _tmp_20);
                }
                // ClientCostData is the last of the 59 placeholders; its text comes from
                // ClientCostConverter.toJson and is read back with ClientCostConverter.fromJson.
                final String _tmp_21 = ClientCostConverter.toJson(value.ClientCostData);
                if (_tmp_21 == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, _tmp_21);
                }
            }
        };
        // The DELETE has no placeholders, so the cached statement needs no binding and can run as
        // it is each time delete() acquires it.
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RentData";
                return _query;
            }
        };
        // One placeholder holds the ShipmentId; deleteByShipment binds it at index 1 before each
        // run, which replaces any value left from a previous call.
        this.deleteByShipmentAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RentData where ShipmentId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final RentData rentData) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it runs before beginTransaction so a misuse fails before any lock is taken.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only if the insert returns normally; if bind or
            // a converter throws, it is skipped and endTransaction in the finally block rolls the
            // insert back.
            insertionAdapter.insert(rentData);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<? extends RentData> rentDataList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so a failure on any element rolls
            // back every element written earlier in the same call. An empty list inserts nothing
            // and commits an empty transaction.
            insertionAdapter.insert(rentDataList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction starts and released only after
        // endTransaction, so it stays held for the whole run and another caller cannot take it
        // halfway through.
        final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, but the count is discarded
            // here, and delete() returns nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Releasing hands the compiled statement back to the holder for the next caller; it
            // sits in the finally block so a failed delete still returns the statement.
            deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public void deleteByShipment(final int shipmentId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired first and bound before beginTransaction. If another caller
        // already holds the cached one, acquire gives this call a newly compiled statement
        // instead, so two threads never bind into the same object.
        final SupportSQLiteStatement _stmt = deleteByShipmentAdapter.acquire();
        int _argIndex = 1;
        // Example: deleteByShipment(42) binds 42 at index 1, running DELETE FROM RentData where
        // ShipmentId = 42; when no row has that ShipmentId, nothing is removed and the transaction
        // still commits.
        _stmt.bindLong(_argIndex, shipmentId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            deleteByShipmentAdapter.release(_stmt);
        }
    }

    // Removes every row whose ShipmentId is not in the given list.
    @Override
    public void deleteByShipmentIds(final List<Integer> excludeShipmentIds) {
        // excludeShipmentIds must not be null, because size() is called on it straight away.
        // Unlike the other deletes, this statement is compiled on every call, since the
        // placeholder count follows the list length.
        this.database.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM RentData WHERE ShipmentId not in (");
        final int _inputSize = excludeShipmentIds.size();
        // One placeholder is written per list element. For the list 5, 9, 12 the SQL becomes
        // DELETE FROM RentData WHERE ShipmentId not in (?,?,?), so only rows with ShipmentId 5, 9
        // or 12 survive. An empty list yields not in (), which SQLite treats as true for every
        // row, so every row is deleted.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        // Values are bound from index 1 in list order. A null element binds SQL NULL, and under
        // SQL's three-valued logic ShipmentId NOT IN (5, NULL) is never true, so a list holding
        // any null deletes no rows at all. Duplicate ids simply bind twice and change nothing.
        for (Integer _item : excludeShipmentIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction begins only after compiling and binding, so a failure while building the
        // statement leaves no transaction open; the delete itself commits or rolls back as one
        // step.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<RentData> get() {
        // SELECT * returns columns in table order, which is why each index below is looked up by
        // name rather than assumed from the insert's column list.
        final String _sql = "SELECT * FROM RentData";
        // Takes a query object from Room's pool with zero bound arguments; it is handed back in
        // the finally block after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks for the cursor without making a copy of it, and the null means
        // no cancellation signal, so the query runs to completion once started.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Every column index is found by name once, before the row loop. getColumnIndexOrThrow
            // throws if a column is missing, so a table whose schema lacks any of these 59 columns
            // fails here before any row is built.
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStatus");
            final int _cursorIndexOfReservationStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStartDateTime");
            final int _cursorIndexOfReservationStopDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStopDateTime");
            final int _cursorIndexOfReservationCancelDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationCancelDateTime");
            final int _cursorIndexOfReservationConsumedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationConsumedDateTime");
            final int _cursorIndexOfNextReservationExtensionPossibleDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "NextReservationExtensionPossibleDateTime");
            final int _cursorIndexOfPaymentStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStartDateTime");
            final int _cursorIndexOfUserStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStartTime");
            final int _cursorIndexOfUserStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStopTime");
            final int _cursorIndexOfUserTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserTimeInMin");
            final int _cursorIndexOfCurrentDateTimeLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTimeLocal");
            final int _cursorIndexOfUsageTimeInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageTimeInSec");
            final int _cursorIndexOfUsageFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageFuel");
            final int _cursorIndexOfUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageDistance");
            final int _cursorIndexOfUserDistanceInKm = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDistanceInKm");
            final int _cursorIndexOfUsageCost = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCost");
            final int _cursorIndexOfUsageCostWithoutDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostWithoutDiscount");
            final int _cursorIndexOfUsageStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStartLocation");
            final int _cursorIndexOfUsageStopLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStopLocation");
            final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "EncryptionKey");
            final int _cursorIndexOfObjInputMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputMap");
            final int _cursorIndexOfMoneyBoxPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxPayment");
            final int _cursorIndexOfBTData = CursorUtil.getColumnIndexOrThrow(_cursor, "BTData");
            final int _cursorIndexOfDynamicFare = CursorUtil.getColumnIndexOrThrow(_cursor, "DynamicFare");
            final int _cursorIndexOfDrivingStyleSummaryNote = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryNote");
            final int _cursorIndexOfDrivingStyleSummaryDescriptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryDescriptionCode");
            final int _cursorIndexOfDrivingStyleMoneyBoxDepositDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleMoneyBoxDepositDiscount");
            final int _cursorIndexOfOpenabilityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "OpenabilityStatus");
            final int _cursorIndexOfRemoteControlOpenabilityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "RemoteControlOpenabilityStatus");
            final int _cursorIndexOfTimeToLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeToLeave");
            final int _cursorIndexOfUserDrivingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDrivingTimeInMin");
            final int _cursorIndexOfUserParkingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserParkingTimeInMin");
            final int _cursorIndexOfFuelCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCostUnit");
            final int _cursorIndexOfFuelMaintenanceCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelMaintenanceCostUnit");
            final int _cursorIndexOfOverlimitUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "OverlimitUsageDistance");
            final int _cursorIndexOfCO2Saved = CursorUtil.getColumnIndexOrThrow(_cursor, "CO2Saved");
            final int _cursorIndexOfFuelSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelSaved");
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
            // The list is given the cursor's row count as its starting capacity, so it does not
            // grow while rows are added; an empty table gives an empty list, never null.
            final List<RentData> _result = new ArrayList<RentData>(_cursor.getCount());
            // Each pass builds a separate RentData, so the returned objects share no state with
            // each other or with the cursor.
            while (_cursor.moveToNext()) {
                final RentData _item;
                _item = new RentData();
                final int _tmpPaymentStatus;
                // Plain numeric columns are read with no isNull check; only the columns that can
                // hold NULL on write are checked before reading.
                _tmpPaymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
                _item.PaymentStatus = _tmpPaymentStatus;
                final String _tmp;
                // Date columns are read as text, or null when the column is NULL, and that value
                // is handed to parseDateTime, so parseDateTime receives null whenever the stored
                // date was absent.
                if (_cursor.isNull(_cursorIndexOfReservationStartDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfReservationStartDateTime);
                }
                // The parsed result is assigned directly to the entity field, so whatever
                // parseDateTime returns for a given string, including null, is what the caller
                // sees.
                _item.ReservationStartDateTime = DateTimeConverter.parseDateTime(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfReservationStopDateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfReservationStopDateTime);
                }
                _item.ReservationStopDateTime = DateTimeConverter.parseDateTime(_tmp_1);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfReservationCancelDateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfReservationCancelDateTime);
                }
                _item.ReservationCancelDateTime = DateTimeConverter.parseDateTime(_tmp_2);
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfReservationConsumedDateTime)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfReservationConsumedDateTime);
                }
                _item.ReservationConsumedDateTime = DateTimeConverter.parseDateTime(_tmp_3);
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfNextReservationExtensionPossibleDateTime)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfNextReservationExtensionPossibleDateTime);
                }
                _item.NextReservationExtensionPossibleDateTime = DateTimeConverter.parseDateTime(_tmp_4);
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfPaymentStartDateTime)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfPaymentStartDateTime);
                }
                _item.PaymentStartDateTime = DateTimeConverter.parseDateTime(_tmp_5);
                final String _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUserStartTime)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfUserStartTime);
                }
                _item.UserStartTime = DateTimeConverter.parseDateTime(_tmp_6);
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfUserStopTime)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfUserStopTime);
                }
                _item.UserStopTime = DateTimeConverter.parseDateTime(_tmp_7);
                final int _tmpUserTimeInMin;
                _tmpUserTimeInMin = _cursor.getInt(_cursorIndexOfUserTimeInMin);
                _item.UserTimeInMin = _tmpUserTimeInMin;
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfCurrentDateTimeLocal)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfCurrentDateTimeLocal);
                }
                _item.CurrentDateTimeLocal = DateTimeConverter.parseDateTime(_tmp_8);
                final long _tmpUsageTimeInSec;
                // UsageTimeInSec and the other usage figures are read with getLong, which keeps
                // values beyond the int range intact.
                _tmpUsageTimeInSec = _cursor.getLong(_cursorIndexOfUsageTimeInSec);
                _item.UsageTimeInSec = _tmpUsageTimeInSec;
                final long _tmpUsageFuel;
                _tmpUsageFuel = _cursor.getLong(_cursorIndexOfUsageFuel);
                _item.UsageFuel = _tmpUsageFuel;
                final long _tmpUsageDistance;
                _tmpUsageDistance = _cursor.getLong(_cursorIndexOfUsageDistance);
                _item.UsageDistance = _tmpUsageDistance;
                final int _tmpUserDistanceInKm;
                _tmpUserDistanceInKm = _cursor.getInt(_cursorIndexOfUserDistanceInKm);
                _item.UserDistanceInKm = _tmpUserDistanceInKm;
                final long _tmpUsageCost;
                _tmpUsageCost = _cursor.getLong(_cursorIndexOfUsageCost);
                _item.UsageCost = _tmpUsageCost;
                final long _tmpUsageCostWithoutDiscount;
                _tmpUsageCostWithoutDiscount = _cursor.getLong(_cursorIndexOfUsageCostWithoutDiscount);
                _item.UsageCostWithoutDiscount = _tmpUsageCostWithoutDiscount;
                // Nullable string columns are assigned straight onto the entity: NULL becomes a
                // null field and any other value becomes the stored string.
                if (_cursor.isNull(_cursorIndexOfUsageStartLocation)) {
                    _item.UsageStartLocation = null;
                } else {
                    _item.UsageStartLocation = _cursor.getString(_cursorIndexOfUsageStartLocation);
                }
                if (_cursor.isNull(_cursorIndexOfUsageStopLocation)) {
                    _item.UsageStopLocation = null;
                } else {
                    _item.UsageStopLocation = _cursor.getString(_cursorIndexOfUsageStopLocation);
                }
                if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
                    _item.EncryptionKey = null;
                } else {
                    _item.EncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
                }
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfObjInputMap)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfObjInputMap);
                }
                // The stored text is turned back into the ObjInputMap field by parseObjInputMap,
                // which is the read-side pair of the toJson call used in bind.
                _item.ObjInputMap = ObjInputMapDataConverter.parseObjInputMap(_tmp_9);
                final long _tmpMoneyBoxPayment;
                _tmpMoneyBoxPayment = _cursor.getLong(_cursorIndexOfMoneyBoxPayment);
                _item.MoneyBoxPayment = _tmpMoneyBoxPayment;
                final String _tmp_10;
                if (_cursor.isNull(_cursorIndexOfBTData)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getString(_cursorIndexOfBTData);
                }
                // BTData is rebuilt from its text column by parseBtCarControlData, which receives
                // null when the column is NULL.
                _item.BTData = BtCarControlDataListConverter.parseBtCarControlData(_tmp_10);
                final String _tmp_11;
                if (_cursor.isNull(_cursorIndexOfDynamicFare)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getString(_cursorIndexOfDynamicFare);
                }
                _item.DynamicFare = ClientShipmentDynamicFareConverter.parseFare(_tmp_11);
                // Unlike the other integer columns, the summary note is read into an Integer so
                // that a NULL column can be kept as null instead of becoming a number.
                final Integer _tmpDrivingStyleSummaryNote;
                if (_cursor.isNull(_cursorIndexOfDrivingStyleSummaryNote)) {
                    _tmpDrivingStyleSummaryNote = null;
                } else {
                    _tmpDrivingStyleSummaryNote = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryNote);
                }
                _item.DrivingStyleSummaryNote = _tmpDrivingStyleSummaryNote;
                final int _tmpDrivingStyleSummaryDescriptionCode;
                _tmpDrivingStyleSummaryDescriptionCode = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryDescriptionCode);
                _item.DrivingStyleSummaryDescriptionCode = _tmpDrivingStyleSummaryDescriptionCode;
                final long _tmpDrivingStyleMoneyBoxDepositDiscount;
                _tmpDrivingStyleMoneyBoxDepositDiscount = _cursor.getLong(_cursorIndexOfDrivingStyleMoneyBoxDepositDiscount);
                _item.DrivingStyleMoneyBoxDepositDiscount = _tmpDrivingStyleMoneyBoxDepositDiscount;
                final int _tmpOpenabilityStatus;
                _tmpOpenabilityStatus = _cursor.getInt(_cursorIndexOfOpenabilityStatus);
                _item.OpenabilityStatus = _tmpOpenabilityStatus;
                final int _tmpRemoteControlOpenabilityStatus;
                _tmpRemoteControlOpenabilityStatus = _cursor.getInt(_cursorIndexOfRemoteControlOpenabilityStatus);
                _item.RemoteControlOpenabilityStatus = _tmpRemoteControlOpenabilityStatus;
                final String _tmp_12;
                if (_cursor.isNull(_cursorIndexOfTimeToLeave)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getString(_cursorIndexOfTimeToLeave);
                }
                _item.TimeToLeave = DateTimeConverter.parseDateTime(_tmp_12);
                final int _tmpUserDrivingTimeInMin;
                _tmpUserDrivingTimeInMin = _cursor.getInt(_cursorIndexOfUserDrivingTimeInMin);
                _item.UserDrivingTimeInMin = _tmpUserDrivingTimeInMin;
                final int _tmpUserParkingTimeInMin;
                _tmpUserParkingTimeInMin = _cursor.getInt(_cursorIndexOfUserParkingTimeInMin);
                _item.UserParkingTimeInMin = _tmpUserParkingTimeInMin;
                final long _tmpFuelCostUnit;
                _tmpFuelCostUnit = _cursor.getLong(_cursorIndexOfFuelCostUnit);
                _item.FuelCostUnit = _tmpFuelCostUnit;
                final long _tmpFuelMaintenanceCostUnit;
                _tmpFuelMaintenanceCostUnit = _cursor.getLong(_cursorIndexOfFuelMaintenanceCostUnit);
                _item.FuelMaintenanceCostUnit = _tmpFuelMaintenanceCostUnit;
                final long _tmpOverlimitUsageDistance;
                _tmpOverlimitUsageDistance = _cursor.getLong(_cursorIndexOfOverlimitUsageDistance);
                _item.OverlimitUsageDistance = _tmpOverlimitUsageDistance;
                final long _tmpCO2Saved;
                _tmpCO2Saved = _cursor.getLong(_cursorIndexOfCO2Saved);
                _item.CO2Saved = _tmpCO2Saved;
                final long _tmpFuelSaved;
                _tmpFuelSaved = _cursor.getLong(_cursorIndexOfFuelSaved);
                _item.FuelSaved = _tmpFuelSaved;
                final int _tmpShipmentId;
                // ShipmentId is read as an int, matching the int parameter of deleteByShipment and
                // the Integer elements of deleteByShipmentIds.
                _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
                _item.ShipmentId = _tmpShipmentId;
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                _item.CompanyId = _tmpCompanyId;
                final int _tmpObjId;
                _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
                _item.ObjId = _tmpObjId;
                final int _tmpMasterObjId;
                _tmpMasterObjId = _cursor.getInt(_cursorIndexOfMasterObjId);
                _item.MasterObjId = _tmpMasterObjId;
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
                final int _tmpPaymentType;
                _tmpPaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
                _item.PaymentType = _tmpPaymentType;
                final int _tmpPaymentKind;
                _tmpPaymentKind = _cursor.getInt(_cursorIndexOfPaymentKind);
                _item.PaymentKind = _tmpPaymentKind;
                final String _tmp_13;
                if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = _cursor.getString(_cursorIndexOfCurrentDateTime);
                }
                _item.CurrentDateTime = DateTimeConverter.parseDateTime(_tmp_13);
                final boolean _tmpIsConsumed;
                final int _tmp_14;
                _tmp_14 = _cursor.getInt(_cursorIndexOfIsConsumed);
                // Example: a stored 1 gives true and a stored 0 gives false; any other non-zero
                // value, such as 2, also gives true, because the test is only != 0.
                _tmpIsConsumed = _tmp_14 != 0;
                _item.IsConsumed = _tmpIsConsumed;
                final boolean _tmpIsReservationConsumed;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_cursorIndexOfIsReservationConsumed);
                _tmpIsReservationConsumed = _tmp_15 != 0;
                _item.IsReservationConsumed = _tmpIsReservationConsumed;
                final int _tmpTypeMask;
                _tmpTypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
                _item.TypeMask = _tmpTypeMask;
                final boolean _tmpIsRemovable;
                final int _tmp_16;
                _tmp_16 = _cursor.getInt(_cursorIndexOfIsRemovable);
                _tmpIsRemovable = _tmp_16 != 0;
                _item.IsRemovable = _tmpIsRemovable;
                final int _tmpFareKind;
                _tmpFareKind = _cursor.getInt(_cursorIndexOfFareKind);
                _item.FareKind = _tmpFareKind;
                final boolean _tmpCanSwitchBetweenPrivateAndCorporate;
                final int _tmp_17;
                _tmp_17 = _cursor.getInt(_cursorIndexOfCanSwitchBetweenPrivateAndCorporate);
                _tmpCanSwitchBetweenPrivateAndCorporate = _tmp_17 != 0;
                _item.CanSwitchBetweenPrivateAndCorporate = _tmpCanSwitchBetweenPrivateAndCorporate;
                final String _tmp_18;
                if (_cursor.isNull(_cursorIndexOfUsageStartDateTime)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = _cursor.getString(_cursorIndexOfUsageStartDateTime);
                }
                _item.UsageStartDateTime = DateTimeConverter.parseDateTime(_tmp_18);
                final String _tmp_19;
                if (_cursor.isNull(_cursorIndexOfUsageStopDateTime)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = _cursor.getString(_cursorIndexOfUsageStopDateTime);
                }
                _item.UsageStopDateTime = DateTimeConverter.parseDateTime(_tmp_19);
                final int _tmpReservationApprovalStatus;
                _tmpReservationApprovalStatus = _cursor.getInt(_cursorIndexOfReservationApprovalStatus);
                _item.ReservationApprovalStatus = _tmpReservationApprovalStatus;
                final long _tmpServiceOrderId;
                _tmpServiceOrderId = _cursor.getLong(_cursorIndexOfServiceOrderId);
                _item.ServiceOrderId = _tmpServiceOrderId;
                final int _tmpAccountAccepted;
                _tmpAccountAccepted = _cursor.getInt(_cursorIndexOfAccountAccepted);
                _item.AccountAccepted = _tmpAccountAccepted;
                final String _tmp_20;
                if (_cursor.isNull(_cursorIndexOfLastSampleRec)) {
                    _tmp_20 = null;
                } else {
                    _tmp_20 = _cursor.getString(_cursorIndexOfLastSampleRec);
                }
                // LastSampleRec and ClientCostData are the last two columns and are rebuilt with
                // their converters' fromJson methods, each of which receives null when the column
                // is NULL.
                _item.LastSampleRec = RecConverter.fromJson(_tmp_20);
                final String _tmp_21;
                if (_cursor.isNull(_cursorIndexOfClientCostData)) {
                    _tmp_21 = null;
                } else {
                    _tmp_21 = _cursor.getString(_cursorIndexOfClientCostData);
                }
                _item.ClientCostData = ClientCostConverter.fromJson(_tmp_21);
                _result.add(_item);
            }
            // Returning from inside try still runs the finally block, so the caller gets a fully
            // built list while the cursor and pooled query are already released.
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, and both steps also run
            // when a converter throws partway through a row.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<RentData>> load() {
        // Runs the same SELECT * as get(), but the cursor work is deferred into a Callable that
        // runs each time the LiveData needs fresh data.
        final String _sql = "SELECT * FROM RentData";
        // A single pooled query is acquired here and reused by every run of the Callable, which is
        // why it is not released after each query like in get().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData watches only the RentData table, so any insert, replace or delete through
        // this DAO marks it stale and queues a re-run of call(). The false argument means each run
        // is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] {"RentData"}, false, new Callable<List<RentData>>() {
            @Override
            public List<RentData> call() {
                // The query runs against the enclosing DAO's database field, and it runs again
                // from scratch on every refresh, giving a new list each time rather than changing
                // an earlier one.
                final Cursor _cursor = DBUtil.query(RentDataDaoImpl.this.database, _statement, false, null);
                try {
                    // Column indices are looked up again on every run, so a change to the table's
                    // column order between refreshes is still mapped correctly by name.
                    final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStatus");
                    final int _cursorIndexOfReservationStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStartDateTime");
                    final int _cursorIndexOfReservationStopDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStopDateTime");
                    final int _cursorIndexOfReservationCancelDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationCancelDateTime");
                    final int _cursorIndexOfReservationConsumedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationConsumedDateTime");
                    final int _cursorIndexOfNextReservationExtensionPossibleDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "NextReservationExtensionPossibleDateTime");
                    final int _cursorIndexOfPaymentStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStartDateTime");
                    final int _cursorIndexOfUserStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStartTime");
                    final int _cursorIndexOfUserStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStopTime");
                    final int _cursorIndexOfUserTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserTimeInMin");
                    final int _cursorIndexOfCurrentDateTimeLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTimeLocal");
                    final int _cursorIndexOfUsageTimeInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageTimeInSec");
                    final int _cursorIndexOfUsageFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageFuel");
                    final int _cursorIndexOfUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageDistance");
                    final int _cursorIndexOfUserDistanceInKm = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDistanceInKm");
                    final int _cursorIndexOfUsageCost = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCost");
                    final int _cursorIndexOfUsageCostWithoutDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostWithoutDiscount");
                    final int _cursorIndexOfUsageStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStartLocation");
                    final int _cursorIndexOfUsageStopLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStopLocation");
                    final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "EncryptionKey");
                    final int _cursorIndexOfObjInputMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputMap");
                    final int _cursorIndexOfMoneyBoxPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxPayment");
                    final int _cursorIndexOfBTData = CursorUtil.getColumnIndexOrThrow(_cursor, "BTData");
                    final int _cursorIndexOfDynamicFare = CursorUtil.getColumnIndexOrThrow(_cursor, "DynamicFare");
                    final int _cursorIndexOfDrivingStyleSummaryNote = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryNote");
                    final int _cursorIndexOfDrivingStyleSummaryDescriptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryDescriptionCode");
                    final int _cursorIndexOfDrivingStyleMoneyBoxDepositDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleMoneyBoxDepositDiscount");
                    final int _cursorIndexOfOpenabilityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "OpenabilityStatus");
                    final int _cursorIndexOfRemoteControlOpenabilityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "RemoteControlOpenabilityStatus");
                    final int _cursorIndexOfTimeToLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeToLeave");
                    final int _cursorIndexOfUserDrivingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDrivingTimeInMin");
                    final int _cursorIndexOfUserParkingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserParkingTimeInMin");
                    final int _cursorIndexOfFuelCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCostUnit");
                    final int _cursorIndexOfFuelMaintenanceCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelMaintenanceCostUnit");
                    final int _cursorIndexOfOverlimitUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "OverlimitUsageDistance");
                    final int _cursorIndexOfCO2Saved = CursorUtil.getColumnIndexOrThrow(_cursor, "CO2Saved");
                    final int _cursorIndexOfFuelSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelSaved");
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
                    // From here to the return, rows are mapped exactly as in get(), column by
                    // column with the same converters and null checks; a change to one mapping
                    // must be copied into the other, or the two methods will return different
                    // objects for the same row.
                    final List<RentData> _result = new ArrayList<RentData>(_cursor.getCount());
                    // An empty table produces an empty list, which the LiveData delivers to its
                    // observers like any other result.
                    while (_cursor.moveToNext()) {
                        final RentData _item;
                        _item = new RentData();
                        final int _tmpPaymentStatus;
                        _tmpPaymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
                        _item.PaymentStatus = _tmpPaymentStatus;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfReservationStartDateTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfReservationStartDateTime);
                        }
                        _item.ReservationStartDateTime = DateTimeConverter.parseDateTime(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfReservationStopDateTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfReservationStopDateTime);
                        }
                        _item.ReservationStopDateTime = DateTimeConverter.parseDateTime(_tmp_1);
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfReservationCancelDateTime)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfReservationCancelDateTime);
                        }
                        _item.ReservationCancelDateTime = DateTimeConverter.parseDateTime(_tmp_2);
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfReservationConsumedDateTime)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfReservationConsumedDateTime);
                        }
                        _item.ReservationConsumedDateTime = DateTimeConverter.parseDateTime(_tmp_3);
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfNextReservationExtensionPossibleDateTime)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfNextReservationExtensionPossibleDateTime);
                        }
                        _item.NextReservationExtensionPossibleDateTime = DateTimeConverter.parseDateTime(_tmp_4);
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfPaymentStartDateTime)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfPaymentStartDateTime);
                        }
                        _item.PaymentStartDateTime = DateTimeConverter.parseDateTime(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfUserStartTime)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfUserStartTime);
                        }
                        _item.UserStartTime = DateTimeConverter.parseDateTime(_tmp_6);
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfUserStopTime)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfUserStopTime);
                        }
                        _item.UserStopTime = DateTimeConverter.parseDateTime(_tmp_7);
                        final int _tmpUserTimeInMin;
                        _tmpUserTimeInMin = _cursor.getInt(_cursorIndexOfUserTimeInMin);
                        _item.UserTimeInMin = _tmpUserTimeInMin;
                        final String _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfCurrentDateTimeLocal)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getString(_cursorIndexOfCurrentDateTimeLocal);
                        }
                        _item.CurrentDateTimeLocal = DateTimeConverter.parseDateTime(_tmp_8);
                        final long _tmpUsageTimeInSec;
                        _tmpUsageTimeInSec = _cursor.getLong(_cursorIndexOfUsageTimeInSec);
                        _item.UsageTimeInSec = _tmpUsageTimeInSec;
                        final long _tmpUsageFuel;
                        _tmpUsageFuel = _cursor.getLong(_cursorIndexOfUsageFuel);
                        _item.UsageFuel = _tmpUsageFuel;
                        final long _tmpUsageDistance;
                        _tmpUsageDistance = _cursor.getLong(_cursorIndexOfUsageDistance);
                        _item.UsageDistance = _tmpUsageDistance;
                        final int _tmpUserDistanceInKm;
                        _tmpUserDistanceInKm = _cursor.getInt(_cursorIndexOfUserDistanceInKm);
                        _item.UserDistanceInKm = _tmpUserDistanceInKm;
                        final long _tmpUsageCost;
                        _tmpUsageCost = _cursor.getLong(_cursorIndexOfUsageCost);
                        _item.UsageCost = _tmpUsageCost;
                        final long _tmpUsageCostWithoutDiscount;
                        _tmpUsageCostWithoutDiscount = _cursor.getLong(_cursorIndexOfUsageCostWithoutDiscount);
                        _item.UsageCostWithoutDiscount = _tmpUsageCostWithoutDiscount;
                        if (_cursor.isNull(_cursorIndexOfUsageStartLocation)) {
                            _item.UsageStartLocation = null;
                        } else {
                            _item.UsageStartLocation = _cursor.getString(_cursorIndexOfUsageStartLocation);
                        }
                        if (_cursor.isNull(_cursorIndexOfUsageStopLocation)) {
                            _item.UsageStopLocation = null;
                        } else {
                            _item.UsageStopLocation = _cursor.getString(_cursorIndexOfUsageStopLocation);
                        }
                        if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
                            _item.EncryptionKey = null;
                        } else {
                            _item.EncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
                        }
                        final String _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfObjInputMap)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getString(_cursorIndexOfObjInputMap);
                        }
                        // The same parseObjInputMap call as in get(), so one stored value yields
                        // the same kind of field through either read path.
                        _item.ObjInputMap = ObjInputMapDataConverter.parseObjInputMap(_tmp_9);
                        final long _tmpMoneyBoxPayment;
                        _tmpMoneyBoxPayment = _cursor.getLong(_cursorIndexOfMoneyBoxPayment);
                        _item.MoneyBoxPayment = _tmpMoneyBoxPayment;
                        final String _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfBTData)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getString(_cursorIndexOfBTData);
                        }
                        _item.BTData = BtCarControlDataListConverter.parseBtCarControlData(_tmp_10);
                        final String _tmp_11;
                        if (_cursor.isNull(_cursorIndexOfDynamicFare)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor.getString(_cursorIndexOfDynamicFare);
                        }
                        _item.DynamicFare = ClientShipmentDynamicFareConverter.parseFare(_tmp_11);
                        // Kept as an Integer here as well, so an observer of load() sees null for
                        // an absent summary note, exactly as a caller of get() does.
                        final Integer _tmpDrivingStyleSummaryNote;
                        if (_cursor.isNull(_cursorIndexOfDrivingStyleSummaryNote)) {
                            _tmpDrivingStyleSummaryNote = null;
                        } else {
                            _tmpDrivingStyleSummaryNote = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryNote);
                        }
                        _item.DrivingStyleSummaryNote = _tmpDrivingStyleSummaryNote;
                        final int _tmpDrivingStyleSummaryDescriptionCode;
                        _tmpDrivingStyleSummaryDescriptionCode = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryDescriptionCode);
                        _item.DrivingStyleSummaryDescriptionCode = _tmpDrivingStyleSummaryDescriptionCode;
                        final long _tmpDrivingStyleMoneyBoxDepositDiscount;
                        _tmpDrivingStyleMoneyBoxDepositDiscount = _cursor.getLong(_cursorIndexOfDrivingStyleMoneyBoxDepositDiscount);
                        _item.DrivingStyleMoneyBoxDepositDiscount = _tmpDrivingStyleMoneyBoxDepositDiscount;
                        final int _tmpOpenabilityStatus;
                        _tmpOpenabilityStatus = _cursor.getInt(_cursorIndexOfOpenabilityStatus);
                        _item.OpenabilityStatus = _tmpOpenabilityStatus;
                        final int _tmpRemoteControlOpenabilityStatus;
                        _tmpRemoteControlOpenabilityStatus = _cursor.getInt(_cursorIndexOfRemoteControlOpenabilityStatus);
                        _item.RemoteControlOpenabilityStatus = _tmpRemoteControlOpenabilityStatus;
                        final String _tmp_12;
                        if (_cursor.isNull(_cursorIndexOfTimeToLeave)) {
                            _tmp_12 = null;
                        } else {
                            _tmp_12 = _cursor.getString(_cursorIndexOfTimeToLeave);
                        }
                        _item.TimeToLeave = DateTimeConverter.parseDateTime(_tmp_12);
                        final int _tmpUserDrivingTimeInMin;
                        _tmpUserDrivingTimeInMin = _cursor.getInt(_cursorIndexOfUserDrivingTimeInMin);
                        _item.UserDrivingTimeInMin = _tmpUserDrivingTimeInMin;
                        final int _tmpUserParkingTimeInMin;
                        _tmpUserParkingTimeInMin = _cursor.getInt(_cursorIndexOfUserParkingTimeInMin);
                        _item.UserParkingTimeInMin = _tmpUserParkingTimeInMin;
                        final long _tmpFuelCostUnit;
                        _tmpFuelCostUnit = _cursor.getLong(_cursorIndexOfFuelCostUnit);
                        _item.FuelCostUnit = _tmpFuelCostUnit;
                        final long _tmpFuelMaintenanceCostUnit;
                        _tmpFuelMaintenanceCostUnit = _cursor.getLong(_cursorIndexOfFuelMaintenanceCostUnit);
                        _item.FuelMaintenanceCostUnit = _tmpFuelMaintenanceCostUnit;
                        final long _tmpOverlimitUsageDistance;
                        _tmpOverlimitUsageDistance = _cursor.getLong(_cursorIndexOfOverlimitUsageDistance);
                        _item.OverlimitUsageDistance = _tmpOverlimitUsageDistance;
                        final long _tmpCO2Saved;
                        _tmpCO2Saved = _cursor.getLong(_cursorIndexOfCO2Saved);
                        _item.CO2Saved = _tmpCO2Saved;
                        final long _tmpFuelSaved;
                        _tmpFuelSaved = _cursor.getLong(_cursorIndexOfFuelSaved);
                        _item.FuelSaved = _tmpFuelSaved;
                        final int _tmpShipmentId;
                        _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
                        _item.ShipmentId = _tmpShipmentId;
                        final int _tmpCompanyId;
                        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                        _item.CompanyId = _tmpCompanyId;
                        final int _tmpObjId;
                        _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
                        _item.ObjId = _tmpObjId;
                        final int _tmpMasterObjId;
                        _tmpMasterObjId = _cursor.getInt(_cursorIndexOfMasterObjId);
                        _item.MasterObjId = _tmpMasterObjId;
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
                        final int _tmpPaymentType;
                        _tmpPaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
                        _item.PaymentType = _tmpPaymentType;
                        final int _tmpPaymentKind;
                        _tmpPaymentKind = _cursor.getInt(_cursorIndexOfPaymentKind);
                        _item.PaymentKind = _tmpPaymentKind;
                        final String _tmp_13;
                        if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
                            _tmp_13 = null;
                        } else {
                            _tmp_13 = _cursor.getString(_cursorIndexOfCurrentDateTime);
                        }
                        _item.CurrentDateTime = DateTimeConverter.parseDateTime(_tmp_13);
                        final boolean _tmpIsConsumed;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfIsConsumed);
                        // Same non-zero test as get(), so any non-zero stored value reads as true
                        // through either method.
                        _tmpIsConsumed = _tmp_14 != 0;
                        _item.IsConsumed = _tmpIsConsumed;
                        final boolean _tmpIsReservationConsumed;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfIsReservationConsumed);
                        _tmpIsReservationConsumed = _tmp_15 != 0;
                        _item.IsReservationConsumed = _tmpIsReservationConsumed;
                        final int _tmpTypeMask;
                        _tmpTypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
                        _item.TypeMask = _tmpTypeMask;
                        final boolean _tmpIsRemovable;
                        final int _tmp_16;
                        _tmp_16 = _cursor.getInt(_cursorIndexOfIsRemovable);
                        _tmpIsRemovable = _tmp_16 != 0;
                        _item.IsRemovable = _tmpIsRemovable;
                        final int _tmpFareKind;
                        _tmpFareKind = _cursor.getInt(_cursorIndexOfFareKind);
                        _item.FareKind = _tmpFareKind;
                        final boolean _tmpCanSwitchBetweenPrivateAndCorporate;
                        final int _tmp_17;
                        _tmp_17 = _cursor.getInt(_cursorIndexOfCanSwitchBetweenPrivateAndCorporate);
                        _tmpCanSwitchBetweenPrivateAndCorporate = _tmp_17 != 0;
                        _item.CanSwitchBetweenPrivateAndCorporate = _tmpCanSwitchBetweenPrivateAndCorporate;
                        final String _tmp_18;
                        if (_cursor.isNull(_cursorIndexOfUsageStartDateTime)) {
                            _tmp_18 = null;
                        } else {
                            _tmp_18 = _cursor.getString(_cursorIndexOfUsageStartDateTime);
                        }
                        _item.UsageStartDateTime = DateTimeConverter.parseDateTime(_tmp_18);
                        final String _tmp_19;
                        if (_cursor.isNull(_cursorIndexOfUsageStopDateTime)) {
                            _tmp_19 = null;
                        } else {
                            _tmp_19 = _cursor.getString(_cursorIndexOfUsageStopDateTime);
                        }
                        _item.UsageStopDateTime = DateTimeConverter.parseDateTime(_tmp_19);
                        final int _tmpReservationApprovalStatus;
                        _tmpReservationApprovalStatus = _cursor.getInt(_cursorIndexOfReservationApprovalStatus);
                        _item.ReservationApprovalStatus = _tmpReservationApprovalStatus;
                        final long _tmpServiceOrderId;
                        _tmpServiceOrderId = _cursor.getLong(_cursorIndexOfServiceOrderId);
                        _item.ServiceOrderId = _tmpServiceOrderId;
                        final int _tmpAccountAccepted;
                        _tmpAccountAccepted = _cursor.getInt(_cursorIndexOfAccountAccepted);
                        _item.AccountAccepted = _tmpAccountAccepted;
                        final String _tmp_20;
                        if (_cursor.isNull(_cursorIndexOfLastSampleRec)) {
                            _tmp_20 = null;
                        } else {
                            _tmp_20 = _cursor.getString(_cursorIndexOfLastSampleRec);
                        }
                        // LastSampleRec passes through RecConverter.fromJson on every refresh, so
                        // a change to that converter affects both read paths.
                        _item.LastSampleRec = RecConverter.fromJson(_tmp_20);
                        final String _tmp_21;
                        if (_cursor.isNull(_cursorIndexOfClientCostData)) {
                            _tmp_21 = null;
                        } else {
                            _tmp_21 = _cursor.getString(_cursorIndexOfClientCostData);
                        }
                        _item.ClientCostData = ClientCostConverter.fromJson(_tmp_21);
                        _result.add(_item);
                    }
                    // The fresh list becomes the LiveData's next value; earlier lists handed to
                    // observers are not changed.
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the pooled query must stay usable
                    // for the next refresh, so it is not released here.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is returned only when this Callable is garbage-collected, which
                // happens after the LiveData holding it is no longer referenced, since every
                // refresh until then runs the same query.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list: this DAO requires no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        // Collections.emptyList returns a shared list that cannot be changed, so adding to it
        // throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    // Delegates to the interface's default implementation.
    @Override
    public void replaceAll(RentDataList list) {
        // Passes this DAO and the whole list to the static deleteByRentData method on the
        // interface's nested RentDataDaoHelper class; no transaction is opened in this method, so
        // any atomicity comes from whatever that helper does with the calls it makes back into
        // this DAO.
        RentDataDao.RentDataDaoHelper.deleteByRentData(this, list);
    }
}
