/*
 * Keeps one process-wide login session and serves the tracking data that goes with it. `login`
 * starts `StartupTask`, which picks a Standard or Simple startup from what `ComboRepository`
 * already holds, calls `DataEngine.login`, saves or rebuilds the startup data, and then fills
 * `dataSource`, which most getters read. History requests look in `HistoryCache` first and only
 * start `HistoryTask` or a `HistoryTasks` job on a miss; results are cached with a time-to-live.
 * Each load method reports through its listener, sending either a result or `onError`, and then
 * always `onComplete`. `dataSource` stays null until a login succeeds, so object lookups and
 * `resetShipment` need a finished login.
 */
package app.beacons;

import app.login.BaseLoginActivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import callbacks.ResultCallback;

import app.analytics.ComboRepository;
import base.BaseApplication;
import app.beacon.scan.HistoryCache;
import app.callbacks.ProgressCallback;
import payload.AdditionalDataHolder;
import app.dataengine.DataEngine;
import app.dataengine.HistoryTasks;
import app.onlinedata.model.ObjEvent;
import app.res.StringIds;
import app.settings.AppSettings;
import app.userfilter.UserDataFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.AreaRuleData;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.CircleAreaRuleData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.ComboDataSource;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.pda.android.shared.data.RectangleAreaRuleData;
import pl.cysavo.pda.android.shared.data.StartupParams;
import pl.cysavo.pda.android.shared.params.AddRideRequestParams;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.BravaRaDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientStartupData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.DrivingStyleRow;
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.NavServerType;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.model.TrackSection;

public class SessionManager {
    /**
     * Created lazily by the synchronized `getInstance`, so all callers share one session.
     */
    private static SessionManager instance;

    /**
     * Set true by `login` and cleared in `onLoginFinished` on both success and failure; `isBusy`
     * combines it with `loggedIn`.
     */
    private boolean loginInProgress = false;
    private boolean loggedIn = false;
    /**
     * Written by `StartupTask`: true after a Standard startup and false after a Simple one.
     * `onLoginFinished` passes its negation to the callback, so a Standard startup reports false.
     */
    private boolean simpleMode = false;
    private LoginModel model;
    /**
     * Stored only when login succeeds and a callback was given; `reset` does not clear it.
     */
    private ComboStartupParams startupParams;

    /**
     * Built in `StartupTask` from the repository after a successful login and replaced by each
     * later successful login. Until then the getters return null, while `resetShipment`
     * dereferences it directly.
     */
    private ComboDataSource dataSource;

    public interface LoginParams {
        Class<? extends BaseLoginActivity> getServiceClass();

        boolean isOffline();

        boolean isRememberMe();
    }

    /**
     * A null stored company matches any company. This reads the raw `User` and `Company` fields of
     * the login model, whereas the mode check in `StartupTask` uses `getFinalUserName` and
     * `getFinalCompanyName`.
     */
    private boolean matchesUser(ClientUserData userData, LoginModel loginModel) {
        return userData.UserName.equals(loginModel.User) && (userData.CompanyName == null || userData.CompanyName.equals(loginModel.Company));
    }

    /**
     * `onLoggedIn` and `onLoginFailed` are reached from `onPostExecute`, so they run on the main
     * thread. `checkUser` is called from inside `DataEngine.login` on the background thread.
     */
    public interface LoginCallback {
        void onLoggedIn(ComboStartupParams startupParams, boolean simpleMode);

        void onLoginFailed(LoginResult result, int errorResId, Exception e);

        boolean checkUser(ClientUserData userData);
    }

    /**
     * Clears `loginInProgress` before either callback runs, so a callback that checks
     * `isLoginInProgress` sees false. A failure always passes a null exception, and the message id
     * comes from `resultMessageId`.
     */
    private void onLoginFinished(LoginResult result, ComboStartupParams startupParams, boolean success, LoginCallback callback) {
        loginInProgress = false;
        if (success) {
            loggedIn = true;
            if (callback != null) {
                this.startupParams = startupParams;
                callback.onLoggedIn(startupParams, !simpleMode);
            }
        } else {
            loggedIn = false;
            if (callback != null) {
                callback.onLoginFailed(result, resultMessageId(result), null);
            }
        }
    }

    /**
     * Every listener below that extends `CompletionListener` receives `onComplete` after its
     * result or error. The two history listeners also get their range call just before it.
     */
    public interface CompletionListener {
        void onComplete();
    }

    public interface ErrorListener {
        void onError(int errorResId, Exception exception);
    }

    public interface ResultListener extends ErrorListener, CompletionListener {
        void onResult(Boolean result);
    }

    public interface RouteListener extends ErrorListener, CompletionListener {
        void onRoute(ClientMapPointNavigationRoute route);
    }

    public interface ReportListener extends ErrorListener, CompletionListener {
        void onReportDone();
    }

    public interface HistoryDaysListener extends ErrorListener, CompletionListener {
        void onDays(ArrayList<HistoryDayData> days);

        void onRange(DateTime from, DateTime to);
    }

    public interface SummaryListener extends ErrorListener, CompletionListener {
        void onSummary(SummaryRow summary);
    }

    public interface DrivingStylesListener extends ErrorListener, CompletionListener {
        void onDrivingStyles(HashMap<Pair<DateTime, DateTime>, DrivingStyleData> drivingStyles);
    }

    public interface HistoryListener extends ErrorListener, CompletionListener {
        void onHistory(HistoryExtendedData history);

        void onHistoryRange(DateTime from, DateTime to);
    }



