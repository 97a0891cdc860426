package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.fragments.AutoCompleteFormFragment;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;
import stubserver.ServerState;

/** J2 demo login, J4 forgotten password, J52 a wrong password's text on the login screen. */
public class LoginScreenJobsTest extends AppTestBase {

    /**
     * The demo-login button is hidden in this flavour (isDemoMode false), so no user sees it; the test clicks the hidden
     * button to drive the demo login's code.
     */
    @Test
    public void j2DemoLoginOpensTheMainScreen() {
        Activity login = openLogin();
        assertFalse(login.findViewById(R.id.alternate_login_button).isShown());
        login.findViewById(R.id.alternate_login_button).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the main screen", 30000, () -> (next[0] = nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        ServerState.Recorded token = server.state().requests("/authentication/getToken").get(0);
        assertTrue(token.query, token.query.contains("user=demo") && token.query.contains("company=EasyShare"));
    }

    @Test
    public void j4ForgottenPasswordReachesTheServer() {
        Activity login = openLogin();
        // The installed package's signing certificate (the installer's part; its hash goes with the request).
        Shadows.shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        press(login.findViewById(R.id.code_button));
        waitUntil("the reset dialog", 5000, () -> form(login) != null && form(login).getDialog() != null);
        AutoCompleteFormFragment form = form(login);
        form.setSecondaryText("jan.kowalski@example.com");
        View confirm = withText(form.getDialog().getWindow().getDecorView(), login.getString(R.string.dialogConfirm));
        assertNotNull("the dialog's confirm button", confirm);
        press(confirm);
        waitUntil("/user/resetPassword", 10000, () -> !server.state().requests("/user/resetPassword").isEmpty());
        String body = server.state().requests("/user/resetPassword").get(0).body;
        assertTrue(body, body.contains("\"EasyShare\"") && body.contains("\"jan.kowalski@example.com\""));
    }

    @Test
    public void j52WrongPasswordShowsTheErrorText() {
        Activity login = openLogin();
        ((TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((TextView) login.findViewById(R.id.user_input)).setText("jan.kowalski@example.com");
        ((TextView) login.findViewById(R.id.password_input)).setText("Zle-haslo");
        press(login.findViewById(R.id.login_button));
        // The app maps the refused token (401) to its own text; no error-code lookup is made on this path.
        String expected = login.getString(R.string.LOGIN_WRONG_DATA);
        waitUntil("the error text", 20000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(expected));
        waitUntil("the form again", 5000, () -> login.findViewById(R.id.form_view).getVisibility() == View.VISIBLE);
        assertEquals(null, nextStartedActivity());
    }

    private static AutoCompleteFormFragment form(Activity login) {
        return (AutoCompleteFormFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("EditTextFragment");
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * J1: a login that the server refuses (a blocked account: its error code in the startup data) after another user's
     * login on the phone shows the refusal; the main screen does not open.
     */
    @Test
    public void j1ABlockedAccountIsRefusedAfterAnotherUsersLogin() {
        Activity login = openLogin();
        assertEquals(MainActivity.class.getName(), logIn(login, "jan.kowalski@example.com", "Kierowca123").getComponent().getClassName());
        waitUntil("the form again", 10000, () -> login.findViewById(R.id.login_button).isShown());
        ((TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((TextView) login.findViewById(R.id.user_input)).setText("ewa.wisniewska@example.com");
        ((TextView) login.findViewById(R.id.password_input)).setText("Zablokowana1");
        press(login.findViewById(R.id.login_button));
        String expected = login.getString(R.string.error_code_170);
        waitUntil("the refusal", 30000, () -> nextStartedActivity() != null
                || ((TextView) login.findViewById(R.id.error_text)).getText().toString().contains(expected));
        assertTrue(server.state().requests().toString(), ((TextView) login.findViewById(R.id.error_text)).getText().toString().contains(expected));
        assertEquals(null, nextStartedActivity());
    }
}
