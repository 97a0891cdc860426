/*
 * Runs data-engine lookups off the main thread and hands each result to a caller-supplied
 * callback. Every public start method builds one private AsyncTask subclass from its arguments and
 * executes it at once. The task copies those arguments into its own fields and calls static
 * data-engine methods, reached through the DataEngine superclass, in doInBackground. In
 * onPostExecute it passes the returned value to ProgressCallback.onProgress along with a fixed
 * integer code for that kind of task, and callers tell results apart by that code. Any callback
 * may be null, and then the result is dropped; the summary-row and day-list tasks can also report
 * to a ResultCallback with a timestamp, though their start methods here pass null for both.
 */
package app.dataengine;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import app.callbacks.ProgressCallback;
import callbacks.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

/**
 * Declares no fields of its own; each task keeps its inputs in its own fields, so concurrent tasks
 * only meet inside the DataEngine methods they call.
 */
public class HistoryTasks extends DataEngine{
    /**
     * Start Task which will decode Latitude and Longitude
     *
     * @param latitude latitude to decode into coordinates
     * @param Longitude Longitude to decode into coordinates
     * @param progressCallback callback to post execute
     */
    public static void startStringForPair(final int latitude, final int Longitude, final ProgressCallback progressCallback) {
        // SERIAL_EXECUTOR queues this task behind any others submitted to the same executor, so
        // single-pair decodes finish one at a time in the order they were started.
        new PairStringTask(latitude, Longitude, progressCallback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Turns one integer coordinate pair into a string through geoDecode and delivers that string
     * with code 37.
     */
    private static class PairStringTask extends AsyncTask<Void, Void, String> {
        private int latitude;
        private int Longitude;

        private ProgressCallback callback;

        /**
         * Fields are set once here on the calling thread and only read afterwards by
         * doInBackground on the worker thread.
         */
        public PairStringTask(final int latitude, final int longitude, final ProgressCallback callback) {
            this.latitude = latitude;
            this.Longitude = longitude;
            this.callback = callback;
        }

        /**
         * AsyncTask runs onPostExecute on the main thread, so the callback may update UI directly;
         * with a null callback the decoded string is discarded.
         */
        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,37);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Longitude goes first and latitude second, each as a plain decimal string; for
            // latitude 52 and Longitude -7 the call is geoDecode("-7", "52").
            return geoDecode(Integer.toString(Longitude),Integer.toString(latitude));
        }
    }

    /**
     * Start Task which will decode array of coordinates
     * @param coordinatesPairArray list of coordinates
     * @param progressCallback callback to post execute
     */
    public static void startStringListForPairs(final ArrayList<Pair<Integer, Integer>> coordinatesPairArray,
                                                ProgressCallback progressCallback) {
        // Unlike the single-pair decode, this uses execute(), which runs on AsyncTask's default
        // executor instead of naming one.
        new StringListTask(coordinatesPairArray, progressCallback).execute();
    }
    /**
     * Decodes a whole list of coordinate pairs in one background call and delivers the resulting
     * list with code 65.
     */
    private static class StringListTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private ArrayList<Pair<Integer, Integer>> coordinatesPairArray;
        private ProgressCallback callback;

        /**
         * The list is stored by reference, so changes the caller makes before doInBackground runs
         * are seen by geoDecodePairs.
         */
        public StringListTask(ArrayList<Pair<Integer, Integer>> pairs, ProgressCallback callback) {
            this.coordinatesPairArray = pairs;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (callback!=null){
                callback.onProgress(result,65);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // The list goes to geoDecodePairs unchanged: an empty list is passed as empty and a
            // null list as null, and how each is handled is decided there.
            return geoDecodePairs(coordinatesPairArray);
        }
    }