    public interface LogoutListener {
        void onLogout();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    /**
     * `reset` runs first, which clears `HistoryCache` and `loggedIn` before the new attempt is
     * flagged. The outcome arrives only through the callback, and `execute` must be called on the
     * main thread as `AsyncTask` requires.
     */
    public void login(LoginModel model, int type, String appVer, final LoginParams params, final LoginCallback callback) {
        Log.i("LoginModel",model.toString());

        reset();
        loginInProgress = true;
        this.model = model;
        (new StartupTask(params,model,type,appVer,callback)).execute();
    }

    /**
     * Does the network login and the repository writes in `doInBackground`, then hands the outcome
     * to `onLoginFinished` on the main thread. It writes the outer `dataSource` and `simpleMode`
     * fields from the background thread.
     */
    private class StartupTask extends AsyncTask<Void, Void, ComboStartupParams> {
        private LoginParams loginParams;
        private LoginModel loginModel;
        private LoginCallback callback;

        public StartupTask(LoginParams params, LoginModel loginModel, int type, String appVer, LoginCallback callback) {
            loginParams = params;
            this.loginModel = loginModel;
            clientType = type;
            clientVersion = appVer;
            this.callback = callback;
        }

        /**
         * Written in `doInBackground` and read in `onPostExecute`; `AsyncTask` makes the
         * background writes visible to the main thread.
         */
        private LoginResult loginResult;
        private int clientType;
        private String clientVersion;
        private boolean success;

        @Override
        protected ComboStartupParams doInBackground(Void... voids) {
            ComboRepository cr = ComboRepository.INSTANCE;

            ClientUserData currentUser = cr.getUser();
            // Simple mode needs all of these: offline mode is allowed, the repository has startup
            // data, and the stored user has the same final user name and company as this login
            // (a stored null company matches any company). Anything else forces a Standard startup.
            StartupParams.Modes mode = !BaseApplication.getInstance().isOfflineModeAllowed() || cr.isStartupEmpty() || currentUser == null || !currentUser.UserName.equals(loginModel.getFinalUserName()) || (currentUser.CompanyName != null && !currentUser.CompanyName.equals(loginModel.getFinalCompanyName()))
                    ? StartupParams.Modes.Standard
                    : StartupParams.Modes.Simple;

            // Uses the same user and company test as the mode choice. A Standard startup clears
            // the repository with a true flag only when there is no stored user or it differs. For
            // example, the same user logging in while offline mode is disallowed gives Standard
            // with `clearData(false)`.
            boolean equalUser = currentUser != null && currentUser.UserName.equals(loginModel.getFinalUserName()) && (currentUser.CompanyName == null || currentUser.CompanyName.equals(loginModel.getFinalCompanyName()));

            if (mode == StartupParams.Modes.Standard) {
                cr.clearData(!equalUser);
            }

            // The Standard startup passes the repository's objects, groups and companies as they
            // are after `clearData`; the Simple startup passes null for all three.
            StartupParams selectiveParams = new StartupParams(mode,
                    clientType,
                    clientVersion,
                    mode == StartupParams.Modes.Standard ? cr.getObjects().toClientObjDataList() : null,
                    mode == StartupParams.Modes.Standard ? cr.getGroups() : null,
                    mode == StartupParams.Modes.Standard ? cr.getCompanies() : null);

            // The filter forwards each candidate user to the caller's `checkUser`, on this
            // background thread.
            loginResult = DataEngine.login(loginModel, selectiveParams, loginParams.isOffline(), loginParams.isRememberMe(), new UserDataFilter() {
                @Override
                public boolean matches(ClientUserData userData) {
                    return callback.checkUser(userData);
                }
            });
            // Login fails on a critical error. It also fails when the server sent no startup data
            // and either the startup is Standard or the repository holds no user matching this
            // login. A non-critical result without startup data still succeeds in Simple mode if
            // the cached user matches.
            if (loginResult.isCriticalError() || (loginResult.clientStartupData == null && (mode == StartupParams.Modes.Standard || cr.isUserEmpty() || !matchesUser(cr.getUser(), loginModel)))) {
                success = false;
            } else {
                success = true;
                ComboStartupParams startupParams = null;
                // `Mode` is held as the enum's numeric value, so it is compared with `getValue()`
                // rather than with the enum.
                if (selectiveParams.Mode == StartupParams.Modes.Standard.getValue()) {
                    startupParams = toStartupParams(loginResult.clientStartupData);
                    // A missing last-records list is saved as an empty `BravaRaDataList`, so the
                    // repository always gets a list.
                    cr.saveAll(
                            startupParams,
                            loginResult.clientStartupData.UserData,
                            loginResult.clientStartupData.MyDataChange,
                            loginResult.clientStartupData.LastObjRecDataList != null ? new BravaRaDataList(loginResult.clientStartupData.LastObjRecDataList) : new BravaRaDataList());
                    simpleMode = true;
                } else {
                    // In a Simple startup that still received server data, only the startup params
                    // and the user are refreshed; objects, groups, companies and records stay as
                    // cached.
                    if (loginResult.clientStartupData != null) {
                        startupParams = toStartupParams(loginResult.clientStartupData);
                        cr.saveStartupParams(startupParams);
                        cr.replaceUser(loginResult.clientStartupData.UserData);
                    } else {
                        // With no server data, a result is rebuilt from the cached startup params.
                        // If none are cached, the new `ClientStartupData` keeps its defaults and
                        // the returned `startupParams` is null.
                        loginResult.clientStartupData = new ClientStartupData();
                        startupParams = cr.getStartupParams();
                        if (startupParams != null) {
                            loginResult.clientStartupData.AdditionalData = startupParams.AdditionalData != null ? startupParams.AdditionalData.getData() : null;
                            loginResult.clientStartupData.ClientInfoCollection = startupParams.ClientInfoCollection;
                            loginResult.clientStartupData.ExtendedData = startupParams.ExtendedData != null ? startupParams.ExtendedData.getData() : null;
                            loginResult.clientStartupData.MaxWarningVersion = startupParams.MaxWarningVersion;
                            loginResult.clientStartupData.MinAllowedVersion = startupParams.MinAllowedVersion;
                            loginResult.clientStartupData.UserData = cr.getUser();
                        }
                    }
                    // Fills `MyDataChange` from the repository's objects, companies and groups,
                    // each marked Ok, and adds the cached last records. A Simple login therefore
                    // hands on data shaped like a full startup response.
                    if (loginResult.clientStartupData != null) {
                        loginResult.clientStartupData.MyDataChange = new GetMyDataChangeResponse();
                        loginResult.clientStartupData.MyDataChange.ChangedObjs = (ArrayList<ClientObjData>) (ArrayList) cr.getObjects();
                        loginResult.clientStartupData.MyDataChange.ObjChangeStatus = GetMyDataChangeResponse.Status.Ok.getValue();
                        loginResult.clientStartupData.MyDataChange.ChangedCompanies = cr.getCompanies();
                        loginResult.clientStartupData.MyDataChange.CompanyChangeStatus = GetMyDataChangeResponse.Status.Ok.getValue();
                        loginResult.clientStartupData.MyDataChange.ChangedGroups = cr.getGroups();
                        loginResult.clientStartupData.MyDataChange.GroupChangeStatus = GetMyDataChangeResponse.Status.Ok.getValue();
                        loginResult.clientStartupData.LastObjRecDataList = cr.getRecs();
                    }
                    simpleMode = false;
                }
                // Map URLs sent by the server replace the saved map URL setting and are persisted
                // at once.
                if (loginResult.clientStartupData != null && loginResult.clientStartupData.MapURLs != null) {
                    AppSettings.Companion.getInstance().setOsmMapUrls(loginResult.clientStartupData.MapURLs);
                    AppSettings.Companion.getInstance().save();
                }

                // Built from the repository in both modes, so a Standard login reads back what
                // `saveAll` just stored. This must come before `usesGoogleMaps`, which reads
                // `dataSource`.
                dataSource = new ComboDataSource();
                dataSource.setUserData(cr.getUser());
                dataSource.setComboStartupParams(cr.getStartupParams());
                dataSource.setCompanies(cr.getCompanies());
                dataSource.setGroups(cr.getGroups());
                dataSource.setObjs(cr.getObjects());

                // map type 1 for Google maps, 10 otherwise
                if (SessionManager.getInstance().usesGoogleMaps()) {
                    AppSettings.Companion.getInstance().setMapType(1);
                } else {
                    AppSettings.Companion.getInstance().setMapType(10);
                }
                AppSettings.Companion.getInstance().save();

                // In a Simple startup with no cached params this is null, and `onLoggedIn`
                // receives null.
                return startupParams;
            }
            return null;
        }

