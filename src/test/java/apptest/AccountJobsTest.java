package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.settings.AppSettings;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;

import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import org.robolectric.RuntimeEnvironment;
import pl.cysavo.pda.android.easyshare.R;

/** J5 registration, J8 my account, J9 account deletion, J10 terms, from the login screen. */
public class AccountJobsTest extends AppTestBase {


    private MyAccountActivity myAccountFromTheDrawer(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_my_account, 0);
        Intent next = nextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, next).setup().get();
        RecyclerView list = account.findViewById(R.id.menuList);
        waitAndTick("the account's sections", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return account;
    }

    /** Like waitUntil, letting the app's delayed posts (the account screen polls every 300 ms) fall due. */
    private void waitAndTick(String what, BooleanSupplier condition) {
        waitUntil(what, 30000, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void j6PromoLinkOpensTheRegistrationWithItsCode() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://carrental.example/promocode/WITAJ20"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The system opens the link with the app's login screen.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitAndTick("the code's details", () -> Shadows.shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals("promocode/?code=WITAJ20", server.state().requests("/payment/getCodeDetails").get(0).json().getAsJsonObject().get("Code").getAsString());
        org.robolectric.shadows.ShadowActivity.IntentForResult info = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10001, info.requestCode);
        // The info screen's button hands the code back; a code for no account leads to the registration.
        android.app.Activity infoScreen = Robolectric.buildActivity(pl.cysavo.pda.android.alttaxishared.activities.InfoActivity.class, info.intent).setup().get();
        infoScreen.findViewById(R.id.activity_info_close_button).performClick();
        Shadows.shadowOf(login).receiveResult(info.intent, Shadows.shadowOf(infoScreen).getResultCode(), Shadows.shadowOf(infoScreen).getResultIntent());
        Intent registration = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("WITAJ20", registration.getStringExtra("ACTIVATE_CODE_DATA_KEY"));
    }

    @Test
    public void j9DeleteMyAccountLogsOutAndTheLoginIsRefused() throws Exception {
        MyAccountActivity account = myAccountFromTheDrawer(mainScreen("jan.kowalski@example.com", "Kierowca123", null));
        // The screen's delete confirmation (nothing in the tree calls it: see the report).
        account.confirmRemoveAccount();
        waitAndTick("the confirmation", () -> dialog(account, "RemoveAccountConfirmationFragment") != null
                && dialog(account, "RemoveAccountConfirmationFragment").getView() != null);
        View confirm = dialog(account, "RemoveAccountConfirmationFragment").getView();
        ((EditText) account.findViewById(R.id.removeAccountPassword)).setText("Kierowca123");
        EditText word = findEditText(confirm);
        word.setText("Confirm");
        assertTrue(confirm.findViewById(R.id.positive_button).isEnabled());
        String exit = untilExit(() -> confirm.findViewById(R.id.positive_button).performClick());
        assertEquals("exit 0", exit);
        assertEquals("Kierowca123", server.state().requests("/user/deleteAccount").get(0).json().getAsJsonObject().get("Password").getAsString());
        assertEquals(null, server.state().user("jan.kowalski@example.com"));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void j10NewTermsOfUseAreShownAndAcceptedOnTheMainScreen() throws Exception {
        server.state().publishTermsOfUse(4);
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        waitAndTick("the terms dialog", () -> dialog(main, "TermsOfUseDialogFragment") != null
                && dialog(main, "TermsOfUseDialogFragment").getView() != null);
        View terms = dialog(main, "TermsOfUseDialogFragment").getView();
        View positive = terms.findViewById(R.id.positive_button);
        assertTrue(!positive.isEnabled());
        ((android.widget.CheckBox) terms.findViewById(R.id.Ac)).setChecked(true);
        assertTrue(positive.isEnabled());
        positive.performClick();
        waitAndTick("/user/acceptTermsOfUse", () -> !server.state().requests("/user/acceptTermsOfUse/4").isEmpty());
        assertEquals(4, server.state().user("jan.kowalski@example.com").get("AcceptedTermsOfUseVersion").getAsInt());
    }

    @Test
    public void j8EditMyProfileFromTheDrawer() throws Exception {
        MyAccountActivity account = myAccountFromTheDrawer(mainScreen("jan.kowalski@example.com", "Kierowca123", null));
        RecyclerView list = account.findViewById(R.id.menuList);
        list.getChildAt(0).performClick();
        waitAndTick("the profile form", () -> account.findViewById(R.id.registerPhoneInput) != null);
        ((TextInputLayout) account.findViewById(R.id.registerPhoneInput)).getEditText().setText("+48600111222");
        View fab = account.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        waitAndTick("/user/update", () -> !server.state().requests("/user/update/1").isEmpty());
        assertEquals("+48600111222", server.state().user("jan.kowalski@example.com").getAsJsonObject("Profile").get("Phone").getAsString());
    }
}
