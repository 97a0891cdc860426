package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;

/** J11 log out and J56 the usage ping, from the main screen after a login. */
public class SessionJobsTest extends AppTestBase {


    @Test
    public void j56UsagePingAfterLogin() throws Exception {
        mainScreen("jan.kowalski@example.com", "Kierowca123", at(52.2297, 21.0122));
        waitUntil("/report/addUsageData", 20000, () -> !server.state().usageData().isEmpty());
        JsonObject usage = server.state().usageData().get(0);
        assertEquals(52.2297, usage.get("Lat").getAsDouble(), 1e-3);
        assertEquals(21.0122, usage.get("Lon").getAsDouble(), 1e-3);
    }

    @Test
    public void j11LogOutFromTheDrawerClearsThePasswordAndRestartsAtTheLoginScreen() throws Exception {
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        assertTrue(!AppSettings.Companion.getInstance().getEncryptedPassword().isEmpty());
        // The drawer's item restarts the app's task and ends the process with System.exit(0); the test keeps its JVM.
        assertEquals("exit 0", untilExit(() -> ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_logout, 0)));
        // The logout call is sent on a background task beside the restart.
        waitUntil("/user/logout", 20000, () -> !server.state().requests("/user/logout").isEmpty());
        assertEquals(200, server.state().requests("/user/logout").get(0).status);
        AppSettings.Companion.getInstance().load(RuntimeEnvironment.getApplication());
        assertEquals("", AppSettings.Companion.getInstance().getEncryptedPassword());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