    /**
     * Start Task which will fetch navigation route
     * @param startCoordinate first map point
     * @param endCoordinate end map point
     * @param progressCallback callback to post execute
     */
    public static void startNavigationRoute(final ClientMapPointNavigationRouteExtended.NavServerType navServerType,
                                            final ClientMapPoint startCoordinate,
                                            final ClientMapPoint endCoordinate,
                                            final ClientMapPointNavigationRouteExtended.TravelMode travelMode,
                                            final ProgressCallback progressCallback) {
        // Runs on the serial executor, so route requests are resolved one after another in the
        // order startNavigationRoute was called.
        new NavigationRouteTask(navServerType, startCoordinate, endCoordinate , travelMode, progressCallback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Asks the chosen navigation server type for a route between two map points in a given travel
     * mode and delivers the route with code 74.
     */
    private static class NavigationRouteTask extends AsyncTask<Void, Void, ClientMapPointNavigationRoute> {
        private ClientMapPointNavigationRouteExtended.NavServerType navServerType;
        private ClientMapPoint startCoordinate;
        private ClientMapPoint endCoordinate;

        private ClientMapPointNavigationRouteExtended.TravelMode travelMode;

        private ProgressCallback callback;

        public NavigationRouteTask(ClientMapPointNavigationRouteExtended.NavServerType navServerType, ClientMapPoint startCoordinate, ClientMapPoint endCoordinate,ClientMapPointNavigationRouteExtended.TravelMode travelMode, ProgressCallback callback) {
            this.navServerType = navServerType;
            this.startCoordinate = startCoordinate;
            this.endCoordinate = endCoordinate;
            this.travelMode = travelMode;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ClientMapPointNavigationRoute result) {
            if (callback!=null){
                callback.onProgress(result,74);
            }
        }

        @Override
        protected ClientMapPointNavigationRoute doInBackground(Void... voids) {
            // Both points are dereferenced here on the worker thread, so a null start or end point
            // throws inside doInBackground rather than in startNavigationRoute; only their X and Y
            // fields are sent, start point first.
            return computeMapPointRoute(navServerType, startCoordinate.X, startCoordinate.Y, endCoordinate.X, endCoordinate.Y, travelMode);
        }
    }

    /**
     *  Task which will fetch summary row for cars data
     *  @param carId int of Car to retrive data
     *  @param startDate Date start interval
     *  @param endDate Date end interval
     *  @param options extra options which can be added to sumary
     *  @param progressCallback callback to post execute
     */
    public static void startSummaryRow(final Integer carId, final DateTime startDate, final DateTime endDate, final JoinTracksOptions options, ProgressCallback progressCallback) {
        // Passes null for both the timed callback and the timestamp, so only progressCallback
        // hears about this row.
        new SummaryRowTask(carId, startDate, endDate, options, progressCallback, null, null).execute();
    }
    /**
     * Fetches one SummaryRow for a car over a date range, logs when the fetch starts and stops and
     * how long it took, and reports the row under code 3 to up to two callbacks.
     */
    private static class SummaryRowTask extends AsyncTask<Void, Void, SummaryRow> {
        private Integer carId;
        private DateTime startDate;
        private DateTime endDate;
        private JoinTracksOptions options;
        /**
         * Boxed so it can be null; it is forwarded unchanged as the third argument of
         * timedCallback.onResult.
         */
        private Long timestamp;

        private ProgressCallback callback;
        private ResultCallback timedCallback;

        public SummaryRowTask(Integer carId, DateTime startDate, DateTime endDate, JoinTracksOptions options, ProgressCallback callback, ResultCallback timedCallback, Long timestamp) {
            this.carId = carId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.options = options;
            this.callback = callback;
            this.timedCallback = timedCallback;
            this.timestamp = timestamp;
        }

        @Override
        protected SummaryRow doInBackground(Void... voids) {
            // Wall-clock start for the elapsed-time log below; if this reads 1000 and
            // getSummaryRow returns at 1250, the log shows "---getSummaryRow: 250 ms".
            long start = System.currentTimeMillis();
            // Formats both ends as day, full month name and year in the default locale; startDate
            // and endDate must be non-null, or toDate throws here before any fetch is made.
            Log.d("History_order","Start GetSummaryRowTask: "+ new SimpleDateFormat("d MMMM yyyy").format(startDate.toDate()) + ", " +new SimpleDateFormat("d MMMM yyyy").format(endDate.toDate()));
            // options may be null here, as SummaryMapTask shows by passing null for each of its
            // intervals.
            SummaryRow row = getSummaryRow(carId, startDate, endDate, options);
            // The elapsed time covers only getSummaryRow, because the start stamp is taken before
            // the first log and this log is written right after the fetch.
            Log.d("History","---getSummaryRow: "+ Long.toString(System.currentTimeMillis() - start) + " ms");
            Log.d("History_order","Stop GetSummaryRowTask: "+ new SimpleDateFormat("d MMMM yyyy").format(startDate.toDate()) + ", " +new SimpleDateFormat("d MMMM yyyy").format(endDate.toDate()));
            return row;
        }

        /**
         * Both callbacks receive the same row object and code 3; the progress callback fires
         * first, then the timed one, and each is skipped on its own when null.
         */
        @Override
        protected void onPostExecute(SummaryRow summaryRow) {
            if (callback!=null){
                callback.onProgress(summaryRow,3);
            }
            if(timedCallback!=null){
                timedCallback.onResult(summaryRow,3,timestamp);
            }
        }
    }

    /**
     *  Task which will fetch days with distance for cars data
     *  @param carId int of Car to retrive data
     *  @param startDate DateTime start interval
     *  @param endDate DateTime end interval
     *  @param progressCallback callback to post execute
     */
    public static void startDaysWithDistance(final Integer carId, final DateTime startDate, final DateTime endDate, final boolean daysWithEvents, ProgressCallback progressCallback) {
        // Like startSummaryRow, leaves timedCallback and timestamp null, so the day list goes only
        // to progressCallback.
        new DaysWithDistanceTask(carId, startDate, endDate, daysWithEvents, progressCallback, null, null).execute();
    }
    /**
     * Fetches per-day data for a car between two dates and reports the list with code 44 to up to
     * two callbacks.
     */
    private static class DaysWithDistanceTask extends AsyncTask<Void, Void, ArrayList<HistoryDayData>> {
        private Integer carId;
        private DateTime startDate;
        private DateTime endDate;
        private Long timestamp;
        /**
         * Forwarded as the last argument of getDaysWithDistance; which days it keeps is decided
         * there.
         */
        private boolean daysWithEvents;

        private ProgressCallback callback;
        private ResultCallback timedCallback;

        public DaysWithDistanceTask(Integer carId, DateTime startDate, DateTime endDate, boolean daysWithEvents, ProgressCallback progressCallback, ResultCallback timedCallback, Long timestamp) {
            this.carId = carId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.daysWithEvents = daysWithEvents;
            this.callback = progressCallback;
            this.timedCallback = timedCallback;
            this.timestamp = timestamp;
        }

        @Override
        protected ArrayList<HistoryDayData> doInBackground(Void... voids) {
            // Dates are formatted for the log before the fetch, so null dates throw here rather
            // than inside getDaysWithDistance.
            Log.d("History_order","Start GetDaysWithDistance: "+ new SimpleDateFormat("d MMMM yyyy").format(startDate.toDate()) + ", " +new SimpleDateFormat("d MMMM yyyy").format(endDate.toDate()));
            ArrayList<HistoryDayData> days = getDaysWithDistance(carId, startDate, endDate, daysWithEvents);
            Log.d("History_order","Stop GetDaysWithDistance: "+ new SimpleDateFormat("d MMMM yyyy").format(startDate.toDate()) + ", " +new SimpleDateFormat("d MMMM yyyy").format(endDate.toDate()));
            return days;
        }

        /**
         * Same order as SummaryRowTask: the progress callback gets the list first, then the timed
         * callback gets the list, code 44 and the stored timestamp.
         */
        @Override
        protected void onPostExecute(ArrayList<HistoryDayData> days) {
            if (callback!=null){
                callback.onProgress(days,44);
            }
            if (timedCallback!=null){
                timedCallback.onResult(days,44,timestamp);
            }
        }
    }

    /**
     *  Task which will fetch list of all summary row for cars data between dates
     *  @param carId int of Car to retrive data
     *  @param dateIntervals array list of date Pairs
     *  @param progressCallback callback to post execute
     */
    public static void startSummaryMap(final int carId, final ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> dateIntervals, ProgressCallback progressCallback) {
        // carId is autoboxed into the task's Integer field, and the interval list is held by
        // reference until the task reads it.
        new SummaryMapTask(carId, dateIntervals, progressCallback).execute();
    }
    /**
     * Fetches one SummaryRow per date interval and delivers them together as one map keyed by
     * interval, with code 66.
     */
    private static class SummaryMapTask extends AsyncTask<Void, Void, HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime,DateTime>,SummaryRow>> {
        private Integer carId;
        private ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> dateIntervals;

        private ProgressCallback callback;

        public SummaryMapTask(int carId, ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> dateIntervals, ProgressCallback callback) {
            this.carId = carId;
            this.dateIntervals = dateIntervals;
            this.callback = callback;
        }

        @Override
        protected HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime,DateTime>,SummaryRow> doInBackground(Void... voids) {
            // Built entirely on the worker thread and handed whole to onPostExecute, so the
            // callback sees every interval at once rather than row by row.
            HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime,DateTime>,SummaryRow> summaryMap = new HashMap<>();
            // Rows are fetched one after another in list order, so three intervals mean three
            // getSummaryRow calls on this one thread; an empty list yields an empty map and a null
            // list throws here.
            for (pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime> dateTimePair : dateIntervals) {
                // getL supplies the start and getR the end of each interval, and options is always
                // null for these rows.
                SummaryRow row = getSummaryRow(carId, dateTimePair.getL(), dateTimePair.getR(), null);
                // Keys follow the Pair class's equals and hashCode, so an interval equal to an
                // earlier one replaces that earlier row and the map can hold fewer entries than
                // the list.
                summaryMap.put(dateTimePair,row);
            }
            return summaryMap;
        }

        @Override
        protected void onPostExecute(HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime,DateTime>,SummaryRow> summaryMap) {
            if (callback!=null){
                callback.onProgress(summaryMap,66);
            }
        }
    }

    /**
     * Task which will start getting starter lock guids
     *
     * @param carId int CarId to retriev guid
     * @param callback callback to post execute
     */
    public static void startStarterLockOffGuid(final int carId, final ProgressCallback callback) {
        // Fetches the guid string for the car through StarterLockOffGuidTask and delivers it with
        // code 87.
        new HistoryTasks.StarterLockOffGuidTask(carId, callback).execute();
    }
    /**
     * Same shape as the off variant, backed by getStarterLockOnGuid and reported with code 90.
     */
    public static void startStarterLockOnGuid(final int carId, final ProgressCallback callback) {
        new HistoryTasks.StarterLockOnGuidTask(carId, callback).execute();
    }
    /**
     * Delivers whatever getStarterLockOffGuid returns for carId, a null string included, with code
     * 87.
     */
    private static class StarterLockOffGuidTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public StarterLockOffGuidTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,87);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getStarterLockOffGuid(carId);
        }
    }
    /**
     * Delivers getStarterLockOnGuid(carId) with code 90; apart from the getter and code it matches
     * the off variant.
     */
    private static class StarterLockOnGuidTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public StarterLockOnGuidTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,90);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getStarterLockOnGuid(carId);
        }
    }

    /**
     * Task which will start getting text for signal id
     *
     * @param carId int CarId to retriev guid
     * @param callback callback to post execute
     */
    public static void startSignalGuid(final int carId, final ProgressCallback callback) {
        // The string comes from getSignalGuid for the given car id.
        new HistoryTasks.SignalGuidTask(carId, callback).execute();
    }
    /**
     * Reports the string from getSignalGuid with code 87.
     */
    private static class SignalGuidTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public SignalGuidTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,87);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getSignalGuid(carId);
        }
    }

    /**
     * Task which will start getting text for id and value
     *
     * @param carId int CarId to retrieve text
     * @param value string passed with the id
     * @param callback callback to post execute
     */
    public static void startStringForIdAndValue(final int carId, final String value, final ProgressCallback callback) {
        // value is handed on unchanged, together with the car id, to getCarControlCommandGuid.
        new HistoryTasks.IdValueStringTask(carId, value, callback).execute();
    }
    /**
     * Calls getCarControlCommandGuid with the car id and value and reports the string it returns
     * with code 91.
     */
    private static class IdValueStringTask extends AsyncTask<Void, Void, String> {
        private int carId;
        private String value;

        private ProgressCallback callback;

        public IdValueStringTask(final int carId, final String value, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
            this.value = value;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,91);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getCarControlCommandGuid(carId, value);
        }
    }

    /**
     * Tasks which will start getting texts for car id
     *
     * @param carId int CarId to retrieve text
     * @param callback callback to post execute
     */
    public static void startCarText(final int carId, final ProgressCallback callback) {
        // Each of these three starters uses a different getter: CarTextTask calls
        // getCloseObjLocksGuid (code 85), CarDescriptionTask calls
        // getOpenLocksAndStarterLockOffGuid (code 83), and CarDetailsTask calls getOpenLocksGuid
        // (code 81).
        new HistoryTasks.CarTextTask(carId, callback).execute();
    }
    public static void startCarDescription(final int carId, final ProgressCallback callback) {
        new HistoryTasks.CarDescriptionTask(carId, callback).execute();
    }
    public static void startCarDetails(final int carId, final ProgressCallback callback) {
        new HistoryTasks.CarDetailsTask(carId, callback).execute();
    }
    /**
     * Delivers the getCloseObjLocksGuid result for carId with code 85.
     */
    private static class CarTextTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public CarTextTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,85);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getCloseObjLocksGuid(carId);
        }
    }
    /**
     * Delivers the getOpenLocksAndStarterLockOffGuid result for carId with code 83.
     */
    private static class CarDescriptionTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public CarDescriptionTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,83);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getOpenLocksAndStarterLockOffGuid(carId);
        }
    }
    /**
     * Delivers the getOpenLocksGuid result for carId with code 81.
     */
    private static class CarDetailsTask extends AsyncTask<Void, Void, String> {
        private int carId;

        private ProgressCallback callback;

        public CarDetailsTask(final int carId, final ProgressCallback callback) {
            this.callback = callback;
            this.carId = carId;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback!=null){
                callback.onProgress(result,81);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getOpenLocksGuid(carId);
        }
    }

    /**
     * Tasks which will start checking a string value
     *
     * @param value string to check
     * @param callback callback to post execute
     */
    public static void startCheckValue(final String value, final ProgressCallback callback) {
        // CheckValueTask answers through isObjLocksClosed with code 86; VerifyValueTask below
        // answers through isObjLocksOpened with code 82.
        new HistoryTasks.CheckValueTask(value, callback).execute();
    }
    public static void startVerifyValue(final String value, final ProgressCallback callback) {
        new HistoryTasks.VerifyValueTask(value, callback).execute();
    }
    /**
     * The result type is a boxed Boolean, so the value returned by isObjLocksClosed is autoboxed
     * and delivered with code 86.
     */
    private static class CheckValueTask extends AsyncTask<Void, Void, Boolean> {
        private String value;

        private ProgressCallback callback;

        public CheckValueTask(final String value, final ProgressCallback callback) {
            this.callback = callback;
            this.value = value;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback!=null){
                callback.onProgress(result,86);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isObjLocksClosed(value);
        }
    }
    /**
     * Same shape as CheckValueTask, but asks isObjLocksOpened and reports with code 82.
     */
    private static class VerifyValueTask extends AsyncTask<Void, Void, Boolean> {
        private String value;

        private ProgressCallback callback;

        public VerifyValueTask(final String value, final ProgressCallback callback) {
            this.callback = callback;
            this.value = value;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback!=null){
                callback.onProgress(result,82);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isObjLocksOpened(value);
        }
    }

    /**
     * Start Task which will remove shipment for id
     *
     * @param signalId id of the shipment to remove
     * @param progressCallback callback to post execute
     */
    public static void startBooleanForId(final int signalId, final ProgressCallback progressCallback) {
        // The id is handed to removeShipment in IdBooleanTask, whose Boolean result comes back
        // with code 73.
        new HistoryTasks.IdBooleanTask(signalId, progressCallback).execute();
    }
    /**
     * Calls removeShipment once for the given id on the worker thread and reports its Boolean with
     * code 73.
     */
    private static class IdBooleanTask extends AsyncTask<Void, Void, Boolean> {
        private int signalId;

        private ProgressCallback callback;

        public IdBooleanTask(final int signalId, final ProgressCallback callback) {
            this.signalId = signalId;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback!=null){
                callback.onProgress(result,73);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return removeShipment(signalId);
        }
    }

    /**
     * Task which will start the report
     *
     * @param carId int carId to calculate report
     * @param reportType ReportType in report
     * @param guid string guid to calculate report
     * @param reportStartInterval startvalue for report
     * @param reportEndInterval end valeu of report
     * @param maxOverlapSize int value passed to the report
     * @param callback callback to post execute
     */
    public static void startReport(final int carId, final ReportType reportType, final String guid, final Date reportStartInterval, final Date reportEndInterval, final int maxOverlapSize, final ProgressCallback callback) {
        // Report bounds are java.util.Date values, not the Joda DateTime used by the history tasks
        // above, and they are passed on without conversion.
        new ReportTask(carId, reportType, guid, reportStartInterval, reportEndInterval, maxOverlapSize, callback).execute();
    }
    /**
     * Passes all six inputs to unsupportedReportRoute in one background call and reports the
     * Boolean it returns with code 28.
     */
    private static class ReportTask extends AsyncTask<Void, Void, Boolean> {
        private Integer                     carId;
        private ReportType                  reportType;
        private String                      guid;
        private Date                        reportStartInterval;
        private Date                        reportEndInterval;
        /**
         * Forwarded unchanged as the last argument of unsupportedReportRoute.
         */
        private int maxOverlapSize;

        private ProgressCallback callback;

        public ReportTask(int carId, ReportType reportType, String guid,
                           Date reportStartInterval, Date reportEndInterval, int maxOverlapSize,
                           ProgressCallback callback) {
            this.carId = carId;
            this.reportType = reportType;
            this.guid = guid;
            this.reportStartInterval = reportStartInterval;
            this.reportEndInterval = reportEndInterval;
            this.maxOverlapSize = maxOverlapSize;
            this.callback = callback;
        }

        /**
         * The Boolean returned by doInBackground is passed on as is, together with code 28.
         */
        @Override
        protected void onPostExecute(Boolean unused) {
            if (callback!=null){
                callback.onProgress(unused,28);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return unsupportedReportRoute(carId, reportType, guid, reportStartInterval, reportEndInterval, maxOverlapSize);
        }
    }
}
