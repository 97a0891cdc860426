package apptest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logInOpensTheMainScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("the login form", 10000, () -> login.findViewById(R.id.login_button).isShown());
        screenshot(login, "j1-login");
        ((TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((TextView) login.findViewById(R.id.user_input)).setText("jan.kowalski@example.com");
        ((TextView) login.findViewById(R.id.password_input)).setText("Kierowca123");
        login.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the main screen", 30000, () -> (next[0] = nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
