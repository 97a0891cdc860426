/*
 * Restores or starts a login session, waits until the view model holds objects, groups, companies
 * and user data, and can tie the screen to the Bluetooth car control service. setupContent creates
 * the view model and observers that each call loadComboData. onContentReady then builds a
 * top-positioned snackbar and calls restoreSession, which logs in with saved or stored credentials
 * or opens the login screen. Once all four values exist and the session is logged in, dataReady
 * turns true and subclasses get onSharingReady(true); onLogout clears it. When a subclass enables
 * car control, onResume binds a CarControlConnection and onPause releases it, and the connection
 * forwards service callbacks to overridable hooks.
 */
package pl.cysavo.pda.android.shared.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.async2.DelayedRunner;
import app.base3.ProgressActivity;
import app.beacon.scan.BeaconScanner;
import app.beacons.MapViewModel;
import app.beacons.SessionManager;
import app.bitmap.ThemeResources;
import dialogs.DialogHelper;
import app.login.BaseLoginActivity;
import app.res.LayoutIds;
import app.res.StringIds;
import app.settings.AppSettings;
import androidx.activity.result.contract.ActivityResultContracts;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.tools.network.LoginModel;
import pl.cysavo.tools.services.ServiceStarter;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

public abstract class BaseComboActivity extends ProgressActivity implements SessionManager.LogoutListener {
    /**
     * Count of consecutive close readings for one id at which onAlertThresholdReached fires. The
     * check uses ==, so it fires once per run of readings, on the fifth, and not again until the
     * counter is removed.
     */
    private static int ALERT_COUNT_LIMIT = 5;
    /**
     * Press count at which onPressLimitReached fires. It is compared with ==, so it fires on the
     * third press and not again until the input is released.
     */
    private static int TAP_COUNT_LIMIT = 3;
    /**
     * Upper bound, exclusive, on an object's distance for it to count as close in checkDistances.
     */
    private static int DISTANCE_LIMIT = 10;

    /**
     * Created in onContentReady. Every method that shows, dismisses or retitles it assumes that
     * has already run.
     */
    private Snackbar snackbar;
    protected MapViewModel viewModel;
    private Handler handler = null;
    /**
     * Presses counted per input id since that input was last released. The counter is removed on
     * release and emptied by clearCounters.
     */
    private HashMap<Integer, Integer> pressCounts = new HashMap<Integer, Integer>();
    /**
     * Consecutive close readings counted per id. The entry is removed when the object is no longer
     * close.
     */
    private HashMap<Integer, Integer> distanceCounts = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> thresholdCounts = new HashMap<Integer, Integer>();
    /**
     * Set once in loadComboData and cleared in onLogout. It gates onSharingReady, getSharingTypes,
     * getGroupNames and runWhenReady.
     */
    private boolean dataReady = false;
    /**
     * Set by markBusy. While it is true, runWhenReady drops new actions and stops its pending
     * retries.
     */
    private boolean busy = false;
    /**
     * Registered in setupContent only when supportsSharing() is true. requestSharing checks the
     * same flag before using it.
     */
    private ActivityResultLauncher<String> permissionLauncher = null;

    /**
     * Action that runWhenReady runs once combo data is ready.
     */
    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Listener that registers statically with BTCarControlService and holds the service once
     * onServiceAvailable delivers it. Until then, car data and the enabled flag are buffered and
     * replayed when the service arrives, and reads return false, null or -1.
     */
    public class CarControlConnection implements BTCarControlService.ServiceListener {
        public BTCarControlService service = null;
        private ArrayList<BTCarControlServiceData> pendingData = null;
        private ArrayList<String> pendingNames = null;
        /**
         * Holds the clear argument of the last buffered queueCarData call.
         */
        private boolean pendingFlag = false;
        /**
         * Defaults to true, so a service that arrives before any setCarEnabled call is enabled.
         */
        public boolean pendingEnabled = true;

        /**
         * The listener is set on the service class statically, so it replaces whatever listener
         * was set before.
         */
        public void register() {
            BTCarControlService.setListener(this);
        }

        public boolean isRunning() {
            return service != null && service.isRunning();
        }