        /**
         * Copies the version limits and client info as they are and wraps the additional and
         * extended data in `AdditionalDataHolder`. The Simple branch above reverses this copy with
         * `getData()`.
         */
        private ComboStartupParams toStartupParams(ClientStartupData startupData) {
            ComboStartupParams startupParams = new ComboStartupParams();
            startupParams.AdditionalData = new AdditionalDataHolder(startupData.AdditionalData);
            startupParams.ClientInfoCollection = startupData.ClientInfoCollection;
            startupParams.ExtendedData = new AdditionalDataHolder(startupData.ExtendedData);
            startupParams.MaxWarningVersion = startupData.MaxWarningVersion;
            startupParams.MinAllowedVersion = startupData.MinAllowedVersion;
            return startupParams;

        }

        @Override
        protected void onPostExecute(ComboStartupParams comboStartupParams) {
            // Runs on the main thread with the null or filled params that `doInBackground`
            // returned.
            onLoginFinished(loginResult, comboStartupParams, success, callback);
        }
    }

    /**
     * Only used for failures, so OK can show up here: a Standard startup whose server sent no
     * startup data fails and gets `LOGIN_NO_STARTUP_DATA`. Server or connection errors and missing
     * config share one message, and any result not listed falls through to `LOGIN_ERROR`.
     */
    private int resultMessageId(LoginResult result) {
        switch (result.ResultType) {
            case OK:
                return result.clientStartupData != null ? StringIds.LOGIN_SUCCESS : StringIds.LOGIN_NO_STARTUP_DATA;
            case NoPrivileges:
                return StringIds.LOGIN_NO_PRIVILEGES;
            case WrongData:
                return StringIds.LOGIN_WRONG_DATA;
            case ServerOrConnectionError:
            case NoConfigData:
                return StringIds.LOGIN_CONNECTION_ERROR;
            case CompanyNameRequired:
                return StringIds.LOGIN_COMPANY_REQUIRED;
        }
        return StringIds.LOGIN_ERROR;
    }

