/*
 * Base activity for the rental screens. It creates the rent controller in setupContent and drives
 * it through resume and pause, and it runs login once sharing data is ready. It then hands the
 * engine data to onSelneRiaDataReady, which dispatches deep links and any pending diagnostic
 * report. The rent, selected object and master object it holds come from saved state or intent
 * extras before init, and they are written back on save. A long list of view callbacks and hooks
 * are left empty for subclasses, while the diagnostic report, rent-event logging, camera
 * permission handling, object sorting and analytics helpers are shared here.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.coffee.SelneRiaRepository;
import app.dataengine.DataEngine;
import helpers.DeepLinkHandler;
import app.errors.ErrorHelper;
import app.errors.NotificationHelper;
import helpers.RentEventLogger;
import app.login.BaseLocationActivity;
import app.map.GoogleMapHelper;
import app.map2.MapController;
import app.rental.ui2.BaseController;
import app.rental.ui2.RentStateController;
import app.async2.DelayedRunner;
import app.bitmap2.BitmapUtils;
import app.camera.CameraHelper;
import display.DensityUtils;
import app.res.ColorIds;
import res.RentStatus;
import app.res.StringIds;
import callbacks.ResultCallback;
import callbacks.ResultCallback2;
import dialogs.DialogHelper;
import formatting.NumberFormats;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ApplicationState;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.DynamicLinkRegisterData;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

/**
 * Subclasses supply the rent controller through createRentController and override the empty show*,
 * on*Requested and hook methods they need.
 */
public abstract class BaseTaxiActivity extends BaseLocationActivity implements BaseController.ControllerView, DeepLinkHandler.Listener {
    protected GoogleMapHelper activeTrip;
    /**
     * Static, so it is shared by every instance for the whole process. It maps an object id to the
     * highest message id already shown for it in showObjState.
     */
    private static HashMap<Integer, Integer> notifiedLevels = new HashMap<>();
    private RentStateController rentController;
    /**
     * Set to true at the end of every onDeepLink call, whichever branch ran, and read back through
     * wasActionHandled.
     */
    private boolean actionDispatched = false;
    protected String currentPhotoPath;
    protected RentData rentData;
    protected ClientObjDataExtended selectedObj;
    protected ClientObjDataExtended masterObj;
    /**
     * Remembers which object the camera was asked for, so the permission result callback can
     * continue with the same id after the user answers the prompt.
     */
    private int pendingObjId;
    /**
     * Static guard so the Picasso singleton is installed only once per process, because Picasso
     * refuses a second setSingletonInstance call.
     */
    private static boolean picassoReady = false;

