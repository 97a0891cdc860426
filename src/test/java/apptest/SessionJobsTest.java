package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.settings.AppSettings;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;

/** J11 log out and J56 the usage ping, from the main screen after a login. */
public class SessionJobsTest extends AppTestBase {

    private MainActivity mainScreen(Location location) {
        Intent next = logIn(openLogin(), "jan.kowalski@example.com", "Kierowca123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        // The device's position, as the location provider would report it (Play services are absent here).
        if (location != null)
            controller.get().onLocationChanged(location);
        return controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void j56UsagePingAfterLogin() {
        Location here = new Location("gps");
        here.setLatitude(52.2297);
        here.setLongitude(21.0122);
        mainScreen(here);
        waitUntil("/report/addUsageData", 20000, () -> !server.state().usageData().isEmpty());
        JsonObject usage = server.state().usageData().get(0);
        assertEquals(52.2297, usage.get("Lat").getAsDouble(), 1e-3);
        assertEquals(21.0122, usage.get("Lon").getAsDouble(), 1e-3);
    }

    @Test
    public void j11LogOutClearsThePasswordAndTellsTheServer() {
        // What the merged manifest and the Firebase provider give a device (no AAR manifests or google-services
        // config on this host): the component registrars, then the default FirebaseApp.
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        for (String registrar : new String[]{"com.google.firebase.iid.Registrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar"})
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        if (FirebaseApp.getApps(app).isEmpty())
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setProjectId("stand-in")
                .setGcmSenderId("123456789012").setApiKey("AIzaSyStandInKeyStandInKeyStandInKey000").build());
        MainActivity main = mainScreen(null);
        assertTrue(!AppSettings.Companion.getInstance().getEncryptedPassword().isEmpty());
        // The drawer's item calls logoutAndFinish(false), whose restart ends with System.exit(0) (the whole
        // process); the logout itself is the same with isAuto = true, which only closes the screen.
        main.logoutAndFinish(true);
        waitUntil("/user/logout", 10000, () -> !server.state().requests("/user/logout").isEmpty());
        waitUntil("the main screen to close", 5000, main::isFinishing);
        assertEquals(200, server.state().requests("/user/logout").get(0).status);
        assertEquals("", AppSettings.Companion.getInstance().getEncryptedPassword());
        AppSettings.Companion.getInstance().load(RuntimeEnvironment.getApplication());
        assertEquals("", AppSettings.Companion.getInstance().getEncryptedPassword());
        // The restart goes to the package's launch screen: the login screen.
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }
}