    /**
     * Answers from four sources in order: an empty result for a start in the future, the extended
     * cache, a cached day summary showing no activity, and finally a `HistoryTask`. The future
     * shortcut applies only when a listener is given; with a null listener the code carries on to
     * the cache.
     */
    public void loadHistory(Context context, final ClientObjDataExtended obj, final DateTime from, final DateTime to, boolean addStop, boolean usePrivate, boolean shipmentSections, boolean divideByShipments, final HistoryListener listener) {
        if (listener != null && from.isAfterNow()) {
            // The lists passed here are null rather than empty, and the result is not cached.
            listener.onHistory(new HistoryExtendedData(context, obj, from, to, null, null, null, null, null, null, null, null));
            listener.onHistoryRange(from, to);
            listener.onComplete();
            return;
        }

        HistoryExtendedData cached = HistoryCache.findExtended(obj, from, to,false);
        if (cached == null) {
            // Queries the day cache with an end one day after `to`. A null result means the days
            // are not cached, and the code then goes to `HistoryTask` rather than treating the
            // range as empty.
            ArrayList<HistoryDayData> days = HistoryCache.getDays(obj, from, to.plusDays(1), false);
            double distance = 0;
            int recCount = 0;
            if (days != null) {
                for (HistoryDayData historyDayData : days) {
                    recCount += historyDayData.RecCount;
                    distance += historyDayData.Distance;
                }
            }

            // Taken only when every cached day in the range has zero records and zero distance. It
            // then builds an empty history with empty lists and a blank driving style, instead of
            // going to the network.
            if (days != null && recCount == 0 && distance == 0) {
                SummaryRow summaryRow = new SummaryRow();
                summaryRow.ObjId = obj.ObjId;
                summaryRow.clientObjData = obj;
                summaryRow.StartTime = from;
                summaryRow.StopTime = to;

                HistoryExtendedData emptyCache = new HistoryExtendedData(context, obj, from, to,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        summaryRow,
                        new DrivingStyleData(obj, new DrivingStyleRow(), 0, from, to));

                // The short TTL of 120 is used when the last sample falls on the same day as
                // `from`. Otherwise the TTL is 1800: for example, a last sample from yesterday and
                // `from` today gives 30 * 60 = 1800.
                long ttl = 2 * 60;
                if (obj.LastSampleRec != null && obj.LastSampleRec.RecTime != null && !DateHelper.isSameDay(obj.LastSampleRec.RecTime.toDate(), from.toDate())) {
                    ttl = 30 * 60;
                }
                HistoryCache.cacheExtended(emptyCache, ttl);

                if (listener != null) {
                    listener.onHistory(emptyCache);
                    listener.onHistoryRange(from, to);
                    listener.onComplete();
                }
            } else {
                // The listener runs from `HistoryTask.onPostExecute` on the main thread; `from`
                // and `to` are captured for the range call.
                HistoryTask task = new HistoryTask(context, obj, from, to, addStop, usePrivate, shipmentSections, divideByShipments, new HistoryTask.HistoryTaskListener() {
                    @Override
                    public void onHistoryLoaded(HistoryExtendedData historyExtendedData) {
                        if (historyExtendedData != null) {
                            // Only a result with a track list is cached. A null result is reported
                            // as `DATA_DOWNLOAD_ERROR` and is not cached.
                            if (historyExtendedData.getTracks() != null) {
                                ArrayList<ClientTrackDataExtended> trackList = historyExtendedData.getTracks();
                                long ttl = 2 * 60;
                                // The long TTL applies when the last track's stop time is at or
                                // after `to`. For example, with `to` at 18:00 a last track
                                // stopping at 18:00 gives 1800, and one stopping at 17:00 gives
                                // 120.
                                if ((trackList != null) && (trackList.size() != 0) && (trackList.get(trackList.size() - 1).clientTrackData.StopTime.compareTo(to) >= 0)) {
                                    ttl = 30 * 60;
                                }
                                HistoryCache.cacheExtended(historyExtendedData, ttl);
                            }
                            if (listener != null) {
                                listener.onHistory(historyExtendedData);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(StringIds.DATA_DOWNLOAD_ERROR, null);
                            }
                        }
                        // Runs whether the load succeeded or failed, so the range and completion
                        // calls always follow the result or the error.
                        if (listener != null) {
                            listener.onHistoryRange(from, to);
                            listener.onComplete();
                        }
                    }
                });
                task.execute();
            }
        } else {
            if (listener != null) {
                listener.onHistory(cached);
                listener.onHistoryRange(from, to);
                listener.onComplete();
            }
        }
    }

    /**
     * Static, so it keeps no reference to the session. It runs the history queries one after
     * another on a background thread.
     */
    private static class HistoryTask extends AsyncTask<Void, Void, HistoryExtendedData> {
        private Context context;
        private HistoryTaskListener listener;
        private ClientObjDataExtended obj;
        private DateTime from;
        private DateTime to;
        private boolean addBeginStop;
        private boolean privateCompany;
        private boolean shipmentRealization;
        private boolean shipmentChangeDivide;

        public HistoryTask(Context context, ClientObjDataExtended obj, DateTime from, DateTime to, boolean addBeginStop, boolean privateCompany, boolean shipmentRealization, boolean shipmentChangeDivide, HistoryTaskListener listener) {
            this.context = context;
            this.listener = listener;
            this.obj = obj;
            this.from = from;
            this.to = to;
            this.addBeginStop = addBeginStop;
            this.privateCompany = privateCompany;
            this.shipmentRealization = shipmentRealization;
            this.shipmentChangeDivide = shipmentChangeDivide;
        }

