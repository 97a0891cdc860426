/*
 * Keeps two process-wide caches, one of per-object range records and one of per-object day
 * records, each mapping the record to an expiry time in milliseconds. Lookups scan the keys one by
 * one and match on object id and times rather than on key equality. An expired match is removed on
 * read unless the caller allows expired data. Writes first remove any entry for the same object
 * and times, expired or not, so only one such entry is kept. Every method is synchronized on the
 * class, so removals during reads never interleave with writes.
 */
package app.beacon.scan;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

/* ------------------------------------------------------------
 * History Cache
 * ------------------------------------------------------------
 */

public class HistoryCache {

    // ------------------------------------------------------------
    // Cache Storage (value: expiry time in millis)
    // ------------------------------------------------------------

    private static HashMap<HistoryExtendedData, Long> extendedCache = new HashMap<>();
    private static HashMap<HistoryDayData, Long> dayCache = new HashMap<>();

    // ------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------

    public static synchronized void clear() {

        extendedCache.clear();
        dayCache.clear();
    }

    // ====================================================================
    // EXTENDED
    // ====================================================================

    public static synchronized HistoryExtendedData findExtended(
            ClientObjData clientObjData,
            DateTime startTime,
            DateTime stopTime,
            boolean allowExpired) {

        // Iterates over a copy of the keys so that removing an expired entry inside the loop does
        // not disturb the iteration.
        for (HistoryExtendedData extendedData : new ArrayList<>(extendedCache.keySet())) {

            // A null clientObjData matches any object; start and stop are compared with compareTo,
            // so only the instants must be equal.
            if ((clientObjData == null
                 || extendedData.getObj().getObjId() == clientObjData.ObjId)
                && extendedData.getStartTime().compareTo(startTime) == 0
                && extendedData.getStopTime().compareTo(stopTime) == 0) {

                // The first matching entry decides the result: if it has expired, it is removed
                // and null is returned without checking other keys.
                if (System.currentTimeMillis() > extendedCache.get(extendedData) && !allowExpired) {
                    // expired
                    extendedCache.remove(extendedData);
                    return null;
                }

                return extendedData;
            }
        }

        return null;
    }

    // --------------------------------------------------------------------
    // extended write
    // --------------------------------------------------------------------

    public static synchronized void cacheExtended(
            HistoryExtendedData extendedData,
            long createdAtSeconds) {

        // Passing true finds the old entry even when it has expired, so it is replaced rather than
        // duplicated.
        HistoryExtendedData cached = findExtended(
                extendedData.getObj(),
                extendedData.getStartTime(),
                extendedData.getStopTime(),
                true);

        if (cached != null) {
            extendedCache.remove(cached);
        }

        // Expiry is the current time plus the given seconds; 300 keeps the entry for five minutes.
        extendedCache.put(
                extendedData,
                System.currentTimeMillis() + createdAtSeconds * 1000);
    }

    public static synchronized void removeExtended(HistoryExtendedData extendedData) {

        extendedCache.remove(extendedData);
    }

    // ====================================================================
    // DAY
    // ====================================================================

    // --------------------------------------------------------------------
    // day read
    // --------------------------------------------------------------------

    public static synchronized HistoryDayData findDay(
            Integer objId,
            DateTime date,
            boolean allowExpired) {

        for (HistoryDayData dayData : new ArrayList<>(dayCache.keySet())) {

            // Unlike the extended lookup, the date uses equals, which in Joda-Time also compares
            // the chronology, so the time zone must match as well as the instant.
            if ((objId == null || dayData.ObjId == objId)
                && dayData.Date.equals(date)) {

                if (System.currentTimeMillis() > dayCache.get(dayData) && !allowExpired) {
                    // expired
                    dayCache.remove(dayData);
                    return null;
                }

                return dayData;
            }
        }

        return null;
    }

    /**
     * Returns one cached record for each day from startTime, stepping a day at a time while still
     * before stopTime, or null if any day is missing, so the result is all or nothing. For a start
     * of Monday 00:00 and a stop of Thursday 00:00 it needs entries for Monday, Tuesday and
     * Wednesday. A range where startTime is not before stopTime also returns null, because the
     * list is never created.
     */
    public static synchronized ArrayList<HistoryDayData> getDays(
            ClientObjDataExtended detailedData,
            DateTime startTime,
            DateTime stopTime,
            boolean allowExpired) {

        ArrayList<HistoryDayData> data = null;

        for (DateTime dateTime = startTime; dateTime.isBefore(stopTime); dateTime = dateTime.plusDays(
                1)) {
            boolean found = false;

            for (HistoryDayData dd : new ArrayList<>(dayCache.keySet())) {
                if ((detailedData == null || dd.ObjId == detailedData.ObjId) && dd.Date.equals(
                        dateTime)) {

                    // Here an expired entry is removed and the scan goes on, so another unexpired
                    // record for the same day can still be found.
                    if (System.currentTimeMillis() > dayCache.get(dd) && !allowExpired) {
                        // expired, keep looking
                        dayCache.remove(dd);
                        continue;
                    }

                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    data.add(dd);
                    found = true;
                    break;
                }
            }

            if (!found) {
                return null;
            }
        }

        return data;
    }

    // --------------------------------------------------------------------
    // day write
    // --------------------------------------------------------------------

    public static synchronized void cacheDay(
            HistoryDayData dayData,
            long createdAtSeconds) {

        HistoryDayData cached = findDay(dayData.ObjId, dayData.Date, true);

        if (cached != null) {
            dayCache.remove(cached);
        }

        dayCache.put(
                dayData,
                System.currentTimeMillis() + createdAtSeconds * 1000);
    }

    public static synchronized void removeDay(HistoryDayData historyData) {

        dayCache.remove(historyData);
    }
}
