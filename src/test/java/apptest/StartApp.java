package apptest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.cysavo.pda.android.easyshare.R;

/**
 * The start (README): the app as its users meet it here. Robolectric runs the Application from the manifest and
 * the launcher activity against the stand-in server; each screen shown is drawn into target/screenshots and the
 * app's log is copied to target/start/application.log. With -Dstart.user (and -Dstart.company, -Dstart.password)
 * it also logs in, as a user would, and shows the main screen.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        waitUntil("the login form", 10000, () -> login.findViewById(R.id.login_button).isShown());
        System.out.println("start: " + screenshot(login, "01-" + launcher.getSimpleName()));

        String user = System.getProperty("start.user");
        if (user != null) {
            ((TextView) login.findViewById(R.id.company_input)).setText(System.getProperty("start.company", "EasyShare"));
            ((TextView) login.findViewById(R.id.user_input)).setText(user);
            ((TextView) login.findViewById(R.id.password_input)).setText(System.getProperty("start.password", ""));
            press(login.findViewById(R.id.login_button));
            Intent[] next = new Intent[1];
            waitUntil("the next screen", 30000, () -> (next[0] = nextStartedActivity()) != null);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(screen, next[0]).setup().get();
            waitUntil("the markers", 10000, () -> !markerTitles().isEmpty());
            System.out.println("start: the map shows " + markerTitles());
            runStartedServices();
            System.out.println("start: " + screenshot(shown, "02-" + screen.getSimpleName()));
        }

        File log = new File(app.getExternalFilesDir(null), "application.log");
        if (log.exists()) {
            File copy = new File("target/start/application.log");
            copy.getParentFile().mkdirs();
            Files.copy(log.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("start: app log in " + copy);
        }
    }
}