        @Override
        protected HistoryExtendedData doInBackground(Void... voids) {
            // GET TIMEZONE OFFSET IN MINUTES
            TimeZone tz = TimeZone.getDefault();
            // The default zone's current offset in minutes. For example, UTC+2 gives 7200000 /
            // 60000 = 120. It is the offset at the moment of the call, not at `from`.
            int offsetInMinutes = tz.getOffset(DateHelper.Now().getTime()) / 60000;

            // Built from `from` as the reference day; this one object is changed below and reused
            // for the later queries.
            JoinTracksOptions options = buildJoinOptions(obj, from, addBeginStop, privateCompany, shipmentRealization, shipmentChangeDivide);
            ArrayList<ClientTrackData> tracks = null;
            ArrayList<TrackSection> trackSections = null;
            ArrayList<ClientTrackData> trackDataNonGlued;
            ArrayList<ClientSimpleEventData> events = null;
            SummaryRow summaryRow = null;

            long startTime = System.currentTimeMillis();
            Log.d("History_order", "Start GetHistoryDataTask: " + DateHelper.getDateString(from.toDate()) + ", " + DateHelper.getDateString(to.toDate()));


            long startTimeTracks = System.currentTimeMillis();
            tracks = DataEngine.getTrackData(obj != null ? obj.getObjId() : null, from, to, options);
            //removing empty line
            if ((tracks != null) && (tracks.size() == 1) && (tracks.get(0).IsStop) && ((tracks.get(0).StartPosName == null) || (tracks.get(0).StartPosName.isEmpty()))) {
                tracks.clear();
            }

            long endTimeTracks = System.currentTimeMillis();
            Log.d("History", "GetTrackDataGluedWithShipments: " + Long.toString(endTimeTracks - startTimeTracks) + " ms");

            long startTimeTrackSections = System.currentTimeMillis();
            trackSections = DataEngine.getTrackSections(obj != null ? obj.getObjId() : null, from, to, options);

            // Keeps the first record seen for each `RecId` across all sections; later events look
            // up their start and stop records here.
            HashMap<Long, BravaRaData> recs = new HashMap<Long, BravaRaData>();
            if (trackSections != null) {
                for (TrackSection section : trackSections) {
                    for (BravaRaData rec : section.recs) {
                        if (!recs.containsKey(rec.RecId))
                            recs.put(rec.RecId, rec);
                    }
                }
            }

            long endTimeTrackSections = System.currentTimeMillis();
            Log.d("History", "GetTrackSections: " + Long.toString(endTimeTrackSections - startTimeTrackSections) + " ms");


            // SHIPMENT OPTIONS
            options.SetShipmentItemRealization = true;
            // The options are changed only after tracks and sections are loaded. Those two use the
            // glued settings, while the non-glued tracks, the summary and the events use
            // realization on and glue off.
            options.GlueBetweenShipmentItemRealization = false;

            // load tracks without glue
            long startTimeTrackData = System.currentTimeMillis();
            trackDataNonGlued = DataEngine.getTrackData(obj != null ? obj.getObjId() : null, from, to, options);
            //removing empty line
            if ((trackDataNonGlued != null) && (trackDataNonGlued.size() == 1) && (trackDataNonGlued.get(0).IsStop) && ((trackDataNonGlued.get(0).StartPosName == null) || (trackDataNonGlued.get(0).StartPosName.isEmpty()))) {
                trackDataNonGlued.clear();
            }
            long endTimeTrackData = System.currentTimeMillis();
            Log.d("History", "GetTrackData: " + Long.toString(endTimeTrackData - startTimeTrackData) + " ms");

            // load summary info
            long startTimeSummaryRow = System.currentTimeMillis();
            summaryRow = DataEngine.getSummaryRow(obj != null ? obj.getObjId() : null, from, to, options);
            if (summaryRow != null) {
                // The summary comes back without its object, so the object is attached here for
                // later display.
                summaryRow.clientObjData = obj;
            }
            long endTimeSummaryRow = System.currentTimeMillis();
            Log.d("History", "getSummaryRow: " + Long.toString(endTimeSummaryRow - startTimeSummaryRow) + " ms");

            // GET EVENT DATA FOR LIST AND MAP DISPLAY
            long startEventsRow = System.currentTimeMillis();
            events = DataEngine.getSimpleEventsForObj(obj != null ? obj.getObjId() : null, from, to, offsetInMinutes, options);
            if (events != null) {
                for (ClientSimpleEventData e : events) {
                    e.ObjName = obj != null ? obj.ObjName : null;
                    // Records not found in any loaded section leave `StartRec` or `StopRec` null.
                    e.StartRec = recs.get(e.StartRecId);
                    e.StopRec = recs.get(e.StopRecId);
                    // When a speeding event has no positive speed or limit, both values are taken
                    // from its start record, if that record was found.
                    if (e.isSpeedingEvent() && (e.GpsSpeed <= 0 || e.RoadSpeedLimit <= 0)) {
                        if (e.StartRec != null) {
                            e.GpsSpeed = e.StartRec.Speed;
                            e.RoadSpeedLimit = e.StartRec.GoogleRoadSpeedLimit;
                        }
                    }
                }
            }
            long endEventsRow = System.currentTimeMillis();

            Log.d("History", "GetSimpleEventsForObj: " + Long.toString(endEventsRow - startEventsRow) + " ms");
            long startRules = System.currentTimeMillis();
            ArrayList<AreaRuleData> areaRules = new ArrayList<AreaRuleData>();
            ArrayList<DbEventData> dbEvents;
            // Collects the distinct rule ids of the events. Rules are fetched only when there is
            // at least one id and the rules API is available; otherwise an empty list is used.
            HashSet<Integer> ruleIdSet = new HashSet<Integer>();
            if (events != null) {
                for (ClientSimpleEventData event : events) {
                    if (!ruleIdSet.contains(event.RuleId)) {
                        ruleIdSet.add(event.RuleId);
                    }
                }
            }
            if (ruleIdSet.size() > 0 && DataEngine.isRulesApiAvailable()) {
                dbEvents = DataEngine.getRulesByIds(new ArrayList<Integer>(ruleIdSet));
            } else {
                dbEvents = new ArrayList<DbEventData>();
            }
            if (dbEvents != null) {
                for (DbEventData data : dbEvents) {
                    // Only rectangle and circle rules become area rules; other rule kinds are
                    // dropped.
                    if (RectangleAreaRuleData.isRectangleAreaRuleData(data)) {
                        areaRules.add(new RectangleAreaRuleData(data));
                    } else if (CircleAreaRuleData.isCircleAreaRuleData(data)) {
                        areaRules.add(new CircleAreaRuleData(data));
                    }
                }
            }
            long endRules = System.currentTimeMillis();
            Log.d("History", "GetRulesByIds: " + Long.toString(endRules - startRules) + " ms");

            long startShipments = System.currentTimeMillis();
            ArrayList shipmentItems = new ArrayList();
            HashSet<Integer> shipmentIds = new HashSet<Integer>();
            // Shipment ids are gathered only when both events and tracks loaded. `shipmentItems`
            // stays an empty list unless there are ids and the shipments API is available.
            if (events != null && tracks != null) {
                for (ClientTrackData trackData : tracks) {
                    if (trackData.RealizedShipmentItemIds != null) {
                        for (int id : trackData.RealizedShipmentItemIds) {
                            if (!shipmentIds.contains(id)) {
                                shipmentIds.add(id);
                            }
                        }
                    }
                }
            }
            if (shipmentIds.size() > 0 && DataEngine.isShipmentsApiAvailable()) {
                shipmentItems = DataEngine.getShipmentItemsByIds(new ArrayList<Integer>(shipmentIds));
            }
            long endShipments = System.currentTimeMillis();
            Log.d("History", "GetShipmentItems: " + Long.toString(endShipments - startShipments) + " ms");

            long endTime = System.currentTimeMillis();
            Log.d("History_order", "Stop GetHistoryDataTask: " + DateHelper.getDateString(from.toDate()) + ", " + DateHelper.getDateString(to.toDate()) + ", " + Long.toString(endTime - startTime) + " ms");

            // Any missing track list, section list, event list, summary or driving-style row gives
            // a null result, which the caller reports as a download error. The non-glued tracks
            // may still be null inside a non-null result.
            if (tracks != null && trackSections != null && events != null && summaryRow != null && summaryRow.DrivingStyleRow != null) {
                return new HistoryExtendedData(context, obj, from, to, tracks, trackDataNonGlued, trackSections, events, areaRules, shipmentItems, summaryRow,
                        new DrivingStyleData(obj, summaryRow.DrivingStyleRow, summaryRow.Distance, summaryRow.StartTime, summaryRow.StopTime));
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(HistoryExtendedData data) {
            if (listener != null) {
                listener.onHistoryLoaded(data);
            }
        }

        public interface HistoryTaskListener {
            void onHistoryLoaded(HistoryExtendedData data);
        }

    }

    /**
     * Glues stops and stops with engine running every time; the other flags come from the caller.
     * In private mode, the trace is divided on the listed input numbers.
     */
    private static JoinTracksOptions buildJoinOptions(ClientObjData obj, DateTime date, boolean addBeginStop, boolean usePrivate, boolean shipmentSections, boolean divideByShipments) {
        JoinTracksOptions options = new JoinTracksOptions();
        options.UseStopWithEngine = true;
        options.GlueStopsWithStopsWithEngine = true;
        options.AddBeginingStopIfRequiredAfterGlue = addBeginStop;
        options.SetIsPrivateCompanyViaInputBit = usePrivate;
        options.SetShipmentItemRealization = shipmentSections;
        if (usePrivate) {
            options.TraceDividerInputNumberSet = new ArrayList<Integer>();
            options.TraceDividerInputNumberSet.add(6);
            options.TraceDividerInputNumberSet.add(11);
        }
        options.ShipmentChangeDivideTrace = divideByShipments;
        options.SetShipmentItemRealization = shipmentSections;
        options.GlueBetweenShipmentItemRealization = true;

        BravaRaData lastRec = obj != null ? obj.LastSampleRec : null;
        // True when `date` is not today. When it is today, it is true only if a last record with a
        // time exists and is more than 3 minutes old: 10 minutes old gives true, 2 minutes old
        // gives false, and no last record gives false.
        options.AddFinalStop = !DateHelper.AreSameDay(DateHelper.Now(), date.toDate()) || !(lastRec == null || lastRec.RecTime == null || !(DateHelper.GetExactMinutesDiff(DateHelper.Now(), lastRec.RecTime.toDate()) > 3.0));
        return options;
    }

    public void loadSummary(final Integer objId, final DateTime from, final DateTime to, boolean addBeginStop, boolean usePrivate, boolean shipmentSections, boolean divideByShipments, final SummaryListener listener) {
        // With a null `objId` the options are built without an object, so `AddFinalStop` depends
        // only on whether `from` is today.
        HistoryTasks.startSummaryRow(objId, from, to, buildJoinOptions(objId != null ? getObj(objId) : null, from, addBeginStop, usePrivate, shipmentSections, divideByShipments), new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                if (listener != null) {
                    if (progress != null) {
                        // The progress value is cast to a summary; the object is looked up again
                        // at callback time, so it reflects the current `dataSource`.
                        SummaryRow summaryRow = (SummaryRow) progress;
                        if (objId != null) {
                            summaryRow.clientObjData = getObj(objId);
                        }
                        listener.onSummary(summaryRow);
                    } else {
                        listener.onError(StringIds.DATA_DOWNLOAD_ERROR, null);
                    }
                    listener.onComplete();
                }
            }
        });
    }

