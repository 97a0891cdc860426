/*
 * Serves as the app-wide Application base that flavour subclasses extend. Most members are feature
 * switches that return fixed defaults for subclasses to override. The rest answer permission
 * questions by looking up the logged-in user's company, or an object's owning company, in
 * SessionManager's company data. onCreate registers the instance with ForegroundDetector and loads
 * AppSettings and BookingState before other code reads them. Logout runs through
 * unregisterPushAndLogout into logoutAndRestart, which clears credentials, session, engine state
 * and the parking icon cache. The class also builds the caches that fetch list and map icons
 * through SelneRiaEngine, schedules log uploads with WorkManager, and sends one usage sample per
 * foreground period, which onBackground resets.
 */
package app.base2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import app.res.DrawableIds;
import app.res.StringIds;

import callbacks.ResultCallback;
import callbacks.ResultCallback2;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import json.JsonHelper;

import app.beacons.SessionManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.beacon.scan.PasswordStrength;

import org.joda.time.DateTime;

import app.login.BaseContactActivity;
import app.login.BaseLoginActivity;
import app.login.OnboardingActivity;

import app.api.SelneRiaEngine;

import app.base3.ProgressActivity;

import app.bitmap2.BitmapUtils;

import app.booking.BookingState;

import app.cache.PersistentCache;

import app.errors.ClientObjTextHelper;
import app.errors.VisibleRegion2;

import app.lifecycle.ForegroundDetector;

import app.settings.AppSettings;

import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaContactActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaTutorialActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InformationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.activities.NavigationDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUsageData;
import pl.cysavo.pda.android.alttaxishared.data.DynamicParkingIconResult;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingIconParams;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentBaseView;
import pl.cysavo.pda.android.alttaxishared.views.ReservationObjView;
import pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.icons.ObjIconImageHelper;
import pl.cysavo.tools.icons.ObjMapImageHelper;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.icons.ObjMediaDataList;
import pl.cysavo.tools.network.JWTCommunication;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjAttributeMask;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

import rental.RentOperationManager;

import androidx.work.Data;

/**
 * Listens for foreground and background changes through ForegroundDetector; the registration is
 * made in onCreate and drives the usage-sample reset in onBackground.
 */
public abstract class BaseApplication extends base.BaseApplication implements ForegroundDetector.ForegroundListener {

    /**
     * Registration handle returned when this application adds itself as a foreground listener in
     * onCreate.
     */
    private ForegroundDetector.Registration component;

    /**
     * Regular expression used by isEmailValid; it is compiled case-insensitively on every call, so
     * subclasses return the raw pattern text.
     */
    protected abstract String getEmailPattern();

    /**
     * Created lazily by getParkingIconCache and cleared, not discarded, during logout; null until
     * first requested.
     */
    private PersistentCache<Long, String> parkingIconCache = null;
    /**
     * Created on the first getNotifier call made while isPushEnabled is true, then reused.
     */
    private RentOperationManager notifier = null;
    /**
     * Sample sent by recordUsage in the current foreground period; null means none has been sent
     * yet, and onBackground sets it back to null.
     */
    private SelneRiaUsageData usageData = null;

    /**
     * Casts the base class's static instance; this only works when the running application object
     * is a subclass of this type, otherwise a ClassCastException is thrown.
     */
    public static BaseApplication getInstance2() {
        return (BaseApplication) instance;
    }

    @Override
    public void onCreate() {
        // The base onCreate runs before anything here, so base setup is done before the detector
        // is initialised and settings are loaded.
        super.onCreate();

        // init has to run before getInstance on the next line; once registered, this application
        // receives onForeground and onBackground callbacks.
        ForegroundDetector.init(this);
        component = ForegroundDetector.getInstance().addListener(this);

        // Settings and booking state are loaded from storage here, so later reads see persisted
        // values. Examples are the credentials cleared on logout and the device GUID used by
        // recordUsage.
        AppSettings.Companion.getInstance().load(this);
        BookingState.getInstance().load(this);
    }

    /**
     * Entering the foreground needs no work; usage recording is re-armed only in onBackground.
     */
    @Override
    public void onForeground() {

    }

    /**
     * Default feature switch. The fixed values below are defaults that each flavour overrides as
     * needed.
     */
    public boolean isLoginRequired() {
        return true;
    }

    /**
     * Abstract, so every flavour has to decide; getNotifier returns null whenever this is false.
     */
    public abstract boolean isPushEnabled();

    public boolean usesPushNotifications() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    /**
     * Returns -1 unless a subclass supplies a zoom level.
     */
    public float getMapZoomLevel() {
        return -1;
    }

    public boolean showsSplash() {
        return false;
    }

    public boolean showsOnboarding() {
        return true;
    }

    public boolean requiresSignature() {
        return false;
    }

