/*
 * Tests the app's contact-support and push-message paths against a test server whose received
 * requests are read back through server.state(). Each test first appends a line to the app's log
 * file through writeAppLog. It then drives a screen, or hands a message to the messaging service
 * through push. Finally it waits for the matching report endpoint and checks the JSON that was
 * posted. Both contact tests share sendFeedback, which builds the contact screen from the intent
 * the previous screen started, opens the feedback fragment, fills its last text field and presses
 * send.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;


import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.services.firebase.SelneRiaFirebaseMessagingService;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.easyshare.activities.CustomContactActivity;

/** J51 contact support, J53 push messages. */
public class SupportJobsTest extends AppTestBase {

    /** The app's log, as its logger writes it, so that there is a file to send. */
    private static void writeAppLog(String line) throws Exception {
        // The log sits in the app's external files directory under the name its logger uses.
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "application.log");
        // Append mode keeps any lines already in the file; each call adds one newline-terminated
        // line.
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(line + "\n");
        }
    }

    /** Opens the contact screen from the started intent, presses its button, types a reason and sends the form. */
    private FragmentActivity sendFeedback(Intent contact, String reason) {
        // Fails at once if the previous screen started any activity other than the contact screen.
        // The same intent is then passed to buildActivity, so its extras reach the built screen.
        assertEquals(CustomContactActivity.class.getName(), contact.getComponent().getClassName());
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(CustomContactActivity.class, contact).setup().get();
        press(screen.findViewById(R.id.contact_button));
        // The fragment appears only after the press, so the wait checks both that it is added and
        // that its view exists; without the second check, getView below could return null.
        waitUntil("the feedback form", 5000, () -> screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment") != null
                && screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment").getView() != null);
        View form = screen.getSupportFragmentManager().findFragmentByTag("SendLogFragment").getView();
        // The form holds the company and, below it, the reason (started with the user's name).
        EditText reasonField = null;
        // Walks the whole form and keeps the last EditText it meets, which is the reason field
        // below the company. With no EditText, reasonField stays null and setText throws.
        for (View field : allViews(form))
            if (field instanceof EditText)
                reasonField = (EditText) field;
        reasonField.setText(reason);
        press(form.findViewById(R.id.positive_button));
        return screen;
    }

    /**
     * Returns root followed by every descendant in pre-order, recursing into each child of a
     * ViewGroup; a plain View gives a list of one.
     */
    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    @Test
    public void j51ContactFromTheLoginScreenSendsTheLog() throws Exception {
        // The line is written before the login screen opens, so the uploaded content must contain
        // it, as the last assertion checks.
        writeAppLog("J51 log line");
        Activity login = openLogin();
        ((android.widget.TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((android.widget.TextView) login.findViewById(R.id.user_input)).setText("jan.kowalski@example.com");
        // This button starts the contact screen without logging in; nextStartedActivity then hands
        // that intent to sendFeedback.
        press(login.findViewById(R.id.direct_login_button));
        FragmentActivity screen = sendFeedback(nextStartedActivity(), "Nie mogę się zalogować");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        // The log-sent message follows, no error.
        waitUntil("the log-sent message", 20000, () -> screen.getString(R.string.logSent).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        JsonObject log = server.state().savedLogs().get(0);
        assertEquals("EasyShare", log.get("company").getAsString());
        // The posted reason is the typed text with the "Kontakt - " prefix in front of it.
        assertEquals("Kontakt - Nie mogę się zalogować", log.get("reason").getAsString());
        assertTrue(log.get("content").getAsString().contains("J51 log line"));
    }

    @Test
    public void j51ContactFromTheMainScreenMenuSendsTheLogAsTheUser() throws Exception {
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        // The line is written only after the main screen is shown; this test checks the sender
        // rather than the content.
        writeAppLog("J51 menu log line");
        shadowOf(main).clickMenuItem(R.id.contactMenuItem);
        sendFeedback(nextStartedActivity(), "Auto nie otwiera się");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        JsonObject log = server.state().savedLogs().get(0);
        assertEquals("EasyShare", log.get("company").getAsString());
        // Unlike the login-screen path, the menu path sends the logged-in user's name together
        // with the log.
        assertEquals("jan.kowalski@example.com", log.get("user").getAsString());
        assertEquals("Kontakt - Auto nie otwiera się", log.get("reason").getAsString());
    }

    /** FCM hands the message to the app's messaging service; here the test does, on a service built as the system would. */
    private static void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are read as key, value pairs. An odd count makes the last key index past the
        // end of the array and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is created through its lifecycle on every call, so no state
        // carries over between pushes.
        Robolectric.buildService(SelneRiaFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void j53PushMessagesSendTheLogAndTheStateAndShowReminders() throws Exception {
        mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        writeAppLog("J53 log line");
        // The sendLog request makes the app upload its log; the server records it with the fixed
        // reason checked below.
        push("request", "sendLog", "userId", "7", "companyName", "EasyShare");
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        assertEquals("Log na żądanie z KO (firebase)", server.state().savedLogs().get(0).get("reason").getAsString());

        // The sendApplicationState request makes the app post a snapshot whose fields include the
        // user and the current screen.
        push("request", "sendApplicationState");
        waitUntil("/report/saveApplicationState", 20000, () -> !server.state().applicationStates().isEmpty());
        JsonObject state = server.state().applicationStates().get(0);
        assertEquals("jan.kowalski@example.com", state.get("_user").getAsString());
        assertEquals("MainActivity", state.getAsJsonObject("Data").get("Jaki ekran").getAsString());

        // The gcm.n.* keys make this a notification message, so the app posts a system
        // notification rather than sending a report.
        push("info", "reservationIsComing", "gcm.n.e", "1", "gcm.n.title", "Rezerwacja", "gcm.n.body", "Za 15 minut");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is looked up by id 3; if none was posted under that id, the lookup
        // yields null and the test fails with an exception.
        assertEquals("Za 15 minut", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }
}