        public boolean isPermissionGranted() {
            return BeaconScanner.isBluetoothConnected(BaseComboActivity.this);
        }

        public boolean isConnected() {
            return service != null && service.isConnected();
        }

        /**
         * Without a service, only the last value is kept, and onServiceAvailable applies it.
         */
        public void setCarEnabled(boolean enabled) {
            if (service != null) {
                service.setEnabled(enabled);
            } else {
                pendingEnabled = enabled;
            }
        }

        public void refreshCarState() {
            if (service != null) {
                service.refresh();
            }
        }

        public boolean isSensorActive(int id) {
            return service != null && service.isSensorActive(id);
        }

        /**
         * Returns null when no service is attached yet.
         */
        public BTInputStateData getInputState(int id) {
            if (service != null) {
                return service.getInputState(id);
            }
            return null;
        }

        public boolean isInputActive(int id) {
            return service != null && service.isInputActive(id);
        }

        /**
         * Returns false when BeaconScanner gives no adapter.
         */
        public Boolean isBluetoothEnabled() {
            BluetoothAdapter adapter = BeaconScanner.getBluetoothAdapter(BaseComboActivity.this);
            return adapter != null && adapter.isEnabled();
        }

        /**
         * Without a service, each call overwrites the previous buffer, so only the last batch,
         * with its clear flag, is replayed in onServiceAvailable.
         */
        public void queueCarData(
                ArrayList<BTCarControlServiceData> items,
                ArrayList<String> lines,
                boolean clear) {
            if (service != null) {
                service.setCarData(items, lines, clear);
            } else {
                pendingFlag = clear;
                pendingData = items;
                pendingNames = lines;
                logger.info("service is null");
            }
        }

        /**
         * Clears the static listener so the service stops calling this instance. Because
         * pendingData is nulled, any buffered names and flag are no longer replayed.
         */
        public void releaseService() {
            logger.info("DestroyIfNoClient");
            BTCarControlService.setListener(null);
            if (service != null) {
                service = null;
            }
            pendingData = null;
        }

        /**
         * Returns -1 when no service is attached.
         */
        public double getDistance() {
            if (service != null) {
                return service.getDistance();
            }
            return -1;
        }

        /**
         * Order matters here. Buffered data is applied first, then the service state is refreshed
         * and the remembered enabled flag is applied. After that the buffer is dropped and the
         * press and distance counters restart for the new service.
         */
        @Override
        public void onServiceAvailable(BTCarControlService s) {
            service = s;
            if (pendingData != null) {
                service.setCarData(pendingData, pendingNames, pendingFlag);
            }
            service.refresh();
            service.setEnabled(pendingEnabled);
            pendingData = null;
            clearCounters();
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            // This path always reports permissionGranted as true, whatever the current permission
            // state.
            onCarStatusChanged(connected, true);
        }

        @Override
        public void onModeChanged(boolean conditionSatisfied) {
            onCarModeChanged(conditionSatisfied);
        }

        @Override
        public void onDataChanged(BTCarControlServiceData current, ArrayList<BTCarControlServiceData> data, boolean available) {
            onCarControlDataChanged(current, data, available);
        }

        @Override
        public void onInputState(BTInputStateData state) {
            onInputStateChanged(state);
        }

        @Override
        public void onStopped() {
            onCarServiceStopped();
        }

        @Override
        public void onError(int errorCode, String errorText) {
            // Only the numeric code reaches subclasses; the error text is not forwarded.
            onCarErrorReceived(errorCode);
        }

        @Override
        public void onIdle() {}
        @Override
        public void onDeviceName(String name) {}

        @Override
        public void onEvent(int eventCode) {
            onCarEventReceived(eventCode);
        }

        @Override
        public void onReadyChanged(boolean limitReached) {
            // A true value dismisses the snackbar; false may show the retry snackbar for the
            // current object.
            setSnackbarVisible(limitReached, getCurrentObject());
        }

        @Override
        public void onStatusMessage(String status) {}
        @Override
        public void onInfoMessage(String status) {}
        @Override
        public void onWarningMessage(String status) {}

