/*
 * Logs in through the login screen's fields and button, follows the started intent to the main
 * screen, and checks both the markers drawn on the map and the server calls that the main screen's
 * services make. Login, drawing and polling all finish asynchronously, so each step waits on a
 * condition with a time limit before it checks. The server's recorded requests are cleared between
 * the two phases, so the polling checks see only what the services sent.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logInOpensTheMainScreenWithTheVehiclesAndItsPolling() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form may appear only after the screen's start-up work, so the button's visibility is
        // awaited before anything is typed or captured.
        waitUntil("the login form", 10000, () -> login.findViewById(R.id.login_button).isShown());
        screenshot(login, "j1-login");
        ((TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((TextView) login.findViewById(R.id.user_input)).setText("jan.kowalski@example.com");
        ((TextView) login.findViewById(R.id.password_input)).setText("Kierowca123");
        press(login.findViewById(R.id.login_button));
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the first non-null intent for the checks that
        // follow.
        waitUntil("the main screen", 30000, () -> (next[0] = nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // The seeded objects a driver may see are drawn on the map; 1006 is offered to service staff only.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        List<String> offered = Arrays.asList("Toyota Yaris WX 1001A", "Toyota Yaris WX 1002B", "Skoda Octavia WX 2003C",
                "Kia Ceed WX 2004D", "Renault Master WX 3005E", "Ekspres do kawy - biuro", "Baza Mokotów");
        waitUntil("the vehicles on the map", 20000, () -> markerTitles().containsAll(offered));
        // The object with id 1006 must not be drawn for this driver.
        assertFalse(markerTitles().contains("Toyota Yaris WX 1006F"));

        // The services the main screen started poll the positions, the data changes, the rents and the payments.
        server.state().clearRequests();
        runStartedServices();
        waitUntil("the polling", 20000, () -> !server.state().requests("/client/GetLastObjRecData").isEmpty()
                && !server.state().requests("/client/getMyDataChange").isEmpty()
                && !server.state().requests("/rent/getMyCurrentRents").isEmpty()
                && !server.state().requests("/payment/getClientPaymentStatusData").isEmpty());
        // A refresh moves the objects' markers; it draws none again.
        runUntil("the next poll of the positions", () -> server.state().requests("/client/GetLastObjRecData").size() > 1);
        // After a second position poll the titles must hold no duplicates; for example, seven
        // markers drawn twice would give a list of 14 against a set of 7.
        assertEquals(markerTitles().toString(), new java.util.HashSet<>(markerTitles()).size(), markerTitles().size());
    }
}