    /**
     * Registered in onStart and removed in onStop. When a state request arrives it sends a report,
     * but only while user data exists, since the company name is taken from that data.
     */
    private BroadcastReceiver appStateRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SelneRiaEngine.hasUserData())
                sendApplicationState(SelneRiaEngine.getUserData().CompanyName);
        }
    };

    /**
     * Collects the report asynchronously and uploads it under the given company name. Errors and
     * successes are only logged, so a failed upload is not retried here.
     */
    private void sendApplicationState(String companyData) {
        logger.info("Sending application state");

        collectApplicationState(new ApplicationStateCallback() {
            @Override
            public void onStateCollected(ApplicationState appState) {
                SelneRiaEngine.saveApplicationState(companyData, appState, new ResultCallback<Void>() {
                    @Override
                    public void onError(int errorCode) {
                        logger.info("Application state sending error; error code: " + errorCode);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(Void result) {
                        logger.info("Application state sent successfully");
                    }
                });
            }
        });
    }

    /**
     * Sends a report that was requested while it could not be sent. It is called from onResume and
     * onSelneRiaDataReady, and the flag is cleared before sending, so a request is served once
     * even when both fire.
     */
    private void sendPendingApplicationState() {
        if (SelneRiaEngine.hasUserData() && SelneRiaEngine.isAppStateRequested()) {
            SelneRiaEngine.setAppStateRequested(false);
            sendApplicationState(SelneRiaEngine.getUserData().CompanyName);
        }
    }

    /**
     * Builds a default channel and a second one with high importance but lights and vibration off.
     * Android keeps the importance and alert settings of a channel id that already exists, so
     * these values apply only the first time a channel is created.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence basicName = getString(StringIds.notificationChannelName);
            String basicDescription = getString(StringIds.notificationChannelDescription);
            int basicImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel basicChannel = new NotificationChannel(getString(StringIds.notificationChannelId), basicName, basicImportance);
            basicChannel.setDescription(basicDescription);
            basicChannel.enableLights(true);
            basicChannel.enableVibration(true);
            basicChannel.setShowBadge(true);
            basicChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(basicChannel);

            CharSequence silentName = getString(StringIds.silentChannelName);
            String silentDescription = getString(StringIds.silentChannelDescription);
            int silentImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel silentChannel = new NotificationChannel(getString(StringIds.silentChannelId), silentName, silentImportance);
            silentChannel.setDescription(silentDescription);
            silentChannel.enableLights(false);
            silentChannel.enableVibration(false);
            silentChannel.setVibrationPattern(new long[]{0});
            silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(silentChannel);
        }
    }

    /**
     * Uses the same keys that onPreInit reads from the intent extras, so the started activity gets
     * its rent, selected object and master object back.
     */
    protected static void putRentExtras(Intent intent, RentData rentData, ClientObjDataExtended objData, ClientObjDataExtended masterObj) {
        intent.putExtra(RENT_DATA_KEY, rentData);
        intent.putExtra(OBJ_DATA_KEY, objData);
        intent.putExtra(MASTER_OBJ_DATA_KEY, masterObj);
    }

    private static final String RENT_DATA_KEY = "RENT_DATA_KEY";
    private static final String OBJ_DATA_KEY = "OBJ_DATA_KEY";
    private static final String MASTER_OBJ_DATA_KEY = "MASTER_OBJ_DATA_KEY";

    /**
     * Passed as the data argument of onDeepLink to pick the unlock branch, and compared there by
     * reference.
     */
    protected enum DeepLinkAction {
        Unlock
    }

    protected interface ApplicationStateCallback {
        void onStateCollected(ApplicationState applicationState);
    }

    protected interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }

    /**
     * Fills a label-to-text map with Polish labels describing the car connection, screen, locale,
     * UTC time, location, cell signal, network, battery, device and display. It then lets
     * subclasses add entries and attaches the screenshot last. The callback runs from
     * withScreenshot, so it is synchronous unless a subclass delivers the bitmap later.
     */
    private void collectApplicationState(ApplicationStateCallback callback) {

        final ApplicationState appState = new ApplicationState();

        appState.Data = new HashMap<>();

        // Car connection entries are added only when a car control exists, so reports from screens
        // without one simply lack these keys.
        if (carControl != null) {

            appState.Data.put(
                    "Stan połączenia z pojazdem",
                    "W zasiegu beacona: " + (carControl.isRunning() ? "tak" : "nie") +
                            "\nPołączony z pojazdem: " +
                            (carControl.isConnected() ? "tak" : "nie"));

            // A negative distance means it is unknown, so the text shows the "unknown" label
            // instead of a number of metres.
            appState.Data.put(
                    "Odległość do samochodu",
                    "Bluetooth: " + (carControl.getDistance() >= 0 ? carControl.getDistance() + "m" : "nieokreślona"));
            appState.Data.put("Stan bluetooth", carControl.isBluetoothEnabled() ? "włączony" : "wyłączony");
            appState.Data.put("Podłączony zestaw audio/headset BT", carControl.isPermissionGranted() ? "podłączony" : "nie podłączony");

            // Looks up the bluetooth input state for the selected object, or passes null when
            // nothing is selected.
            BTInputStateData btInputStateData = getRentController().findBtInputState(selectedObj != null ? Integer.valueOf(selectedObj.ObjId) : null);

            if (btInputStateData != null)
                appState.Data.put("Stan wejść z pojazdu", "Stan wejść (bluetooth): " + btInputStateData.toShortString());

        }

        appState.Data.put("Jaki ekran", getClass().getSimpleName());
        appState.Data.put("Kultura", Locale.getDefault().getLanguage());
        appState.Data.put("Data i godzina", DateHelper.UtcNow().toString());
        appState.Data.put("Współrzędne geograficzne", getLastLocation() != null ? getLastLocation().getLatitude() + "\n" + getLastLocation().getLongitude() + "\ndokładność: " + NumberFormats.numberFormat.format(getLastLocation().getAccuracy()) + "m" : "Brak pozycji");

        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Cell info is read only with coarse location granted and a non-empty list. Only the first
        // cell is used, and only when it is a GSM cell, so other radio types add no signal entry.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                tm.getAllCellInfo() != null && tm.getAllCellInfo().size() > 0) {
            if (tm.getAllCellInfo().get(0) instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm) tm.getAllCellInfo().get(0);

                // Gets the GSM signal strength
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                int asulevel = cellSignalStrengthGsm.getLevel();
                int asudbm = cellSignalStrengthGsm.getDbm();

                appState.Data.put("Siła sygnału", "Siła sygnału: " + asulevel + " (level), " + asudbm + " dbm");
            }
        }

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        appState.Data.put("Tryb połączenia internetowego", "Połączony: " + ((activeNetwork != null && activeNetwork.isConnected()) ? "tak" : "nie") +
                "\nDostępne połączenie: " + ((activeNetwork != null && activeNetwork.isAvailable()) ? "tak" : "nie"));

        BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        appState.Data.put("Bateria",
                "Stan naładowania: " + bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%\n" +
                        "Ładowanie: " + (bm.isCharging() ? "tak" : "nie"));

        appState.Data.put("Nazwa telefonu", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        appState.Data.put("Wyświetlacz (przekątna, rozdzielczość)", "Rozdzielczosc (px): " + DensityUtils.getPixelSize(this).first + "x" + DensityUtils.getPixelSize(this).second + "\n" +
                "Rozdzielczość (dp): " + DensityUtils.getDpSize(this).first + "x" + DensityUtils.getDpSize(this).second + "\n" +
                "Przekątna: " + NumberFormats.diagonalFormat.format(DensityUtils.getDiagonalInches(this)) + " cali" + "\n" +
                "Dpi: " + DensityUtils.getDpi(this)
        );

        // Subclass entries are added after the base ones, so a subclass key equal to a base key
        // replaces its value.
        addStateExtras(appState.Data);

        withScreenshot(new ScreenshotCallback() {
            @Override
            public void onScreenshot(Bitmap bitmap) {
                // A missing screenshot leaves the field null instead of failing, and the callback
                // is still invoked.
                appState.ScreenShot = bitmap != null ? BitmapUtils.toBase64Png(bitmap) : null;
                callback.onStateCollected(appState);
            }
        });
    }

    /**
     * Empty hook that subclasses override to put their own screen-specific entries into the
     * report.
     */
    protected void addStateExtras(HashMap<String, String> data) {
    }

    /**
     * The interceptor reads DataEngine.getAuthorization on every request, so images always go out
     * with the header value current at request time, not the one present when the client was
     * built.
     */
    private void initImageLoader(LoginModel loginModel) {
        if (!picassoReady) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    return chain.proceed(chain.request().newBuilder().addHeader("Authorization", DataEngine.getAuthorization()).build());
                                }
                            }
                    )
                    .build();

            Picasso.Builder builder = new Picasso.Builder(BaseApplication.getInstance2()).downloader(new OkHttp3Downloader(client));

            Picasso.setSingletonInstance(builder.build());

            picassoReady = true;
        }
    }

    /**
     * The log text is "BTData: " plus the rent's bluetooth data (or null), a newline, the state
     * dump, and then the extra parameters on their own line when given. For example, an extra of
     * "Dystans: 35m" is appended as the final line.
     */
    private static void logRentEvent(RentData rentData, int objId, SendRentInfoLogParams.Events event, String logParams, ApplicationState applicationState) {
        RentEventLogger.log(
                rentData,
                objId,
                event,
                "BTData: " + (rentData != null ? rentData.getBTDataString() : null) + "\n" +
                        applicationState.toString() +
                        (logParams != null ? "\n" + logParams : ""));
    }

    /**
     * The rent is resolved before the state is collected and is captured for the callback, so the
     * event is logged against the rent present when it was triggered.
     */
    private void logRentEventForObj(int objId, SendRentInfoLogParams.Events event, String logParams) {
        final RentData rentData = getRentForObj(objId);

        collectApplicationState(applicationState -> logRentEvent(rentData, objId, event, logParams, applicationState));
    }

    @Override
    protected void onInputStateChanged(BTInputStateData inputStateData) {
        super.onInputStateChanged(inputStateData);

        // Every bluetooth input change is also persisted through the repository after the parent
        // has processed it.
        SelneRiaRepository.INSTANCE.saveBTInputStateData(inputStateData);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        logger.info(getClass().getSimpleName() + " onCreateInner");

        super.setupContent(savedInstanceState);

        rentController = createRentController();

        // createRentController may return null, and every later controller call in the lifecycle
        // methods checks for that.
        if (rentController != null)
            rentController.startObserving();

        createNotificationChannels();

        LocalBroadcastManager.getInstance(this).registerReceiver(taxiDataReadyReceiver, new IntentFilter("pl.cysavo.pda.android.alttaxishared.engine.selneRiaDataReady"));
    }

    @Override
    protected void onAlertThresholdReached(int objId) {
        ClientObjDataExtended obj = SessionManager.getInstance().getObj(objId);

        // Adds the object's distance as the extra log text when the session knows the object, and
        // none otherwise.
        logRentEventForObj(objId, SendRentInfoLogParams.Events.Obj_reached_by_GPS_but_BT_not_ranging, obj != null ? "Dystans: " + obj.distance + "m" : null);
    }

    @Override
    protected void onPressLimitReached(int objId) {
        logRentEventForObj(objId, SendRentInfoLogParams.Events.BT_ranging_but_not_connected, null);
    }

    @Override
    protected void onCarErrorReceived(int objId) {
        logRentEventForObj(objId, SendRentInfoLogParams.Events.BT_Connected_But_Trash_Data, null);
    }

    /**
     * On confirm it first starts the rent flow and only then forwards to the caller's callback. A
     * cancel just forwards. A null callback is allowed in both cases.
     */
    public void showConfirmDialog(boolean openPayments, int messageStringId, final DialogHelper.DialogCallback callback) {
        DialogHelper.showQuestion(this,
                getString(StringIds.confirmActionMessage, getString(messageStringId)),
                getString(StringIds.confirmActionTitle),
                getString(StringIds.confirmActionPositive),
                getString(StringIds.information),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        startRentFlow(openPayments);

                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                }
        );
    }

    public void startRentFlow(boolean openPayments) {
        // Passes 203 to the account screen only when payments should open, and null otherwise.
        BaseApplication.getInstance2().openMyAccount(this, openPayments ? Integer.valueOf(203) : null, 1);
    }

    /**
     * Captures the root content view, so dialogs and system bars are not part of the image.
     */
    protected Bitmap captureScreenshot() {
        return BitmapUtils.captureDrawingCache(findViewById(android.R.id.content));
    }

    /**
     * Default delivery is synchronous. Subclasses can override it to supply the bitmap later, and
     * collectApplicationState waits for whichever call arrives.
     */
    protected void withScreenshot(ScreenshotCallback callback) {
        callback.onScreenshot(captureScreenshot());
    }

    protected abstract RentStateController createRentController();

    protected RentStateController getRentController() {
        return rentController;
    }

    /**
     * This is final, so subclasses react through onSelneRiaDataReady instead.
     */
    @Override
    protected final void onSharingReady(boolean dataFromCache) {
        super.onSharingReady(dataFromCache);

        if (isFinishing())
            return;

        initImageLoader(SessionManager.getInstance().getLoginModel());

        // Login is needed when there is no user data yet, or when the current user data came from
        // cache and this call brings fresh data. A result of 1 counts as success; any other code
        // is shown as an error and onSelneRiaDataReady is skipped.
        if (SelneRiaEngine.getUserData() == null || (SelneRiaEngine.isFromCache() && !dataFromCache)) {
            final int code = SelneRiaEngine.login(
                    this,
                    SessionManager.getInstance().getLoginModel(),
                    SessionManager.getInstance().getApiUrl(),
                    SessionManager.getInstance().getStartupParams(), dataFromCache,
                    false);

            if (code == 1) {
                onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), dataFromCache);
            } else {
                ErrorHelper.showError(this, code);
            }
        } else {
            onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), dataFromCache);
        }
    }

    /**
     * Base handling runs deep links with no link or action, then flushes a pending state report.
     * Overrides should call super to keep both.
     */
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean dataFromCache) {
        logger.info(getClass().getSimpleName() + " onSelneRiaDataReady");

        handleDeepLink(null, null);

        sendPendingApplicationState();
    }

    /**
     * Deletes every photo file listed in every condition state. Null state or null path lists are
     * skipped, and a missing file is just skipped too, since File.delete returns false rather than
     * throwing.
     */
    protected void deletePhotos(ObjStateData objStateData) {
        if (objStateData != null && objStateData.ConditionStates != null) {
            for (ConditionState conditionState : objStateData.ConditionStates.values()) {
                if (conditionState.PhotoPaths != null) {
                    for (String photoPath : conditionState.PhotoPaths) {
                        new File(photoPath).delete();
                    }
                }
            }
        }
    }

    /**
     * Without camera permission it asks for it with request code 1001 and resumes in
     * onRequestPermissionsResult. Otherwise it starts the capture at once.
     */
    public void startCameraForObj(int objId) {
        this.pendingObjId = objId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1001);
        } else
            createPhotoFile(objId);
    }

    private void createPhotoFile(int objId) {
        // Keeps the returned file path, which is saved across recreation so the result handler can
        // still find the photo.
        currentPhotoPath = CameraHelper.dispatchTakePicture(this, objId, ((BaseApplication) getApplication()).getPrivacyLabel(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only a granted 1001 result starts the capture for the remembered object. A denial and
        // every other request code go to the parent.
        if (requestCode == 1001) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createPhotoFile(pendingObjId);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys here match those read in onRestoreInstanceState and onPreInit, so a recreated
        // activity gets the same rent and objects back.
        outState.putString("CURRENT_PHOTO_PATH_KEY", currentPhotoPath);

        outState.putSerializable(RENT_DATA_KEY, rentData);
        outState.putSerializable(OBJ_DATA_KEY, selectedObj);
        outState.putSerializable(MASTER_OBJ_DATA_KEY, masterObj);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH_KEY");

            rentData = (RentData) savedInstanceState.getSerializable(RENT_DATA_KEY);
            selectedObj = (ClientObjDataExtended) savedInstanceState.getSerializable(OBJ_DATA_KEY);
            logger.info("obj set: " + (selectedObj != null ? selectedObj : "null"));
            Log.i("objSelection", "obj set: " + (selectedObj != null ? selectedObj : "null") + ", stack trace: " + Log.getStackTraceString(new Exception()));
            masterObj = (ClientObjDataExtended) savedInstanceState.getSerializable(MASTER_OBJ_DATA_KEY);
        }
    }

    @Override
    protected void onPreInit(Bundle savedInstanceState) {
        // Each of the three values prefers the saved state and falls back to the intent extras,
        // then null. For example, after a rotation the saved rent wins even if the starting intent
        // carried a different one.
        rentData = (RentData) (savedInstanceState != null && savedInstanceState.getSerializable(RENT_DATA_KEY) != null ? savedInstanceState.getSerializable(RENT_DATA_KEY) : (getIntent().getExtras() != null ? getIntent().getExtras().getSerializable(RENT_DATA_KEY) : null));
        selectedObj = (ClientObjDataExtended) (savedInstanceState != null && savedInstanceState.getSerializable(OBJ_DATA_KEY) != null ? savedInstanceState.getSerializable(OBJ_DATA_KEY) : (getIntent().getExtras() != null ? getIntent().getExtras().getSerializable(OBJ_DATA_KEY) : null));
        logger.info("obj set: " + (selectedObj != null ? selectedObj : "null"));
        Log.i("objSelection", "obj set: " + (selectedObj != null ? selectedObj : "null") + ", stack trace: " + Log.getStackTraceString(new Exception()));
        masterObj = (ClientObjDataExtended) (savedInstanceState != null && savedInstanceState.getSerializable(MASTER_OBJ_DATA_KEY) != null ? savedInstanceState.getSerializable(MASTER_OBJ_DATA_KEY) : (getIntent().getExtras() != null ? getIntent().getExtras().getSerializable(MASTER_OBJ_DATA_KEY) : null));

        // Applies the theme for the rent status before the content is built, and only when a rent
        // is known.
        if (rentData != null)
            changeTheme(getRentStatus(rentData), false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 10001 is consumed here. The activation response is
        // read from the result extras and opens the reservation screen with its master object,
        // start time and code.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            FutureReservationActivateCodeResponse response = (FutureReservationActivateCodeResponse) data.getSerializableExtra("BUNDLE_PARAMS_KEY");

            BaseReservationActivity.start(getContext(), 301, response.MasterObjId, response.StartTime, response.Code);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        // When Play services are missing or outdated, it asks the system to offer a fix to the
        // user. The return value is not used further.
        final int code = apiAvailability.isGooglePlayServicesAvailable(this);

        if (code != ConnectionResult.SUCCESS) {
            apiAvailability.makeGooglePlayServicesAvailable(this);
        }
    }

    /**
     * Prefers the first rent for the object whose reservation is consumed or that is in active
     * usage, and otherwise falls back to getFirstRentFor. It returns null when the controller has
     * no rent data yet.
     */
    protected RentData getRentForObj(int objId) {
        if (getRentController().getRentData() != null) {
            for (RentData rentCandidate : getRentController().getRentData().getDataForObj(objId)) {
                if (rentCandidate.isReservationConsumed() || rentCandidate.isActiveUsage()) {
                    return rentCandidate;
                }
            }

            return getRentController().getRentData().getDataForObj(objId).getFirstRentFor(objId, false);
        } else {
            return null;
        }
    }

    /**
     * Copies the available objects into a new list and sorts it, so the caller's list keeps its
     * order and content.
     */
    protected ArrayList<ClientObjDataExtended> filterAvailableObjs(ArrayList<ClientObjDataExtended> allObjs, int sort) {
        ArrayList<ClientObjDataExtended> objDataList = new ArrayList<>();

        for (ClientObjDataExtended obj : allObjs) {
            if (obj.isAvailable())
                objDataList.add(obj);
        }

        sortObjs(objDataList, sort);

        return objDataList;
    }

    /**
     * Finished or cancelled rents and null yield NONE. Otherwise corporate use wins over active
     * use, which wins over a reservation, so a corporate rent that is also active reports
     * CORPORATE.
     */
    protected int getRentStatus(RentData rentData) {
        int status = RentStatus.NONE;

        if (rentData != null && !rentData.isFinished() && !rentData.isCancelledReservation()) {
            if (rentData.isActiveCorporateUsage() || rentData.isCorporateReservationConsumed()) {
                status = RentStatus.CORPORATE;
            } else if (rentData.isActiveUsage() || rentData.isReservationConsumed()) {
                status = RentStatus.ACTIVE;
            } else if (rentData.isObjReserved(true)) {
                status = RentStatus.RESERVED;
            }
        }

        return status;
    }

    /**
     * Same priority as getRentStatus, but the list gives no finished or cancelled check, so only a
     * null list yields NONE up front.
     */
    protected int getRentListStatus(RentDataList rentData) {
        int status = RentStatus.NONE;

        if (rentData != null) {
            if (rentData.isActiveCorporateUsage() || rentData.isCorporateReservationConsumed()) {
                status = RentStatus.CORPORATE;
            } else if (rentData.isActiveUsage() || rentData.isReservationConsumed()) {
                status = RentStatus.ACTIVE;
            } else if (rentData.isObjReserved(true)) {
                status = RentStatus.RESERVED;
            }
        }

        return status;
    }

    /**
     * Off by default, so handleDeepLink does nothing unless a subclass returns true.
     */
    protected boolean shouldHandleDeepLink() {
        return false;
    }

    protected boolean wasActionHandled() {
        return actionDispatched;
    }

    /**
     * Both arguments may be null, which is how onSelneRiaDataReady asks the handler to process a
     * link held elsewhere.
     */
    protected void handleDeepLink(String deepLink, DeepLinkAction action) {
        if (shouldHandleDeepLink()) {
            DeepLinkHandler.handle(this, deepLink, action);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same hasPushToken condition guards unregistering in onStop, so register and
        // unregister stay paired.
        if (BaseApplication.getInstance2().hasPushToken())
            LocalBroadcastManager.getInstance(this).registerReceiver(appStateRequestReceiver, new IntentFilter("APPLICATION_STATE_REQUEST"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controller resumes after the parent. A pending state report is then sent if one was
        // requested while the activity was away.
        if (rentController != null)
            rentController.onResume();

        sendPendingApplicationState();
    }

    @Override
    protected void onPause() {
        // The controller is paused before the parent's onPause runs, the reverse order of
        // onResume.
        if (rentController != null)
            rentController.onPause();

        super.onPause();

        logger.info("onPause: " + getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes the receiver added in onStart.
        if (BaseApplication.getInstance2().hasPushToken())
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateRequestReceiver);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taxiDataReadyReceiver);

        super.onDestroy();
    }

    /**
     * Polls every 500 ms until the data is ready and user data exists, then runs the callback on
     * that pass. Polling stops quietly once the activity is finishing.
     */
    protected void runWhenDataReady(final SelneRiaEngine.ReadyCallback callback) {
        if (isFinishing())
            return;

        if (!isDataReady() || !SelneRiaEngine.hasUserData()) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    runWhenDataReady(callback);
                }
            }, 500);
        } else {
            callback.execute();
        }
    }

    protected void runWhenRentReady(Runnable runnable) {
        getRentController().runWhenReady(runnable);
    }

    /**
     * Retries every 200 ms until the trip map exists and allows interaction. The finishing check
     * happens only in the retry, so a first call on a finishing activity with a ready map still
     * runs the callback.
     */
    protected void runWhenSessionReady(final MapController.LoadCallback callback) {
        if (activeTrip != null && activeTrip.isInteractionEnabled()) {
            callback.onFinished();
        } else {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    if (!isFinishing())
                        runWhenSessionReady(callback);
                }
            }, 200);
        }
    }

    /**
     * Clears notifications and unregisters push, and finishes the activity only when that
     * unregistration reports success.
     */
    protected void logout(boolean clearData) {
        super.onLogout();

        NotificationHelper.reset(this);

        BaseApplication.getInstance2().unregisterPushAndLogout(this, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                finish();
            }
        }, clearData);
    }

    /**
     * Errors are not shown on a finishing activity, so no dialog is attached to a closing window.
     */
    protected void showError(int errorCode) {
        if (isFinishing())
            return;

        ErrorHelper.showError(this, errorCode);
    }

    @Override
    public void showInfo(String error) {
        Toast toast = Toast.makeText(this, error, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showErrorWithCode(int errorCode, String info) {

    }

    @Override
    public void onError(int errorCode) {
        if (!isFinishing())
            ErrorHelper.showError(this, errorCode);
    }

    @Override
    public String getClientEmail() {
        // Returns the default locale's language code.
        return Locale.getDefault().getLanguage();
    }

    @Override
    protected ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApis() {
        return null;
    }

    @Override
    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * Each log helper writes a line to the local logger and sends an analytics event of the same
     * name. The object helpers attach the object's name as obj_name.
     */
    protected void logBaseSelected(ClientObjDataExtended obj) {
        logger.info("base_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", obj.ObjName);
        analytics.logEvent("base_selected", bundle);
    }

    protected void logHotelSelected(ClientObjDataExtended obj) {
        logger.info("hotel_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", obj.ObjName);
        analytics.logEvent("hotel_selected", bundle);
    }

    protected void logOfficeSelected(ClientObjDataExtended obj) {
        logger.info("office_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", obj.ObjName);
        analytics.logEvent("office_selected", bundle);
    }

    protected void logObjToBuyShown(ClientObjDataExtended obj) {
        logger.info("obj_to_buy_shown, objName: " + obj.ObjName);
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", obj.ObjName);
        analytics.logEvent("obj_to_buy_shown", bundle);
    }

    protected void logObjToBuyContactPlease(ClientObjDataExtended obj) {
        logger.info("obj_to_buy_contact_please, objName: " + obj.ObjName);
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", obj.ObjName);
        analytics.logEvent("obj_to_buy_contact_please", bundle);
    }


    protected void logEstimatedCostShown() {
        logger.info("estimated_cost_shown");
        Bundle bundle = new Bundle();
        analytics.logEvent("estimated_cost_shown", bundle);
    }

    /**
     * The card type is sent as the enum's string form under credit_card_type.
     */
    protected void logCreditCardAdded(ClientPaymentData.Types type) {
        logger.info("credit_card_added");
        Bundle bundle = new Bundle();
        bundle.putString("credit_card_type", type.toString());
        analytics.logEvent("credit_card_added", bundle);
    }


    protected void onDeepLinkHandled() {

    }

    @Override
    public void showRent(final RentData rentData) {

    }

    @Override
    public void showRents(RentDataList rentDataList) {

    }

    @Override
    public void showParking(ParkingDataList parkingDataList) {

    }

    @Override
    public void showPromoDeposit(PromoDepositDefinitionDataList promoDepositDefinitionDataList) {

    }

    @Override
    public void showPaymentData(ClientPaymentDataList clientPaymentDataList) {

    }

    @Override
    public void showPaymentStatus(ClientPaymentStatusData clientPaymentStatusData) {

    }

    @Override
    public void showMoneyBox(MultiMoneyBox objZakEntry) {

    }

    @Override
    public void showReservations(ReservationList clientReservationDataList) {

    }

    /**
     * Sort mode 0 orders by distance and mode 4 by range without refuel, both ascending with ties
     * broken by name. Mode 1 orders by name, mode 2 puts inactive-for-service objects first, and
     * mode 3 orders by GPS time. Any other value compares everything as equal, and
     * Collections.sort is stable, so the list keeps its order.
     */
    protected void sortObjs(final List<ClientObjDataExtended> objDataList, final int
            sort) {
        Collections.sort(objDataList, new Comparator<ClientObjDataExtended>() {
            @Override
            public int compare(ClientObjDataExtended o1, ClientObjDataExtended o2) {
                if (sort == 0) {
                    //jak jestem daleko//

                    final Double dist1 = (o1.distance > 0 ? o1.distance : Double.MAX_VALUE);
                    final Double dist2 = (o2.distance > 0 ? o2.distance : Double.MAX_VALUE);

                    int result = dist1.compareTo(dist2);

                    if (result != 0)
                        return result;
                    else
                        return o1.getName(BaseTaxiActivity.this).compareTo(o2.getName(BaseTaxiActivity.this));
                } else if (sort == 1) {
                    return o1.getName(BaseTaxiActivity.this).compareTo(o2.getName(BaseTaxiActivity.this));
                } else if (sort == 2) {
                    // When exactly one object is inactive, that object compares as smaller, so
                    // inactive objects come before active ones.
                    if (o1.isInactiveForService() == o2.isInactiveForService())
                        return 0;
                    else if (o2.isInactiveForService())
                        return 1;
                    else
                        return -1;
                } else if (sort == 3) {
                    // With both GPS times present, the later time sorts first. An object with data
                    // but no time sorts before one that has a time, and two objects with data but
                    // no times compare equal.
                    if (o1.getBravaRaData() != null && (o1.getBravaRaData().LastValidGpsTime != null
                            || (o2.getBravaRaData() == null || o2.getBravaRaData().LastValidGpsTime == null))) {
                        if (o2.getBravaRaData() != null && (o2.getBravaRaData().LastValidGpsTime != null
                                || (o1.getBravaRaData() == null || o1.getBravaRaData().LastValidGpsTime == null))) {
                            if (o2.getBravaRaData() != null && o2.getBravaRaData().LastValidGpsTime != null
                                    && o1.getBravaRaData() != null && o1.getBravaRaData().LastValidGpsTime != null)
                                return o2.getBravaRaData().LastValidGpsTime.compareTo(o1.getBravaRaData().LastValidGpsTime);
                            else
                                return 0;
                        } else
                            return 1;
                    } else
                        return -1;
                } else if (sort == 4) {
                    // Like distance, a zero or negative range is treated as unknown and placed
                    // last.
                    final Double range1 = (o1.RangeWithoutRefuel(true) > 0 ? o1.RangeWithoutRefuel(true) : Double.MAX_VALUE);
                    final Double range2 = (o2.RangeWithoutRefuel(true) > 0 ? o2.RangeWithoutRefuel(true) : Double.MAX_VALUE);

                    final int result = range1.compareTo(range2);

                    if (result != 0)
                        return result;
                    else
                        return o1.getName(BaseTaxiActivity.this).compareTo(o2.getName(BaseTaxiActivity.this));
                }

                return 0;
            }
        });
    }


    @Override
    public void showObjInputStates(ObjInputStateDataList inputStateDataList) {

    }

    /**
     * A dialog with sound is shown only for the first message for an object, or when the message
     * id is higher than the last one shown. For example, ids 10, 10, 12 for the same object show
     * the first and third only. Because the map is static, this carries over to new activities.
     */
    @Override
    public void showObjState(ClientObjData objData, int messageResId) {
        boolean showMessage;

        if (!notifiedLevels.containsKey(objData.ObjId)) {
            notifiedLevels.put(objData.ObjId, messageResId);
            showMessage = true;
        } else if (notifiedLevels.get(objData.ObjId) < messageResId) {
            showMessage = true;
            notifiedLevels.put(objData.ObjId, messageResId);
        } else {
            showMessage = false;
        }

        if (showMessage) {
            // The sound plays only when the device has a default notification tone.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notification != null) {
                RingtoneManager.getRingtone(getApplicationContext(), notification).play();
            }

            DialogHelper.showMessage(this,
                    getString(StringIds.objStateMessage, "" + messageResId),
                    getString(StringIds.objStateTitle),
                    getString(StringIds.ok),
                    null);
        }
    }

    @Override
    public void onDeepLink(String action, Object data) {
        // The unlock branch takes the object part from the link and tries it as a numeric id,
        // falling back to a name lookup. A null action or a link that is not an unlock link shows
        // the unavailable message.
        if (data == DeepLinkAction.Unlock) {
            if (action != null && DeepLinkHandler.isUnlockLink(action)) {
                final String nameOrId = DeepLinkHandler.getObjPart(action);

                ClientObjDataExtended obj;

                try {
                    obj = SessionManager.getInstance().getObj(Integer.parseInt(nameOrId));
                } catch (NumberFormatException e) {
                    obj = SessionManager.getInstance().findObjByName(nameOrId, false);
                }

                if (obj != null)
                    onUnlockRequested(obj);
                else
                    showObjUnavailable(obj);

            } else {
                showObjUnavailable(null);
            }
        } else {
            String qrCodeData = action;

            // Without the unlock marker the action is treated as scanned or linked text. Ignored
            // links do nothing, and reserve, unlock and dynamic links each go to their own hook.
            if (qrCodeData != null && !DeepLinkHandler.isIgnoredLink(qrCodeData)) {
                if (DeepLinkHandler.isReserveLink(qrCodeData)) {
                    // Strips the reserve prefix and parses the rest as an id, so "reserve/42"
                    // reserves object 42. An unknown id is silently ignored, unlike the unlock
                    // case.
                    final String objIdPart = qrCodeData.replace("reserve/", "");
                    final int objId = Integer.parseInt(objIdPart);

                    ClientObjDataExtended obj = SessionManager.getInstance().getObj(objId);

                    if (obj != null)
                        onReserveRequested(obj);

                } else if (DeepLinkHandler.isUnlockLink(qrCodeData)) {
                    final String nameOrId = DeepLinkHandler.getObjPart(qrCodeData);

                    ClientObjDataExtended obj;

                    try {
                        obj = SessionManager.getInstance().getObj(Integer.parseInt(nameOrId));
                    } catch (NumberFormatException e) {
                        obj = SessionManager.getInstance().findObjByName(nameOrId, false);
                    }

                    if (obj != null)
                        onUnlockRequested(obj);
                    else
                        showObjUnavailable(obj);

                } else if (DeepLinkHandler.isDynamicLink(qrCodeData)) {
                    onDynamicLinkData(DeepLinkHandler.getDynamicLinkData(qrCodeData));
                }
            }
        }

        // Set after every dispatch, including links that were ignored or matched nothing, and then
        // the subclass hook runs.
        actionDispatched = true;

        onDeepLinkHandled();
    }

    protected void onUnlockRequested(ClientObjDataExtended obj) {

    }

    protected void onReserveRequested(ClientObjDataExtended obj) {

    }

    protected void onDynamicLinkData(DynamicLinkRegisterData dynamicLinkData) {
    }

    /**
     * The object argument is not used, so the same generic message appears for null and non-null
     * objects.
     */
    protected void showObjUnavailable(ClientObjDataExtended obj) {
        DialogHelper.showMessageRes(this, StringIds.objUnavailable, StringIds.information, StringIds.ok, null);
    }

    @Override
    public void showServiceOrders(ClientServiceOrderList clientServiceOrderList) {

    }

    public void onNotificationAction(String actionType, ClientObjDataExtended obj, RentData rentData, int deliveryFromType) {
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objList) {
        super.showShipmentStatusToasts(objList);

        // Records usage only with a known location and at least one available object. The distance
        // sent is that of the nearest one, since mode 0 sorts by ascending distance with unknowns
        // last.
        if (getLastLocation() != null) {
            ArrayList<ClientObjDataExtended> filteredList = filterAvailableObjs(objList, 0);

            if (filteredList.size() > 0)
                BaseApplication.getInstance2().recordUsage(
                        getLastLocation().getLatitude(),
                        getLastLocation().getLongitude(),
                        filteredList.get(0).distance,
                        new DateTime(DateTimeZone.UTC));
        }
    }

    public int getThemeTextColor() {
        // Returns black for any theme color other than pure white, and white when the theme color
        // is white.
        return getResources().getColor(ColorIds.themeColor) != Color.WHITE ? Color.BLACK : Color.WHITE;
    }

    public Activity getContext() {
        return this;
    }

    @Override
    public BaseComboActivity.CarControlConnection getRentStatusView() {
        return null;
    }

    /**
     * Fired by the engine's data-ready broadcast. A missing cache flag defaults to true, so the
     * data is then treated as coming from cache.
     */
    private BroadcastReceiver taxiDataReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), intent.getBooleanExtra("ALT_TAXI_DATA_READY_FROM_CACHE_KEY", true));
        }
    };
}