        @Override
        public void onObjectsInRange(ArrayList<String> objs, ArrayList<Integer> objDistances) {
            // Object names and distances go to checkDistances on each report.
            checkDistances(objs, objDistances);
        }

        @Override
        public void onInputPressed(int inputId, boolean released) {
            updatePressCount(inputId, released);
        }
    }

    /**
     * Created by bindCarControl and set back to null by releaseCarControl.
     */
    protected CarControlConnection carControl = null;

    /**
     * Returns null by default. The value is passed to the snackbar and feedback methods, which do
     * not read it here.
     */
    protected ClientObjDataExtended getCurrentObject() {
        return null;
    }

    protected void onCarEventReceived(int eventCode) {}

    /**
     * Called when a new service attaches, so a new service never inherits counts from an earlier
     * one.
     */
    protected void clearCounters() {
        pressCounts.clear();
        distanceCounts.clear();
    }

    /**
     * Builds a new connection when there is none, when it has no service yet, or when its service
     * reports stopped. Otherwise the existing binding is kept.
     */
    private void bindCarControl() {
        if (carControl == null || carControl.service == null || carControl.service.isStopped()) {
            carControl = new CarControlConnection();
            carControl.register();
            carControl.refreshCarState();
            // The service reference is set only in onServiceAvailable, so a start request is sent
            // whenever the new connection still lacks one.
            if (carControl.service == null) {
                // Trigger service start
                ServiceStarter.start(this, BTCarControlService.class, null, null);
            }
        }
    }

