package app.onlinedata.model;

import org.joda.time.DateTime;

/**
 * Room entity of OnlineDataInfoDatabase (table OnlineDataInfo): when each kind of online data was
 * last loaded. DataType is stored through DataTypeConverter, lastLoadedTime as text.
 */
public class ObjEvent {

    /**
     * The kinds of data whose load time is kept; stored by ordinal, so new kinds go at the end.
     */
    public enum DataType {
        ObjState,
        Change,
        Event,
        PromoDepositDefinition,
        PaymentData,
        PaymentStatus,
        MoneyBox,
        Parking,
        CurrentRent,
        Reservation,
        ServiceOrder,
        InputState
    }

    // Column DataType, the primary key.
    public DataType dataType;

    // Column LastLoadedTime.
    public DateTime lastLoadedTime;

    public ObjEvent() {
    }

    public ObjEvent(DataType dataType, DateTime lastLoadedTime) {
        this.dataType = dataType;
        this.lastLoadedTime = lastLoadedTime;
    }

    /**
     * True when the data was loaded less than maxAgeMillis ago.
     */
    public boolean isUpToDate(long maxAgeMillis) {
        return lastLoadedTime != null && lastLoadedTime.plus(maxAgeMillis).isAfterNow();
    }

    /**
     * True when the data was never loaded or was loaded maxAgeMillis ago or earlier.
     */
    public boolean isExpired(long maxAgeMillis) {
        return !isUpToDate(maxAgeMillis);
    }
}