    /**
     * When false, unregisterPushAndLogout skips the push token unregistration and logs out
     * directly.
     */
    public boolean hasPushToken() {
        return true;
    }

    public boolean allowsLanguageSwitch(boolean settings) {
        return true;
    }

    /**
     * Returns null by default, so no custom menu view exists unless a subclass builds one.
     */
    public RentBaseView createMenuView(Context context) {
        return null;
    }

    public boolean showsCarSharingMap() {
        return true;
    }

    public boolean showsMapDetails() {
        return true;
    }

    public boolean allowsPriceList() {
        return true;
    }

    public boolean allowsPhoneLogin() {
        return false;
    }

    public boolean allowsReservation() {
        return true;
    }

    /**
     * Declared final, so subclasses change the target screen only through getContactActivityClass.
     * This application's own getAppName is passed along with the two names supplied by the caller.
     */
    public final void sendFeedback(Activity activity, String readableAppName, String appName) {
        BaseContactActivity.launch(activity, getContactActivityClass(), getAppName(), readableAppName, appName);
    }

    /**
     * Contact screen used by sendFeedback; override to point at a different BaseContactActivity
     * subtype.
     */
    protected Class<? extends BaseContactActivity> getContactActivityClass() {
        return SelneRiaContactActivity.class;
    }

    public boolean allowsFavourites() {
        return true;
    }

    public boolean showsAdBanner() {
        return false;
    }

    public boolean requiresAgeCheck() {
        return false;
    }

    public boolean usesTestServer() {
        return false;
    }

    public boolean requiresPinCode() {
        return false;
    }

    public String getHelpTitle() {
        return getString(StringIds.hc);
    }

    public String getHelpUrl() {
        return null;
    }

    public boolean requiresLicense() {
        return false;
    }

    public int getDefaultTabIndex() {
        return -1;
    }

    public boolean supportsQuickRent() {
        return true;
    }

    public boolean isDemoMode() {
        return false;
    }

    public boolean showsMapLegend() {
        return true;
    }

    public boolean showsAdvertising() {
        return false;
    }

    public ArrayList<Agreement.AgreementType> getAvailableAgreementTypes() {
        return Agreement.AgreementType.getAllTypes();
    }

    public boolean allowsSocialLogin() {
        return true;
    }

    /**
     * Builds a bit mask by OR-ing the values of four registration steps; a subclass that drops a
     * step ORs only the remaining ones. EmailOnly is not among the OR-ed steps, so
     * getEmailOnlyMessage fed this default mask returns null.
     */
    public int getRegistrationFlags() {
        return RegistrationActivity.RegistrationStep.Basic.getValue()
                | RegistrationActivity.RegistrationStep.Documents.getValue()
                | RegistrationActivity.RegistrationStep.Address.getValue()
                | RegistrationActivity.RegistrationStep.TermsOfUse.getValue();
    }

    /**
     * Returns a message only when the given mask contains the EmailOnly step, otherwise null.
     */
    public String getEmailOnlyMessage(int registrationFlags) {
        return RegistrationActivity.RegistrationStep.hasStep(
                registrationFlags, RegistrationActivity.RegistrationStep.EmailOnly) ? getString(StringIds.f3) : null;
    }