    public void loadDrivingStyles(final int objId, ArrayList<Pair<DateTime, DateTime>> dateRanges, final DrivingStylesListener listener) {
        HistoryTasks.startSummaryMap(objId, dateRanges, new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                if (listener != null) {
                    if (progress != null) {
                        // `getObj` may return null here, and the driving styles are then built
                        // without an object.
                        listener.onDrivingStyles(buildDrivingStyles(getObj(objId), (HashMap<Pair<DateTime, DateTime>, SummaryRow>) progress));
                    } else {
                        listener.onError(StringIds.DATA_DOWNLOAD_ERROR, null);
                    }
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Keeps each key, a from/to pair, and skips entries whose summary is null, so missing ranges
     * are absent from the result rather than present with no data.
     */
    private HashMap<Pair<DateTime, DateTime>, DrivingStyleData> buildDrivingStyles(ClientObjDataExtended obj, HashMap<Pair<DateTime, DateTime>, SummaryRow> summaryRow) {
        HashMap<Pair<DateTime, DateTime>, DrivingStyleData> ret = new HashMap<Pair<DateTime, DateTime>, DrivingStyleData>();
        for (Map.Entry<Pair<DateTime, DateTime>, SummaryRow> entry : summaryRow.entrySet()) {
            SummaryRow value = entry.getValue();
            if (value != null) {
                ret.put(entry.getKey(), new DrivingStyleData(obj, value.DrivingStyleRow, value.Distance, value.StartTime, value.StopTime));
            }
        }
        return ret;
    }

    public void loadHistoryDays(final Integer objId, final DateTime from, final DateTime to, boolean includeDistance, final HistoryDaysListener listener) {
        ClientObjDataExtended obj = objId != null ? getObj(objId) : null;
        // A non-null cache answers straight away; a miss starts a background fetch of days, with
        // distance if requested.
        ArrayList<HistoryDayData> cache = HistoryCache.getDays(obj, from, to, false);
        if (cache == null) {
            HistoryTasks.startDaysWithDistance(objId, from, to, includeDistance, new ProgressCallback() {
                        @Override
                        public void onProgress(final Object progress, Integer percent) {
                            if (progress != null) {
                                ClientObjData obj = objId != null ? getObj(objId) : null;
                                ArrayList<HistoryDayData> days = (ArrayList<HistoryDayData>) progress;
                                for (HistoryDayData data : days) {
                                    long ttl = 2 * 60;
                                    // A day other than the object's last-sample day gets the long
                                    // TTL of 1800; the last-sample day, or any day when the object
                                    // or its last record is missing, gets 120.
                                    if ((obj != null) && (obj.LastSampleRec != null && obj.LastSampleRec.RecTime != null) && !DateHelper.isSameDay(obj.LastSampleRec.RecTime.toDate(), data.Date.toDate())) {
                                        ttl = 30 * 60;
                                    }

                                    HistoryCache.cacheDay(data, ttl);
                                }

                                // Each day is stamped with `objId` after it is cached, and the
                                // list is then sorted by date in place before delivery.
                                if (objId != null) {
                                    for (HistoryDayData historyDayData : days) {
                                        historyDayData.ObjId = objId;
                                    }
                                }
                                Collections.sort(days, new Comparator<HistoryDayData>() {
                                    @Override
                                    public int compare(HistoryDayData o1, HistoryDayData o2) {
                                        return o1.Date.compareTo(o2.Date);
                                    }
                                });
                                if (listener != null) {
                                    listener.onDays(days);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(StringIds.DATA_DOWNLOAD_ERROR, null);
                                }
                            }
                            if (listener != null) {
                                listener.onRange(from, to);
                                listener.onComplete();
                            }
                        }
                    }

            );
        } else {
            // The cached list is sorted in place, so the order of the cached list itself changes.
            Collections.sort(cache, new Comparator<HistoryDayData>() {
                @Override
                public int compare(HistoryDayData o1, HistoryDayData o2) {
                    return o1.Date.compareTo(o2.Date);
                }
            });
            if (listener != null) {
                listener.onDays(cache);
                listener.onRange(from, to);
                listener.onComplete();
            }
        }
    }

    public void requestRoute(ClientMapPointNavigationRouteExtended.NavServerType navServerType, ClientMapPoint from, ClientMapPoint to, ClientMapPointNavigationRouteExtended.TravelMode travelMode, final RouteListener listener) {
        HistoryTasks.startNavigationRoute(navServerType, from, to, travelMode, new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                if (listener != null) {
                    if (progress != null) {
                        // The route is delivered as the server's navigation route object; a null
                        // progress becomes `DATA_DOWNLOAD_ERROR`.
                        listener.onRoute((ClientMapPointNavigationRoute) progress);
                    } else {
                        listener.onError(StringIds.DATA_DOWNLOAD_ERROR, null);
                    }
                    listener.onComplete();
                }
            }
        });
    }


    public void requestReport(int objId, ReportType reportType, String title, Date from, Date to, final ReportListener listener) {
        // Passes the device's current UTC offset in minutes, worked out as in `HistoryTask`.
        HistoryTasks.startReport(objId, reportType, title, from, to, TimeZone.getDefault().getOffset(DateHelper.Now().getTime()) / 60000, new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                if (listener != null) {
                    // Only a Boolean true counts as done; a null progress or false gives
                    // `REPORT_ERROR`.
                    if (progress != null && ((Boolean) progress).booleanValue()) {
                        listener.onReportDone();
                    } else {
                        listener.onError(StringIds.REPORT_ERROR, null);
                    }
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Sends a POST request to the client API with the object id in the query string and no body;
     * the callback receives the reply read as a string. The next two methods follow the same
     * pattern for other data types.
     */
    public static void fetchEncryptionKey(int objId, ResultCallback<String> callback) {
        (new DataEngine.RequestTask<>(DataEngine.getClientApiAddress(), "/client/getMyObjEncryptionKey?objId=" + objId,
                null, String.class, true, DataEngine.HttpMethod.POST, null, null, false,
                callback)).execute();
    }

    public static void fetchInputMap(int objId, ResultCallback<ObjInputMapData> callback) {
        (new DataEngine.RequestTask<>(DataEngine.getClientApiAddress(), "/client/getMyObjInputMap?objId=" + objId,
                null, ObjInputMapData.class, true, DataEngine.HttpMethod.POST, null, null, false,
                callback)).execute();
    }

    public static void fetchBtData(int objId, ResultCallback<BTCarControlServiceData> callback) {
        (new DataEngine.RequestTask<>(DataEngine.getClientApiAddress(), "/client/getBTData?objId=" + objId,
                null, BTCarControlServiceData.class, true, DataEngine.HttpMethod.POST, null, null, false,
                callback)).execute();
    }

    public void resetShipment(final int objId, int shipmentId, final ResultListener listener) {
        HistoryTasks.startBooleanForId(shipmentId, new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                // Marks object state as not loaded whatever the outcome, and even when there is no
                // listener.
                ComboRepository.INSTANCE.markAsNotLoadedAsync(ObjEvent.DataType.ObjState);
                if (listener != null) {
                    Boolean result = (Boolean) progress;
                    if (result != null && result.booleanValue()) {
                        // The local object is updated only on success, and only inside the
                        // listener branch: it ignores shipment item id changes until 60 s from
                        // now, and its current shipment ids become -1. This needs `dataSource` and
                        // the object to exist.
                        dataSource.getObj(objId).setIgnoreShipmentItemIdChangesTillTime(new Date(new Date().getTime() + (60 * 1000)));
                        dataSource.getObj(objId).LastSampleRec.ShipmentItemId = -1;
                        dataSource.getObj(objId).LastSampleRec.ShipmentId = -1;

                        listener.onResult(result);
                    } else {
                        listener.onError(StringIds.SHIPMENT_RESET_ERROR, null);
                    }
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Calls `reset` first and then notifies the listener at once, without waiting for any
     * background work.
     */
    public void logout(LogoutListener listener) {
        reset();
        if (listener != null)
            listener.onLogout();
    }

    /**
     * These update methods do nothing before the first successful login, because `dataSource` is
     * still null.
     */
    public void updateCompanies(ClientSimpleCompanyDataList companies) {
        if (dataSource != null)
            dataSource.setCompanies(companies);
    }

    public void updateGroups(ClientSimpleGroupDataList groups) {
        if (dataSource != null)
            dataSource.setGroups(groups);
    }

    public void updateObjs(ClientObjDataExtendedList objs) {
        if (dataSource != null)
            dataSource.setObjs(objs);
    }

    public void addRide(int objId, DateTime start, DateTime end, String who, ResultCallback<Void> callback) {
        (new DataEngine.RequestTask<>(DataEngine.getClientApiAddress(), "gamification/addRide",
                new AddRideRequestParams(objId, start, end, who), Void.class, true, DataEngine.HttpMethod.POST, null, null, false, callback)).execute();
    }


    /**
     * Clears the logged-in flag, the login model and the history cache. `dataSource`,
     * `startupParams`, `simpleMode` and `loginInProgress` keep their values, so the getters still
     * return the previous session's data.
     */
    public void reset() {
        loggedIn = false;
        model = null;
        HistoryCache.clear();
    }

    public String getApiUrl() {
        return DataEngine.getClientApiAddress();
    }

    public ComboStartupParams getStartupParams() {
        return startupParams;
    }

    public ClientUserData getUserData() {
        return dataSource != null ? dataSource.getUserData() : null;
    }

    public boolean usesGoogleMaps() {
        // False until a login has filled `dataSource`, so `StartupTask` must create `dataSource`
        // before it calls this.
        return getUserData() != null && getUserData().MapServerType == NavServerType.Google.getValue();
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isBusy() {
        // True from the start of a login until `reset` or a failed login clears it.
        return loginInProgress || loggedIn;
    }

    public LoginModel getLoginModel() {
        return model;
    }

    public void onIdle() {
    }

    public ClientSimpleCompanyDataList getCompanies() {
        return dataSource != null ? dataSource.getCompanies() : null;
    }

    public ClientSimpleGroupDataList getGroups() {
        return dataSource != null ? dataSource.getGroups() : null;
    }

    public ClientObjDataExtended getObj(int objId) {
        return dataSource != null ? dataSource.getObj(objId) : null;
    }

    /**
     * Checks each object in order and returns the first whose external name matches exactly, or
     * ignoring case when `ignorecase` is set. Objects without an external name are skipped.
     */
    public ClientObjDataExtended findObjByName(String objName, boolean ignorecase) {
        if (dataSource == null) {
            return null;
        }
        for (ClientObjDataExtended obj : dataSource.getObjs()) {
            if (obj.ObjExtName != null && (obj.ObjExtName.equals(objName)
                    || ignorecase && obj.ObjExtName.toUpperCase().equals(objName.toUpperCase()))) {
                return obj;
            }
        }
        return null;
    }

    public ClientObjDataExtendedList getObjs() {
        return dataSource != null ? dataSource.getObjs() : null;
    }

    public boolean hasHistory(ClientObjDataExtended obj, DateTime from, DateTime to) {
        // Looks only at the extended history cache and never triggers a fetch, so expired or
        // uncached ranges give false.
        return HistoryCache.findExtended(obj, from, to, false) != null;
    }

}