    /**
     * Drops the static listener and the connection, so the next bindCarControl builds a fresh one.
     */
    private void releaseCarControl() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (carControl != null) {
            carControl.releaseService();
            carControl = null;
        }
    }

    protected void onCarModeChanged(boolean enabled) {}
    protected void onCarServiceStopped() {}
    protected void onCarStatusChanged(boolean connected, boolean permissionGranted) {}
    protected void onCarControlDataChanged(BTCarControlServiceData current, ArrayList<BTCarControlServiceData> data, boolean available) {}
    protected void onInputStateChanged(BTInputStateData data) {}
    protected void onCarErrorReceived(int errorCode) {}

    /**
     * Runs on every observer change and after login, and does nothing until all four LiveData
     * values are non-null and the session is logged in. Objects go to SessionManager on each
     * qualifying call, but onSharingReady fires only on the first. For example, if objects, groups
     * and companies arrive first, nothing happens. When user data arrives, updateObjs runs and
     * onSharingReady(true) fires.
     */
    protected void loadComboData() {
        if (viewModel.objects.getValue() != null && viewModel.getGroupsLiveData().getValue() != null
                && viewModel.getCompaniesLiveData().getValue() != null && viewModel.getUserDataLiveData().getValue() != null) {
            if (SessionManager.getInstance().isLoggedIn()) {
                SessionManager.getInstance().updateObjs(getObjects());
                if (!dataReady) {
                    dataReady = true;
                    onSharingReady(true);
                }
            }
        }
    }

    protected boolean isBusy() {
        return busy;
    }

    protected void markBusy() {
        busy = true;
    }

    /**
     * Shows only the string resource; the exception is not displayed.
     */
    protected void showErrorToast(int messageID, Exception ex) {
        Toast.makeText(BaseComboActivity.this, getString(messageID), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the theme dimension in pixels plus 20, which positionSnackbar uses as the top
     * margin.
     */
    protected int getSnackbarTopMargin() {
        return ThemeResources.getThemeDimensionPixelSize(this, LayoutIds.layoutFirst)+20;
    }

    protected ClientUserData getCurrentUser() {
        return viewModel.getUserDataLiveData().getValue();
    }

    /**
     * buildSnackbar sets the text before showing it. The action label then depends on scan
     * permission: the Bluetooth label when it is held, otherwise the permission label. A tap asks
     * BeaconScanner.checkAdapter to act with both flags set to true.
     */
    private void showRetrySnackbar(ClientObjDataExtended currentObj) {
        buildSnackbar(currentObj).show();

        int resID = StringIds.snackbarPermissionAction;
        if (BeaconScanner.hasScanPermissions(this)) {
            resID = StringIds.snackbarBluetoothAction;
        }
        snackbar.setAction(resID, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeaconScanner.checkAdapter(BaseComboActivity.this, true, true);
            }
        });
    }

    /**
     * Each credential comes from the saved bundle first and falls back to AppSettings when the
     * bundle is null or lacks the key. This lets a recreated activity reuse the values written by
     * onSaveInstanceState.
     */
    private void loginWithSavedState(Bundle savedInstanceState) {
        // Check saved state and login automatically (savedInstance).
        // If it is a fresh run - check permanent storage as fallback
        String companyName = (savedInstanceState != null) ? savedInstanceState.getString("STATE_COMPANY_NAME") : null;
        if (companyName == null) {
            companyName = AppSettings.Companion.getInstance().getCompanyName();
        }

        String userName = (savedInstanceState != null) ? savedInstanceState.getString("STATE_USER_NAME") : null;
        if (userName == null) {
            userName = AppSettings.Companion.getInstance().getUserName();
        }
        String userPassword = (savedInstanceState != null) ? savedInstanceState.getString("STATE_PASSWORD") : null;
        if (userPassword == null) {
            userPassword = AppSettings.Companion.getInstance().getEncryptedPassword();
        }

        String foreignCompanyName = (savedInstanceState != null) ? savedInstanceState.getString("STATE_FOREIGN_COMPANY_NAME") : null;
        if (foreignCompanyName == null) {
            foreignCompanyName = AppSettings.Companion.getInstance().getForeignCompanyName();
        }
        String foreignUserName = (savedInstanceState != null) ? savedInstanceState.getString("STATE_FOREIGN_USER_NAME") : null;
        if (foreignUserName == null) {
            foreignUserName = AppSettings.Companion.getInstance().getForeignUserName();
        }
        // Auto-login needs a non-empty user name and password. Otherwise the login activity is
        // started for a result.
        if (userName != null && !userName.equals("") && userPassword != null && !userPassword.equals("")) {
            showProgress("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
            // Log in automatically with the restored credentials
            SessionManager.getInstance().login(
                new LoginModel(
                    companyName,
                    userName,
                    userPassword,
                    foreignCompanyName,
                    foreignUserName
                ),
                ObjSharingType.getAllMask(),
                Locale.getDefault().getLanguage(),
                (SessionManager.LoginParams)getApplication(),
                new SessionManager.LoginCallback() {
                    @Override
                    public void onLoggedIn(ComboStartupParams startupParams, boolean isForeign) {
                        // Skips the UI work when the activity is closing, because the callback may
                        // arrive after the activity has finished.
                        if (isFinishing()) {
                            return;
                        }
                        hideProgress("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
                        loadComboData();
                    }

                    @Override
                    public boolean checkUser(ClientUserData user) {
                        // Every user returned by login is accepted.
                        return true;
                    }

                    @Override
                    public void onLoginFailed(
                        LoginResult result,
                        int titleID,
                        Exception ex) {

                        if (isFinishing()) {
                            return;
                        }
                        hideProgress("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
                        DialogHelper.showDialog(BaseComboActivity.this, titleID, StringIds.loginFailedMessage, StringIds.dialogOkButton, null);
                    }
                }
            );
        } else {
            // The application object must implement SessionManager.LoginParams; the cast fails
            // otherwise.
            BaseLoginActivity.startLoginForResult(this, ((SessionManager.LoginParams) getApplication()).getServiceClass());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with RESULT_OK reloads combo data. Bluetooth enable
        // results are passed to BeaconScanner with the raw result code.
        if (requestCode == 16000 && resultCode == Activity.RESULT_OK) {
            loadComboData();
        } else if (requestCode == BeaconScanner.REQUEST_ENABLE_BT) {
            BeaconScanner.onBluetoothEnabled(this, resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // REQUEST_ENABLE_BT is handled only with exactly two results, and both must be granted. Other
        // lengths and codes go to the superclass.
        if (requestCode == BeaconScanner.REQUEST_ENABLE_BT && grantResults.length == 2) {
            BeaconScanner.ensureBluetoothReady(this, grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called with true when combo data first becomes ready after a login. It fires again only
     * after onLogout has cleared dataReady.
     */
    protected abstract void onSharingReady(boolean ready);

    /**
     * Does nothing while the activity is finishing. A true value dismisses a shown snackbar. False
     * shows the retry snackbar only if shouldShowFeedback() allows it.
     */
    protected void setSnackbarVisible(boolean visible, ClientObjDataExtended obj) {
        if (isFinishing()) {
            return;
        }
        if (visible) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
        } else {
            if (shouldShowFeedback()) {
                showRetrySnackbar(obj);
            }
        }
    }

    /**
     * Changes the text of the single shared snackbar and returns it. The text depends on whether
     * scan permissions are held. The object is not read here, but overrides may use it.
     */
    protected Snackbar buildSnackbar(ClientObjDataExtended currentObj) {
        return snackbar.setText(getString(BeaconScanner.hasScanPermissions(this) ? StringIds.snackbarBluetoothText : StringIds.snackbarPermissionText));
    }

    /**
     * Updates the text without showing the snackbar.
     */
    protected void refreshSnackbarText(ClientObjDataExtended currentObj) {
        buildSnackbar(currentObj);
    }

    /**
     * Observers are bound to this activity's lifecycle. Company and group lists go to
     * SessionManager only while logged in, but loadComboData runs on every change.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        viewModel = new MapViewModel();
        viewModel.objects.observe(this, new Observer<ClientObjDataExtendedList>() {
            @Override
            public void onChanged(ClientObjDataExtendedList newData) {
                loadComboData();
            }
        });
        viewModel.getCompaniesLiveData().observe(this, new Observer<ClientSimpleCompanyDataList>() {
            @Override
            public void onChanged(ClientSimpleCompanyDataList clientSimpleCompanyDataList) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().updateCompanies(clientSimpleCompanyDataList);
                }
                loadComboData();
            }
        });
        viewModel.getGroupsLiveData().observe(this, new Observer<ClientSimpleGroupDataList>() {
            @Override
            public void onChanged(ClientSimpleGroupDataList clientSimpleGroupDataList) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    SessionManager.getInstance().updateGroups(clientSimpleGroupDataList);
                }
                loadComboData();
            }
        });
        viewModel.getUserDataLiveData().observe(this, new Observer<ClientUserData>() {
            @Override
            public void onChanged(ClientUserData user) {
                loadComboData();
            }
        });

        // The launcher is registered during content setup, because registerForActivityResult must
        // be called before the activity is started.
        if (supportsSharing()) {
            BaseComboActivity self = this;
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> self.onPermissionResult(isGranted)
            );
        }
    }

    protected void onSharingPermitted() {}

    /**
     * A grant continues the sharing flow; a denial shows an explanatory dialog and nothing else.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            onSharingPermitted();
        } else {
            DialogHelper.showDialog(BaseComboActivity.this,
                    StringIds.permissionDeniedTitle, StringIds.permissionDeniedMessage, StringIds.dialogOkButton, null);
        }
    }

    protected boolean isDataReady() {
        return dataReady;
    }

    /**
     * Counts consecutive reports in which an object is closer than DISTANCE_LIMIT; the names list
     * is not read. For example, five close reports in a row give counts 1 to 5, and the alert
     * fires on the fifth. A sixth gives 6 with no second alert, and one far report removes the
     * counter so the run starts over.
     */
    protected void checkDistances(
        ArrayList<String> objNames,
        ArrayList<Integer> objDists) {
        for (int obj: objDists) {
            if (SessionManager.getInstance().getObj(obj).distance < DISTANCE_LIMIT) {
                // Object is close
                if (!distanceCounts.containsKey(obj)) {
                    distanceCounts.put(obj, 1);
                } else {
                    distanceCounts.put(obj, distanceCounts.get(obj)+1);
                }
                if (distanceCounts.get(obj) == ALERT_COUNT_LIMIT) {
                    onAlertThresholdReached(obj);
                }
            } else {
                // Object left area
                distanceCounts.remove(obj);
            }
        }
    }

    protected void onAlertThresholdReached(int objId) {}
    protected boolean shouldShowFeedback() { return false; }
    protected boolean isCarControlEnabled() { return false; }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // The snackbar is anchored to the progress layout when there is one, otherwise to the
        // content view. It is built before restoreSession so later login and feedback callbacks
        // can use it.
        snackbar = Snackbar.make(getProgressLayout() != null ? getProgressLayout() : getWindow().getDecorView().findViewById(android.R.id.content),
                getString(StringIds.snackbarBluetoothText), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ThemeResources.getThemeData(this, LayoutIds.layoutSecond));
        positionSnackbar();

        restoreSession(savedInstanceState);
    }

    /**
     * Casts the snackbar view's layout params to FrameLayout.LayoutParams and pins the view to the
     * top, below the margin from getSnackbarTopMargin.
     */
    protected void positionSnackbar() {
        View v = snackbar.getView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
        lp.topMargin = getSnackbarTopMargin();
        lp.gravity = Gravity.TOP;
        v.setLayoutParams(lp);
    }

    /**
     * A press increments the counter and a release removes it. For example, three presses without
     * a release give counts 1, 2 and 3, and onPressLimitReached fires on the third. A fourth press
     * gives 4 and does not fire again.
     */
    protected void updatePressCount(int id, boolean released) {
        if (!released) {
            if (!pressCounts.containsKey(id)) {
                pressCounts.put(id, 1);
            } else {
                pressCounts.put(id, pressCounts.get(id)+1);
            }
            if (pressCounts.get(id) == TAP_COUNT_LIMIT) {
                onPressLimitReached(id);
            }
        } else {
            pressCounts.remove(id);
        }
    }

    /**
     * Throws until dataReady is set. It returns each distinct sharing type in first-seen order,
     * skipping objects where isAnyItem() is true and the None type.
     */
    protected ArrayList<ObjSharingType> getSharingTypes() {
        if (!isDataReady()) {
            throw new RuntimeException("Combo data is not ready yet. ObjData must be loaded before!");
        }
        ArrayList<ObjSharingType> sharings = new ArrayList<ObjSharingType>();
        for (ClientObjDataExtended obj: getObjects()) {
            if (!obj.isAnyItem()) {
                if (!sharings.contains(ObjSharingType.fromInteger(obj.ObjSharingTypeValue)) &&
                    obj.ObjSharingTypeValue != ObjSharingType.None.getValue()) {
                    sharings.add(ObjSharingType.fromInteger(obj.ObjSharingTypeValue));
                }
            }
        }
        return sharings;
    }

    protected void onPressLimitReached(int buttonID) {

    }

    /**
     * Polls every 500 ms until data is ready. Each retry checks again for a finishing or busy
     * activity, so polling ends if either happens.
     */
    protected void runWhenReady(ReadyCallback action) {
        // If an action is running, do not schedule more
        if (isFinishing() || isBusy()) {
            return;
        }
        if (!isDataReady()) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    runWhenReady(action);
                }
            }, 500L);
        } else {
            action.onReady();
        }
    }

    /**
     * Marks combo data as not ready after logout.
     */
    @Override
    public void onLogout() {
        dataReady = false;
    }

    protected ClientObjDataExtendedList getObjects() {
        return viewModel.objects.getValue();
    }

    /**
     * getObjects() returns null before objects load, so this throws a NullPointerException in that
     * case.
     */
    protected ClientObjDataExtended getObject(int objID) {
        return getObjects().getObj(objID);
    }

    protected ClientSimpleGroupDataList getGroups() {
        return viewModel.getGroupsLiveData().getValue();
    }

    protected ClientSimpleEventDataList getEvents() {
        return viewModel.getEventsLiveData().getValue();
    }

    protected ClientSimpleCompanyDataList getCompanies() {
        return viewModel.getCompaniesLiveData().getValue();
    }

    /**
     * Like getObject, this throws a NullPointerException while the companies value is still null.
     */
    protected ClientSimpleCompanyData getCompany(int companyID) {
        return getCompanies().getCompanyData(companyID);
    }

    /**
     * The "all groups" label always comes first. Distinct group names follow in object order, but
     * only once data is ready.
     */
    protected ArrayList<String> getGroupNames() {
        ArrayList<String> groups = new ArrayList<String>();
        groups.add(getString(StringIds.allGroups));
        if (isDataReady()) {
            for (ClientObjData obj : getObjects()) {
                if (!groups.contains(obj.GroupName)) {
                    groups.add(obj.GroupName);
                }
            }
        }
        return groups;
    }

    /**
     * The "all groups" label returns the full object list and ignores sourceList. Any other name
     * filters sourceList by exact, case-sensitive group name.
     */
    protected ArrayList<ClientObjDataExtended> filterByGroup(ArrayList<ClientObjDataExtended> sourceList, String name) {
        if (name.equals(getString(StringIds.allGroups))) {
            // Show all
            return getObjects();
        }
        // Show filtered by group
        ArrayList<ClientObjDataExtended> filtered = new ArrayList<ClientObjDataExtended>();
        for (ClientObjDataExtended obj: sourceList) {
            if (obj.GroupName.equals(name)) {
                filtered.add(obj);
            }
        }
        return filtered;
    }

    @Override
    protected void onResume() {
        // Feedback runs on every resume, so the Bluetooth check and the service binding are
        // repeated after each pause.
        super.onResume();
        ClientObjDataExtended obj = getCurrentObject();
        showObjectFeedback(obj);
    }

    /**
     * The flags are captured now and the adapter is checked 500 ms later. If checkAdapter returns
     * null and feedback is allowed, the retry snackbar is shown; otherwise a visible snackbar is
     * dismissed. The service is bound right away, without waiting for the delayed check.
     */
    protected void showObjectFeedback(ClientObjDataExtended item) {
        if (isCarControlEnabled()) {
            final ClientObjDataExtended obj = item;
            final  boolean following = isFollowingEnabled();
            final boolean feedback = shouldShowFeedback();
            // Check the Bluetooth adapter after a short delay and show the retry snackbar if needed
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    if (!isFinishing()) {
                        if (BeaconScanner.checkAdapter(
                            BaseComboActivity.this,
                            following,
                            false) == null && feedback) {
                            showRetrySnackbar(obj);
                        } else {
                            if (snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                    }
                }
            }, 500L);

            bindCarControl();
        }
    }

    @Override
    protected void onPause() {
        // The connection is released before super.onPause, so no service callbacks reach a paused
        // screen.
        if (isCarControlEnabled()) {
            releaseCarControl();
        }
        super.onPause();
    }

    protected boolean supportsSharing() {
        return false;
    }

    protected boolean isFollowingEnabled() {
        return false;
    }

    /**
     * Does nothing while already logged in, so a recreated activity does not log in twice.
     */
    protected void restoreSession(Bundle savedInstanceState) {
        if (!SessionManager.getInstance().isLoggedIn()) {
            loginWithSavedState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the five login fields under the same keys that loginWithSavedState reads, but
        // only while logged in.
        if (SessionManager.getInstance().isLoggedIn()) {
            savedInstanceState.putString("STATE_COMPANY_NAME", SessionManager.getInstance().getLoginModel().Company);
            savedInstanceState.putString("STATE_USER_NAME", SessionManager.getInstance().getLoginModel().User);
            savedInstanceState.putString("STATE_PASSWORD", SessionManager.getInstance().getLoginModel().Password);
            savedInstanceState.putString("STATE_FOREIGN_COMPANY_NAME", SessionManager.getInstance().getLoginModel().LoginAsCompany);
            savedInstanceState.putString("STATE_FOREIGN_USER_NAME", SessionManager.getInstance().getLoginModel().LoginAsUser);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Throws unless supportsSharing() is true, since the permission launcher only exists then.
     * Below Android 10, storage write permission is checked first, and a denied check goes through
     * the launcher to onPermissionResult. An exception from launch is only logged.
     */
    protected void requestSharing() {
        if (!supportsSharing()) {
            throw new RuntimeException("Activity does not support sharing but tries to call it - please override supportsSharing() method");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onSharingPermitted();
            } else {
                try {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } catch (Exception ex) {
                    Log.e("BitmapHelper", ex.toString());
                }
            }
        } else {
            // Android 10 does not need to ask
            onSharingPermitted();
        }
    }
}
