/*
 * Abstract Android application base that wires process-wide services at startup and gives
 * subclasses overridable feature flags and icon lookups. Construction records the static instance,
 * wraps the default uncaught-exception handler and initialises ComboRepository. onCreate then logs
 * app and device details, updates the security provider, configures DataEngine from getApiAddress,
 * getExtraHeaders and isOfflineModeAllowed, builds both image helpers through abstract factories
 * and loads AppSettings. Subclasses customise behaviour by overriding the flags and hooks that
 * onCreate and the crash handler read.
 */
package base;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.common.eventbus.EventBus;

import core.CoreApplication;
import callbacks.ResultCallback2;

import app.beacons.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

import app.analytics.ComboRepository;
import config.ConfigReader;
import app.dataengine.DataEngine;
import device.DeviceInfo;
import app.res.DrawableIds;
import app.res.StringIds;
import services.ContextServices;
import app.settings.AppSettings;

import appinfo.AppVersion;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.icons.ObjIconImageHelper;
import pl.cysavo.tools.icons.ObjMapImageHelper;
import pl.cysavo.tools.network.JWTCommunication;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public abstract class BaseApplication extends CoreApplication implements SessionManager.LoginParams {

    /**
     * Handler that was the default before this class replaced it; crash handling ends by
     * forwarding to it, so the platform's usual crash behaviour still follows.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private EventBus eventBus = new EventBus();

    /**
     * Set in the constructor, so getInstance returns this object even before onCreate has run.
     */
    protected static BaseApplication instance;

    public BaseApplication() {
        instance = this;

        //Setup handler for uncaught exceptions.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught exception is first logged with its full stack trace and then passed to
        // handleUncaughtException. The previous handler gets the original thread and throwable
        // only when that hook calls onSuccess.
        Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException (Thread thread, Throwable e) {
                final Thread thread1 = thread;
                final Throwable throwable = e;

                // The stack trace is rendered into a string so that it goes through the
                // application logger.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PrintStream p = new PrintStream(out);
                throwable.printStackTrace(p);
                p.close();

                getLogger().error(out.toString());

                handleUncaughtException(thread, e, new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        defaultExceptionHandler.uncaughtException(thread1, throwable);
                    }
                });
            }
        });

        // Runs in the constructor, so ComboRepository is initialised before any onCreate step.
        ComboRepository.INSTANCE.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        getLogger().info("Aplikacja: " + getString(StringIds.appName) + ", wersja: " + AppVersion.getVersionName(this));
        getLogger().info("Android wersja: " + Build.VERSION.SDK_INT + " / " + Build.VERSION.RELEASE + " / " + System.getProperty("os.version"));
        getLogger().info("Urządzenie: " + DeviceInfo.getDeviceName());


        // Failures of the provider update or the TLS 1.2 context set-up are only printed, and
        // startup continues with the rest of onCreate.
        try {
            // CoreApplication jest zwyczajnym potomkiem android.app.Application
            // tutaj inicjowana jest aktualizacja bezpieczeństwa Providera :
            ProviderInstaller.installIfNeeded(getApplicationContext());
            // dalej nastepuje dopasowanie wersji SSL
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Calls getApiAddress, getExtraHeaders and isOfflineModeAllowed here, so subclass
        // overrides of them must already work during onCreate.
        DataEngine.init(getApiAddress(), JWTCommunication.INSTANCE, null, getExtraHeaders(), ContextServices.fromContext(this), isOfflineModeAllowed());
        DataEngine.userAgent = getAppName() + ", " + AppVersion.getVersionName(this);
        // The application name is built as "android;" plus app name, version name and version
        // code, joined by semicolons.
        DataEngine.applicationName = "android;" + getAppName() + ";" + AppVersion.getVersionName(this) + ";" + AppVersion.getVersionCode(this);
        DataEngine.phoneId = DeviceInfo.getDeviceName();
        DataEngine.systemName = "Android " + Build.VERSION.RELEASE;

        // The helpers come from the abstract factories, so getIconImageHelper and
        // getMapImageHelper return null until this point.
        iconImageHelper = createIconImageHelper(getInstance());
        mapImageHelper = createMapImageHelper(getInstance());

        // Settings are loaded as the last startup step, so the code above in onCreate cannot rely
        // on loaded settings.
        AppSettings.Companion.getInstance().load(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private ObjIconImageHelper iconImageHelper;
    private ObjMapImageHelper mapImageHelper;

    protected abstract ObjIconImageHelper createIconImageHelper(Context context);
    protected abstract ObjMapImageHelper createMapImageHelper(Context context);

    public boolean isAlternateTitleEnabled() { return false; }
    public boolean isBackgroundSyncEnabled() { return true; }

    /**
     * By default the hook reports success at once, so the previous handler runs immediately. An
     * override that never calls onSuccess keeps the crash from reaching that handler.
     */
    protected void handleUncaughtException (Thread thread, Throwable e, ResultCallback2<Void> callback) {
        callback.onSuccess(null);
    }

    public boolean isCrashReportingEnabled() {
        return true;
    }

    public boolean isAnalyticsEnabled() { return true; }

    public boolean isTestMode() {
        return false;
    }
    public boolean isDebugLoggingEnabled() {
        return false;
    }
    public boolean isOfflineModeAllowed() { return true; }
    public boolean isNotificationsEnabled() { return true; }
    public boolean isLegacyMode() { return false; }
    public boolean isMapEnabled() { return true; }
    public boolean isClientDataSyncEnabled() { return true; }

    public String getAppName() {
        return getString(StringIds.appName);
    }

    protected int getListImageResourceId(ClientObjDataExtended item) {
        return item.getListImageResourceId(this);
    }

    public int getDefaultIconRes() {
        return DrawableIds.defaultIcon;
    }

    public int getDefaultIconResAlt() {
        return DrawableIds.defaultIconAlt;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ObjIconImageHelper getIconImageHelper() {
        return iconImageHelper;
    }

    public ObjMapImageHelper getMapImageHelper() {
        return mapImageHelper;
    }

    /**
     * Returns the alternate title only when a subclass turns on isAlternateTitleEnabled, which is
     * false here.
     */
    public int getTitleRes() {
        return isAlternateTitleEnabled() ? StringIds.alternateTitle : StringIds.title;
    }

    /**
     * Reads the configuration key selector_api_address on each call, passing the application
     * logger to the reader.
     */
    public String getApiAddress() {
        return ConfigReader.getString(this, getLogger(), "selector_api_address");
    }

    @Override
    public boolean isRememberMe() {
        return true;
    }

    /**
     * Returns null unless overridden; onCreate passes the result to DataEngine.init.
     */
    public HashMap<String, ArrayList<String>> getExtraHeaders() {
        return null;
    }

    /**
     * An icon is chosen only when the last sample's speed is above 5 and the sample is actual;
     * otherwise directionNone is returned. The approximated direction maps in 45-degree steps, and
     * 360 is treated like 0. For example, speed 12 with direction 90 gives direction90, while
     * speed 5, or direction 30, gives directionNone.
     */
    public int getDirectionIcon(ClientObjDataExtended item) {
        BravaRaData bravaRaData = item.LastSampleRec;

        if (bravaRaData.Speed > 5 && bravaRaData.isActual()) {

            switch (item.LastSampleRec.getApproximatedDir()) {
                case 0:
                    return DrawableIds.direction0;
                case 45:
                    return DrawableIds.direction45;
                case 90:
                    return DrawableIds.direction90;
                case 135:
                    return DrawableIds.direction135;
                case 180:
                    return DrawableIds.direction180;
                case 225:
                    return DrawableIds.direction225;
                case 270:
                    return DrawableIds.direction270;
                case 315:
                    return DrawableIds.direction315;
                case 360:
                    return DrawableIds.direction0;
                default:
                    return DrawableIds.directionNone;
            }
        }

        return DrawableIds.directionNone;
    }

    /**
     * Same selection rule as getDirectionIcon, but it returns the alternate icon set, for example
     * directionAlt45 for direction 45.
     */
    public int getDirectionIconAlt(ClientObjDataExtended item) {
        BravaRaData bravaRaData = item.LastSampleRec;

        if (bravaRaData.Speed > 5 && bravaRaData.isActual()) {

            switch (item.LastSampleRec.getApproximatedDir()) {
                case 0:
                    return DrawableIds.directionAlt0;
                case 45:
                    return DrawableIds.directionAlt45;
                case 90:
                    return DrawableIds.directionAlt90;
                case 135:
                    return DrawableIds.directionAlt135;
                case 180:
                    return DrawableIds.directionAlt180;
                case 225:
                    return DrawableIds.directionAlt225;
                case 270:
                    return DrawableIds.directionAlt270;
                case 315:
                    return DrawableIds.directionAlt315;
                case 360:
                    return DrawableIds.directionAlt0;
                default:
                    return DrawableIds.directionAltNone;
            }
        }

        return DrawableIds.directionAltNone;
    }
}