    /**
     * True only when engine extended data, user data and the company list all exist and the user's
     * own company is listed and supports company rent. The && chain evaluates left to right, so
     * each repeated getCompanyData lookup runs only after the earlier null checks have passed.
     */
    public boolean canRentAsCompany() {
        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).supportsCompanyRent();
    }

    /**
     * Both the user's company, checked through canRentAsCompany, and the object's owning company
     * must support company rent; an unknown objId or an unlisted company yields false.
     */
    public boolean canRentAsCompanyForObj(int objId) {
        if (!canRentAsCompany())
            return false;

        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsCompanyRent();
        }

        return false;
    }

    /**
     * Same chain as canRentAsCompany, but it tests corporate rent on the user's company.
     */
    public boolean hasCorporateRent() {
        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).supportsCorporateRent();
    }

    /**
     * Unlike canRentAsCompanyForObj, the object-level step reads the object's own flag, not its
     * company's.
     */
    public boolean hasCorporateRentForObj(int objId) {
        if (!hasCorporateRent()) {
            return false;
        }
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        return clientObjData != null && clientObjData.supportsCorporateRent();
    }

    /**
     * Checks any given company rather than the user's, and returns false when data is missing;
     * getAgreementTypes uses this to decide whether to include the Company agreement.
     */
    public boolean hasCorporateRentForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(companyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(companyId).supportsCorporateRent();
        }

        return false;
    }

    /**
     * The user's company is not consulted; only the object's owning company decides.
     */
    public boolean hasCorporateReservationApprovalForObj(int objId) {
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsCorporateReservationApproval();
        }

        return false;
    }

    /**
     * Same chain as hasCorporateRent, but for private rent on the user's company.
     */
    public boolean hasPrivateRent() {
        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).supportsPrivateRent();
    }

    /**
     * The user's company must allow private rent, and then the object's own flag must also allow
     * it.
     */
    public boolean hasPrivateRentForObj(int objId) {
        if (!hasPrivateRent())
            return false;

        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        return clientObjData != null && clientObjData.supportsPrivateRent();
    }

    /**
     * Private-rent counterpart of hasCorporateRentForCompany; getAgreementTypes uses it for the
     * Privte agreement.
     */
    public boolean hasPrivateRentForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(companyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(companyId).supportsPrivateRent();
        }

        return false;
    }

    /**
     * As with the corporate variant, only the object's owning company is checked.
     */
    public boolean hasPrivateReservationApprovalForObj(int objId) {
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsPrivateReservationApproval();
        }

        return false;
    }

    /**
     * Car sharing and base item objects share one fixed list drawable, and other sharing types
     * fall back to the base choice. The icon loader uses this id both to render its fallback icon
     * and as that icon's cache key.
     */
    @Override
    protected int getListImageResourceId(ClientObjDataExtended clientObjData) {
        if (clientObjData.ObjSharingTypeValue == ObjSharingType.CarSharing.getValue() || clientObjData.ObjSharingTypeValue == ObjSharingType.BaseItem.getValue())
            return DrawableIds.V0;

        return super.getListImageResourceId(clientObjData);
    }

    /**
     * When false, canAddCompanyCard and canAddCompanyCardForObj both return false before any
     * company lookup.
     */
    public boolean allowsRentStart() {
        return true;
    }

    public boolean allowsMultipleObjs() {
        return true;
    }

    public boolean showsHelp() {
        return true;
    }

    public boolean allowsBooking() {
        return true;
    }

    public boolean requiresDocumentCheck() {
        return false;
    }

    public boolean usesBiometricLogin() {
        return false;
    }

    public boolean allowsCardPayment() {
        return false;
    }

    /**
     * Picks one of two string resources, depending on whether there are several bookings.
     */
    public int getBookingTitleRes(boolean hasMultipleBookings) {
        return hasMultipleBookings ? StringIds.n9 : StringIds.l9;
    }

    /**
     * A selected object gets the alternative drawable; getObjMarkerRes below follows the same rule
     * for map markers.
     */
    public int getListItemIconRes(ClientObjDataExtended clientObjData) {
        return clientObjData.isSelected() ? DrawableIds.I0 : DrawableIds.H0;
    }

    public int getObjMarkerRes(ClientObjDataExtended clientObjData) {
        return clientObjData.isSelected() ? DrawableIds.C0 : DrawableIds.B0;
    }

    public boolean hasDamageReport() {
        return false;
    }

    public boolean allowsCancel() {
        return true;
    }

    public boolean hasExtraFees() {
        return false;
    }

    public boolean showsTutorial() {
        return true;
    }

    public boolean requiresTermsReaccept() {
        return false;
    }

    public boolean requiresVersionCheck() {
        return false;
    }

    public boolean allowsAutoLogin() {
        return true;
    }

    public boolean showsWeatherWarning() {
        return false;
    }

    @Override
    public int getTitleRes() {
        // The title resource switches on isAlternateTitleEnabled from the base class.
        return isAlternateTitleEnabled() ? StringIds.O8 : StringIds.d3;
    }

    public boolean hidesPriceDetails() {
        return false;
    }

    public boolean allowsTimeExtension() {
        return true;
    }

    public boolean allowsRefund() {
        return true;
    }

    public boolean requiresWifi() {
        return false;
    }

    public boolean allowsRating() {
        return true;
    }

    public boolean isClientDataSyncEnabled() {
        return false;
    }

    public boolean usesNativeMap() {
        return false;
    }

    public boolean showsAdsOnMap() {
        return false;
    }

    public boolean isMapEnabled() {
        return false;
    }

    public boolean isOfflineModeAllowed() {
        return true;
    }

    public boolean usesFingerprint() {
        return false;
    }

    public boolean requiresPhoneVerification() {
        return false;
    }

    public boolean allowsUnverifiedEmail() {
        return false;
    }

    public String getSupportLabel() {
        return getString(StringIds.sd);
    }

    public String getSupportUrl() {
        return null;
    }

    public String getPrivacyLabel() {
        return getString(StringIds.k4);
    }

    public String getPrivacyUrl() {
        return null;
    }

    public boolean requiresGps() {
        return false;
    }

    /**
     * Defaults to 3 unless a flavour overrides it.
     */
    public int getMaxRetries() {
        return 3;
    }

    public boolean supportsMultiCurrency() {
        return false;
    }

    public boolean isObjLocked(ClientObjDataExtended obj) {
        return false;
    }

    /**
     * Builds a LoginModel from the support label and fixed demo values, with the last two fields
     * left null.
     */
    public LoginModel createDemoLoginModel() {
        return new LoginModel(getSupportLabel(), "demo", "DEMO_PASSWORD", null, null);
    }

    public boolean requiresLocation() {
        return false;
    }

    public int getObjSortOrder(ClientObjDataExtended objData) {
        return -1;
    }

    public ReservationObjView createHeaderView(Context context) {
        return null;
    }

    public BaseObjView createObjView(Context context, ClientObjDataExtended objData) {
        return null;
    }

    public boolean requiresPermissions() {
        return false;
    }

    public boolean isDebugBuild() {
        return false;
    }

    /**
     * Unlike the neighbouring view factories, which return null, this one builds a
     * ParkingDetailView.
     */
    public ParkingDetailView createSearchView(Context context) {
        return new ParkingDetailView(context);
    }

    /**
     * Returns null unless both the input state and the object are present. Otherwise it picks one
     * of four strings by crossing locks open or closed with scooter or other object: LocksOpen
     * true on a scooter gives n6, and LocksOpen false on a non-scooter gives k6.
     */
    public String getRentStatusText(Context context, ClientObjDataExtended clientObj, RentData rentData, ObjInputStateData objInputState) {
        if (objInputState != null && clientObj != null)
            return context.getString(objInputState.LocksOpen ? (clientObj.isScooter()) ? StringIds.n6 : StringIds.m6 : clientObj.isScooter() ? StringIds.l6 : StringIds.k6);

        return null;
    }

    public boolean allowsOffline(boolean isOffline) {
        return true;
    }

    public String getObjSubtitle(ClientObjDataExtended clientObj) {
        return null;
    }

    /**
     * Hooks called around login; both do nothing unless a subclass overrides them.
     */
    public void onBeforeLogin(Activity parent) {
    }

    public void onAfterLogin(Activity parent) {
    }

    /**
     * Default main screen; isMainActivityShown checks whether an override still returns
     * MainActivity or one of its subtypes.
     */
    public Class<? extends NavigationDrawerActivity> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends BaseLoginActivity> getServiceClass() {
        return LoginActivity.class;
    }

    public boolean allowsRentContinuation() {
        return true;
    }

    /**
     * The car control hint is shown once per rent while the control button is not yet enabled.
     */
    public boolean isObjControlHintEnabled() {
        return true;
    }

    /**
     * True swaps the colours of the main screen's panels: the header takes colorOnPrimary and the
     * background colorPrimary.
     */
    public boolean allowsPushOnBoot() {
        return false;
    }

    public boolean allowsServiceOrders() {
        return true;
    }

    /**
     * Parking beacons of the rented objects are looked for; with the warning on, an active usage
     * of an object with a parking beacon shows the beacon warning.
     */
    public boolean isBeaconSupportEnabled() {
        return true;
    }

    public boolean isBeaconWarningEnabled() {
        return true;
    }

    public boolean isPasswordChangeDisabled() {
        return false;
    }

    public void openMyAccount(Activity activity, Integer selCompanyId, Integer selClientId) {
        MyAccountActivity.start(activity, selCompanyId, selClientId);
    }

    public void openInformation(Activity activity, String externalUrl) {
        InformationActivity.start(activity, externalUrl);
    }

    /**
     * Blanks the stored password and turns off auto login, then persists both, so the next launch
     * does not log in automatically. Session, engine and parking icon state are then cleared
     * before the asynchronous remote logout starts.
     */
    private void logoutAndRestart(final ProgressActivity activity, final ResultCallback2 callback, final boolean logoutAndRestart) {
        AppSettings.Companion.getInstance().setEncryptedPassword("");
        AppSettings.Companion.getInstance().setAutoLogin(false);
        AppSettings.Companion.getInstance().save();

        // Local state is cleared before the VisibleRegion2 call, so it is already gone whatever
        // that call later reports.
        SessionManager.getInstance().logout(null);
        SelneRiaEngine.logout();
        BaseApplication.getInstance2().getParkingIconCache().clear();

        // Only onSuccess is handled here; hiding progress, the caller's callback and the restart
        // all wait for it.
        VisibleRegion2.INSTANCE.logout(new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The activity may have finished while logout was running, so progress is hidden
                // only if the activity is still alive.
                if (activity != null && !activity.isFinishing()) {
                    activity.hideProgress();
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }

                // Relaunches the package's launch activity as a fresh task, then ends the process
                // with System.exit; the caller's callback has already run by this point.
                if (logoutAndRestart) {
                    Intent intent = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                    startActivity(intent);
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Logout entry point. It shows progress, unregisters the push token with the server when the
     * flavour has one, and every path then hands over to logoutAndRestart.
     */
    public void unregisterPushAndLogout(final ProgressActivity activity, final ResultCallback2 callback, final boolean logoutAndRestart) {
        if (activity != null && !activity.isFinishing()) {
            activity.showProgress();
        }

        if (BaseApplication.getInstance2().hasPushToken()) {
            // When getToken returns null there is nothing to unregister, so logout starts at once.
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            if (pushToken != null) {
                // Logout is chained to onComplete. The error and success handlers are empty, so
                // the outcome of the unregister call does not change what follows.
                SelneRiaEngine.unregisterNotification(pushToken, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete() {
                        logoutAndRestart(activity, callback, logoutAndRestart);
                    }

                    @Override
                    public void onSuccess(Boolean result) {

                    }
                });
            } else {
                logoutAndRestart(activity, callback, logoutAndRestart);
            }
        } else {
            logoutAndRestart(activity, callback, logoutAndRestart);
        }
    }

    /**
     * Delegates to PasswordStrength and returns its message when updateStrength reports a failure;
     * a passing value yields null, which callers treat as valid.
     */
    public String validateField(String value, String error) {
        PasswordStrength strength = new PasswordStrength(this);
        if (!strength.updateStrength(error, value)) {
            return strength.message;
        } else {
            return null; // no error
        }
    }

    /**
     * The pattern is compiled per call and matched case-insensitively, and matches() requires the
     * whole string to fit, not just a substring.
     */
    public boolean isEmailValid(String email) {
        return Pattern.compile(BaseApplication.getInstance2().getEmailPattern(), Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    public boolean isMainActivityShown(boolean isTimeV2) {
        // True when getMainActivityClass returns MainActivity or any subclass of it.
        return MainActivity.class.isAssignableFrom((BaseApplication.getInstance2()).getMainActivityClass());
    }

    public boolean allowsSharing() {
        return true;
    }

    /**
     * Opens the onboarding flow with the tutorial screen class; the request code lets the calling
     * activity recognise the result.
     */
    public void openTutorial(Activity activity, int requestCode) {
        OnboardingActivity.start(activity, SelneRiaTutorialActivity.class, requestCode);
    }

    /**
     * Decided only by the object's owning company; an unknown objId or an unlisted company yields
     * false.
     */
    public boolean hasNoFeeFuelInfoForObj(int objId) {
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        return clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsNoFeeFuelInfo();
    }

    /**
     * Money-box-only rents are decided by the object's owning company, with false when the object
     * or company is not found.
     */
    public boolean hasMoneyBoxOnlyRentsForObj(int objId) {
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsMoneyBoxOnlyRents();
        }

        return false;
    }

    /**
     * Same check for an explicit company id instead of an object.
     */
    public boolean hasMoneyBoxOnlyRentsForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(companyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(companyId).supportsMoneyBoxOnlyRents();
        }

        return false;
    }

    /**
     * Same check applied to the logged-in user's company.
     */
    public boolean hasMoneyBoxOnlyRents() {
        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).supportsMoneyBoxOnlyRents();
    }

    public Class<? extends CarSharingReservationActivity> getCarSharingActivityClass() {
        return CarSharingReservationActivity.class;
    }

    /**
     * Returns false right away when the flavour disallows rent start; otherwise the user's company
     * must allow company cards.
     */
    public boolean canAddCompanyCard() {
        if (!BaseApplication.getInstance2().allowsRentStart()) { //do not check company card if rent is not able to start
            return false;
        }

        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).canAddCompanyCard();
    }

    /**
     * This repeats the allowsRentStart check done inside canAddCompanyCard. Past the user's
     * company, the object's owning company must also allow company cards.
     */
    public boolean canAddCompanyCardForObj(int objId) {
        if (!BaseApplication.getInstance2().allowsRentStart()) { //do not check company card if rent is not able to start
            return false;
        }

        if (!canAddCompanyCard()) {
            return false;
        }

        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData != null && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null) {
            return SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).canAddCompanyCard();
        }

        return false;
    }

    public boolean canAddPrivateCard() {
        return SelneRiaEngine.getExtendedData() != null && SelneRiaEngine.getUserData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(SelneRiaEngine.getUserData().CompanyId).canAddPrivateCard();
    }

    /**
     * Answers from the user's company alone through canAddPrivateCard, whatever object id is
     * given.
     */
    public boolean canAddPrivateCardForObj(int objId) {
        return canAddPrivateCard();
    }

    /**
     * An unknown objId yields false before any company lookup. An object-level flag is enough on
     * its own, and otherwise the object's company decides.
     */
    public boolean hasPaymentTypeSelectionForObj(int objId) {
        ClientObjData clientObjData = SessionManager.getInstance().getObj(objId);

        if (clientObjData == null) {
            return false;
        }

        if (clientObjData.supportsPaymentTypeSelectionBeforeObj()) {
            return true;
        }

        return SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId) != null
                && SessionManager.getInstance().getCompanies().getCompanyData(clientObjData.CompanyId).supportsPaymentTypeSelectionBeforeObj();
    }

    public void scheduleLogUpload() {
        WorkManager workManager = WorkManager.getInstance(this);
        // Work carrying the same tag is cancelled before the new request is enqueued, so repeated
        // calls replace the pending upload instead of adding to it.
        workManager.cancelAllWorkByTag("SendApplicationLogWorkerTag");

        // The worker runs only with a network connection. Failed runs retry with linear backoff
        // from 10000 ms, so waits grow by about 10 s per attempt: 10 s, 20 s, 30 s.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SendApplicationLogWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .addTag("SendApplicationLogWorkerTag");

        // The current login model is serialised to JSON and passed as LOGIN_MODEL input; with no
        // login model, the worker gets no input data.
        if (JWTCommunication.INSTANCE.getLoginModel() != null) {
            Data data = new Data.Builder()
                    .putString("LOGIN_MODEL", JsonHelper.toJson(JWTCommunication.INSTANCE.getLoginModel()))
                    .build();
            builder.setInputData(data);
        }

        WorkRequest workRequest = builder.build();

        workManager.enqueue(workRequest);
    }

    public boolean isCrashReportingEnabled() {
        return false;
    }

    // Joins the rotated log and the current log into one file
    public String mergeLogFiles() {
        // Both paths sit in the app's external files directory; the rotated file name comes from
        // replacing the %i placeholder with 1, which gives application.1.log.
        String firstLog = getExternalFilesDir(null) + File.separator + "application.log";
        String secondLog = getExternalFilesDir(null) + File.separator + "application.%i.log".replace("%i", "1");
        String outFile = getExternalFilesDir(null) + File.separator + "application.log.merged";

        // Without a rotated log there is nothing to merge, so the current log path is returned as
        // it is, whether or not that file exists.
        if (new File(secondLog).exists()) {
            try {
                // The merged file gets the rotated log's content first, then a newline, then the
                // current log's content when that file exists.
                FileWriter out = new FileWriter(outFile);
                int read;
                char[] buffer = new char[1024];
                FileReader in = new FileReader(secondLog);
                // The loop copies 1024-character chunks until read signals end of stream with -1.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();

                out.write("\n");

                if (new File(firstLog).exists()) {
                    FileReader in2 = new FileReader(firstLog);
                    while ((read = in2.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in2.close();
                }

                out.flush();
                out.close();

                return outFile;
            } catch (IOException e) {
                getLogger().error(e.toString());
            }
        }

        return firstLog;
    }

    public boolean allowsSearch() {
        return true;
    }

    public boolean hidesMapSelectionList() {
        return false;
    }

    public boolean isAllowedDomain(String email, StringArrayList domainWhiteList) {
        // A null list, or one that contains *, allows any address. Otherwise an entry matches when
        // the address ends with it and either the entry starts with @ or ., or the character just
        // before the matched suffix is @ or . — so entry abc.de accepts addresses ending in
        // @abc.de or .abc.de but rejects ones ending in xabc.de.
        if (domainWhiteList != null && !domainWhiteList.contains("*")) {
            boolean hasDomainMatch = false;
            for (String item : domainWhiteList) {
                // Both sides are upper-cased so the comparison ignores case.
                String upperEmail = email.toUpperCase();
                String upperItem = item.toUpperCase();
                // The length check keeps charAt in range. When the address equals the entry
                // exactly there is no preceding character, so it matches only if the entry itself
                // starts with @ or .
                if (upperEmail.endsWith(upperItem) && (upperItem.startsWith("@") || upperItem.startsWith(".")
                        || (upperEmail.length() > upperItem.length() && "@.".indexOf(upperEmail.charAt(upperEmail.length() - upperItem.length() - 1)) >= 0))) {
                    hasDomainMatch = true;
                    break;
                }
            }
            return hasDomainMatch;
        } else {
            return true;
        }
    }

    public boolean hasTilePlanningView(int objId) {
        ClientObjData obj = SessionManager.getInstance().getObj(objId);
        // True when the object's attribute mask has the tile-planning bit set; an unknown objId
        // yields false.
        return obj != null && (obj.ObjAttributeMask & ObjAttributeMask.SelneRiaReservationPlanningViewWithTiles.getValue()) > 0;
    }

    public boolean allowsRentFinish() {
        return true;
    }

    public Spanned appendRulesLink(TermsOfUseData termsOfUseData, String content) {
        // Appends an HTML link to the rules URL after the given content and parses the result; API
        // 24 and later use compact mode, and older versions use the single-argument fromHtml.
        String result = content + " <a href=\"" + termsOfUseData.getRulesUrl() + "\">" + getString(StringIds.rc) + "</a>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(result, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(result);
        }
    }

    public Spanned getTermsText(TermsOfUseData termsOfUseData, boolean useRegularText, boolean mainText) {
        String label = termsOfUseData.getRulesUrl();

        // Returns null when there is no rules URL to link to.
        if (TextUtils.isEmpty(label)) {
            return null;
        }

        // The link is prefixed by one of two intro strings, chosen by mainText, unless
        // useRegularText is set, in which case the link stands alone.
        String result = (useRegularText ? "" : getString(mainText ? StringIds.qc : StringIds.pc) + " ") +
                "<a href=\"" + label + "\">" + getString(StringIds.rc) + "</a>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(result, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(result);
        }
    }

    public String getObjLabel(ClientObjDataExtended objData) {
        return null;
    }

    public String getObjDescription(ClientObjDataExtended clientObj, int modelCount) {
        // Fills a format string with two label variants of the object and the model count as text.
        return getString(StringIds.d2,
                ClientObjTextHelper.getClientObjLabel(this, clientObj, 0, false, false),
                ClientObjTextHelper.getClientObjLabel(this, clientObj, 1, true, false), Integer.toString(modelCount));
    }

    /**
     * Walks every agreement type: General is always added, while Company and Privte are added only
     * when the given company supports corporate or private rent. Any other type is left out
     * because the switch has no default.
     */
    public ArrayList<Agreement.AgreementType> getAgreementTypes(int companyId) {
        ArrayList<Agreement.AgreementType> agreementTypes = new ArrayList<>();

        for (Agreement.AgreementType type : Agreement.AgreementType.getAllTypes()) {
            switch (type) {
                case General:
                    agreementTypes.add(type);
                    break;
                case Company:
                    if (hasCorporateRentForCompany(companyId)) {
                        agreementTypes.add(type);
                    }
                    break;
                case Privte:
                    if (hasPrivateRentForCompany(companyId)) {
                        agreementTypes.add(type);
                    }
                    break;
            }
        }

        return agreementTypes;
    }

    /**
     * Synchronized so concurrent callers share one lazily created manager. It returns null
     * whenever push is disabled, even if a manager was created earlier.
     */
    public synchronized RentOperationManager getNotifier() {
        if (isPushEnabled()) {
            if (notifier == null) {
                notifier = new RentOperationManager(this);
            }

            return notifier;
        }

        return null;
    }

    /**
     * Synchronized lazy creation. The cache persists under the name parkingImage and asks the
     * engine for any icon it lacks.
     */
    public synchronized PersistentCache<Long, String> getParkingIconCache() {
        if (parkingIconCache == null) {
            parkingIconCache = new PersistentCache<>(BaseApplication.getInstance2(), "parkingImage", String.class, new PersistentCache.Loader<Long, String>() {
                @Override
                public void load(final Long key, final PersistentCache.Callback<String> callback) {
                    // Requests the icon for a single key and hands back that key's entry from the
                    // result; an error code is wrapped in an Exception for the cache callback.
                    SelneRiaEngine.getDynamicParkingIcon(new GetDynamicParkingIconParams(key), new ResultCallback<DynamicParkingIconResult>() {
                        @Override
                        public void onError(int errorCode) {
                            callback.onError(new Exception("Error during getDynamicParkingIcon callForResult, errorCode: " + errorCode));
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSuccess(DynamicParkingIconResult result) {
                            callback.onSuccess(result.get(key));
                        }
                    });
                }

                @Override
                public String keyOf(Long key) {
                    // Storage key is a fixed prefix followed by the decimal key, so key 42 is
                    // stored as the prefix plus 42.
                    return "Klucz_ikony_" + Long.toString(key);
                }
            });
        }

        return parkingIconCache;
    }

    @Override
    protected ObjIconImageHelper createIconImageHelper(Context context) {
        // Icons come from one of three sources in a fixed precedence: the object's custom icon,
        // its company's vehicle icon, or a local drawable. keyOf applies the same precedence, so
        // each cache entry is keyed by the hash or id of the source that produced it.
        return new ObjIconImageHelper<>(context, getLogger(), new PersistentCache.Loader<ClientObjDataExtended, ObjMediaDataList>() {
            @Override
            public void load(final ClientObjDataExtended obj, final PersistentCache.Callback<ObjMediaDataList> callback) {
                // First source: the object's own custom icon, fetched from the server.
                if (obj.hasCustomIcon()) {
                    SelneRiaEngine.getObjMediaData(obj.ObjId, ObjMediaData.MediaTypes.Icon, new ResultCallback<ObjMediaDataList>() {
                        @Override
                        public void onSuccess(ObjMediaDataList result) {
                            getLogger().info("getObjMediaData onSuccess: " + result);
                            Log.i("ImageCache", "getObjMediaData onSuccess: " + result);
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + errorCode));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else if (obj.isVehicle() && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                        && SessionManager.getInstance().getCompanies().getObjIconHash(obj.CompanyId) != null) {
                    // Second source, for vehicles whose company has an icon hash: the company
                    // image is fetched and wrapped in a one-item icon list tagged with this
                    // object's id.
                    SelneRiaEngine.getCompanyImage(obj.CompanyId, true, new ResultCallback<String>() {
                        @Override
                        public void onError(int errorCode) {
                            callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + errorCode));
                        }

                        @Override
                        public void onSuccess(String content) {
                            ObjMediaDataList list = new ObjMediaDataList();
                            ObjMediaData mediaData = new ObjMediaData();
                            mediaData.Content = content;
                            mediaData.ObjId = obj.ObjId;
                            mediaData.Type = ObjMediaData.MediaTypes.Icon.getValue();
                            list.add(mediaData);
                            callback.onSuccess(list);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // Fallback: renders the drawable from getListImageResourceId as a base64 PNG
                    // locally, so this branch answers synchronously with no network call.
                    ObjMediaDataList list = new ObjMediaDataList();
                    ObjMediaData mediaData = new ObjMediaData();
                    BaseApplication application = BaseApplication.this;
                    mediaData.Content = BitmapUtils.toBase64Png(BitmapUtils.loadResourceBitmap(application, application.getListImageResourceId(obj)));
                    mediaData.ObjId = obj.ObjId;
                    mediaData.Type = ObjMediaData.MediaTypes.Icon.getValue();
                    list.add(mediaData);
                    callback.onSuccess(list);
                }
            }

            @Override
            public String keyOf(ClientObjDataExtended obj) {
                if (obj.hasCustomIcon()) {
                    return obj.CustomIconBase64Hash;
                }
                if (obj.isVehicle() && SelneRiaEngine.getExtendedData() != null && SessionManager.getInstance().getCompanies() != null
                        && SessionManager.getInstance().getCompanies().getObjIconHash(obj.CompanyId) != null) {
                    return SessionManager.getInstance().getCompanies().getObjIconHash(obj.CompanyId);
                }
                // The fallback key is the drawable id as text, so all objects that share a
                // drawable share one cache entry.
                return Integer.toString(getListImageResourceId(obj));
            }
        });
    }

    @Override
    protected ObjMapImageHelper createMapImageHelper(Context context) {
        // Map icons always come from the server, but only once the engine signals readiness
        // through whenReady; the cache key is the object's map icon hash.
        return new ObjMapImageHelper<>(context, getLogger(), new PersistentCache.Loader<ClientObjDataExtended, ObjMediaDataList>() {
            @Override
            public void load(final ClientObjDataExtended obj, final PersistentCache.Callback<ObjMediaDataList> callback) {
                SelneRiaEngine.whenReady(new SelneRiaEngine.ReadyCallback() {
                    @Override
                    public void execute() {
                        SelneRiaEngine.getObjMediaData(obj.ObjId, ObjMediaData.MediaTypes.MapIcon, new ResultCallback<ObjMediaDataList>() {
                            @Override
                            public void onError(int errorCode) {
                                callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + errorCode));
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSuccess(ObjMediaDataList result) {
                                callback.onSuccess(result);
                            }
                        });
                    }
                });
            }

            @Override
            public String keyOf(ClientObjDataExtended obj) {
                return obj.CustomMapIconBase64Hash;
            }
        });
    }

    @Override
    protected void handleUncaughtException(Thread thread, Throwable error, final ResultCallback2 callback) {
        // The upload is scheduled on the main thread, directly when already there and otherwise by
        // posting to the main looper; the callback runs only after scheduling.
        if (isOnMainThread()) {
            scheduleLogUpload();
            callback.onSuccess(null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    scheduleLogUpload();
                    callback.onSuccess(null);
                }
            });
        }
    }

    public boolean isAboutScreenEnabled() {
        return true;
    }

    public long getRefreshInterval() {
        // Default interval of 10000 ms, which is 10 seconds.
        return 10000L;
    }

    public boolean isSessionValid() {
        // A session counts as valid only while the app is in the foreground.
        return ForegroundDetector.getInstance().isForeground();
    }

    public boolean isOnMainThread() {
        // Compares the current thread's identity with the main looper's thread.
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread current = Thread.currentThread();

        return mainThread == current;
    }

    /**
     * Records usage at most once until onBackground resets the field, and only when the engine
     * has user data. It also stamps the moment as last became background and saves the booking
     * state.
     */
    public void recordUsage(double latitude, double longitude, double altitude, DateTime time) {
        if (usageData == null && SelneRiaEngine.hasUserData()) {
            // The assignment inside the call both sends the sample and remembers it, so later
            // calls in the same foreground period are skipped; no completion callback is passed.
            SelneRiaEngine.addUsageData(usageData = new SelneRiaUsageData(getAppName(), BookingState.getInstance().getDeviceGuid(), latitude, longitude, altitude, time), null);

            BookingState.getInstance().setLastBecameBackground(DateHelper.Now());
            BookingState.getInstance().save();
        }
    }

    @Override
    public void onBackground() {
        // Clearing the sample lets recordUsage send a new one after the app returns to the
        // foreground.
        usageData = null;
    }
}
