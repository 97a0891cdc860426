package apptest;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.FirebaseApp;

import app.api.SelneRiaEngine;
import app.beacons.SessionManager;
import app.booking.BookingState;
import app.coffee.SelneRiaRepository;
import app.dataengine.DataEngine;
import app.lifecycle.ForegroundDetector;
import app.map.GoogleMapHelper;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.tools.network.NetworkHelper;
import pl.cysavo.tools.services.IterationRunnable;
import pl.cysavo.tools.services.ServiceStarter;
import stubkeystore.AndroidKeyStoreStandIn;
import stubmaps.ShadowSupportMapFragment;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric from the Application in the manifest, against the stand-in server, which is
 * started on the address the app's own setting (selector_api_address) names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected StubServer server;

    /** The services that the test ran, destroyed when it ends. */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();

    @Before
    public void startServer() {
        AndroidKeyStoreStandIn.install();
        String address = RuntimeEnvironment.getApplication().getString(R.string.selector_api_address);
        server = StubServer.start(URI.create(address).getPort());
    }

    /**
     * Creates the content providers of the manifest, as the system does when the app's process starts (Robolectric
     * does not): WorkManager's and Firebase's initializers among them. Each test is a fresh process, so what an
     * earlier test left in static holders is dropped first: the providers' singletons, the repository's database
     * (opened on first use with the application of that time), the Bluetooth service, the booking state (loaded from
     * the preferences) and the markers drawn.
     */
    @Before
    public void startProviders() throws Exception {
        for (Field singleton : new Field[]{AppInitializer.class.getDeclaredField("sInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                BTCarControlService.class.getDeclaredField("instance"), BTCarControlService.class.getDeclaredField("listener"),
                BookingState.class.getDeclaredField("instance")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        // The session: the logged-in user's data, the tokens, the online state and its listeners.
        forget(SessionManager.class, "instance");
        forget(SelneRiaEngine.class, "userData", "extendedData", "baseUrl", "fromCache", "pendingLogReason", "appStateRequested");
        forget(DataEngine.class, "accessToken", "loginModel", "configData", "sessionId");
        forget(NetworkHelper.class, "onlineStateListenerBroadcastReceiverHashMap", "isOnlineViaApiCall");
        forget(BaseTaxiActivity.class, "notifiedLevels");
        forget(app.beacon.scan.StreetViewLoader.class, "cache");
        forget(ServiceStarter.class, "handlers");
        // The theme that a rent's state chose lives in a static field only: a new process has none.
        app.theme.ThemeHelper.setThemeResId(-1);
        // The foreground detector: the first test's application created it; this test's activities report to it.
        forget(ForegroundDetector.class, "instance");
        ForegroundDetector.init(RuntimeEnvironment.getApplication()).addListener((ForegroundDetector.ForegroundListener) RuntimeEnvironment.getApplication());
        FirebaseApp.clearInstancesForTest();
        ShadowSupportMapFragment.reset();
        BookingState.getInstance().load(RuntimeEnvironment.getApplication());
        // This device has passed the tutorial (J7) before, so the logins lead to the main screen; the J7 test clears it.
        BookingState.getInstance().setTutorialPassed(true).save();
        Field lazyField = SelneRiaRepository.class.getDeclaredField("databaseClientLazy");
        lazyField.setAccessible(true);
        Object lazy = lazyField.get(null);
        if (((kotlin.Lazy<?>) lazy).isInitialized()) {
            Field factory = Class.forName("app.coffee.SelneRiaRepository$DatabaseClientFactory").getDeclaredField("INSTANCE");
            factory.setAccessible(true);
            Field initializer = lazy.getClass().getDeclaredField("initializer");
            initializer.setAccessible(true);
            initializer.set(lazy, factory.get(null));
            Field value = lazy.getClass().getDeclaredField("_value");
            value.setAccessible(true);
            value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
    }

    /** Sets the static fields back to what a new process has: maps empty, the others null or false. */
    private static void forget(Class<?> owner, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            if (java.util.Map.class.isAssignableFrom(field.getType()))
                ((java.util.Map<?, ?>) field.get(null)).clear();
            else
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /**
     * Ends what the test's app runs, as the process's death would: its activities are destroyed (their callbacks and
     * receivers go with them) and its started services too, whose loop threads end; then the server stops. Nothing of
     * this test's app posts work into the next test.
     */
    @After
    public void stopApp() throws InterruptedException {
        try {
            endApp();
        } finally {
            if (server != null)
                server.stop();
        }
    }

    private void endApp() throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED, Stage.RESTARTED})
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED)
                    instrumentation.callActivityOnPause(activity);
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED)
                    instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            }
        // Destroyed as the system does, without running the app's queued main-thread work.
        List<ServiceController<? extends Service>> services = new ArrayList<>(SERVICES.values());
        SERVICES.clear();
        for (ServiceController<? extends Service> service : services)
            service.get().onDestroy();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : thread.getStackTrace())
                if (frame.getClassName().equals(IterationRunnable.class.getName())) {
                    thread.interrupt();
                    thread.join(10000);
                }
    }

    /**
     * Runs the main looper until the condition holds, the app's clock passing as the real one does, so that its
     * delayed work (retries, timers) runs as on a device; background work goes on meanwhile.
     */
    protected void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // What each thread of the app was doing, for a wait that ends without its condition.
                Thread.getAllStackTraces().forEach((thread, frames) -> System.err.println(thread + "\n\tat " + java.util.Arrays.stream(frames).map(String::valueOf).collect(java.util.stream.Collectors.joining("\n\tat "))));
                throw new AssertionError("timed out waiting for " + what + "; the server got " + server.state().requests());
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread with its clock going on, a tenth of a second a step, until the condition holds (30 s). */
    protected void runUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 30000, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Starts the launcher screen and waits for its form. */
    protected Activity openLogin() {
        Activity login = Robolectric.buildActivity(pl.cysavo.pda.android.alttaxishared.activities.LoginActivity.class).setup().get();
        waitUntil("the login form", 10000, () -> login.findViewById(R.id.login_button).isShown());
        return login;
    }

    /** Types the credentials into the login form, presses the button and returns the next screen's intent. */
    protected Intent logIn(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.company_input)).setText("EasyShare");
        ((TextView) login.findViewById(R.id.user_input)).setText(user);
        ((TextView) login.findViewById(R.id.password_input)).setText(password);
        press(login.findViewById(R.id.login_button));
        Intent[] next = new Intent[1];
        waitUntil("the next screen", 30000, () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in as the user and brings up the main screen that the login opens, the device at the given place (as the
     * location provider reports it, Play services being absent here) or without a fix; runs the services that the
     * screen starts, as the system would, and waits for the vehicles and the first poll of the rents.
     */
    protected MainActivity mainScreen(String user, String password, Location here) throws Exception {
        Intent next = logIn(openLogin(), user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil("the vehicles on the map", 20000, () -> !markerTitles().isEmpty());
        // The rent controller starts its data services once the app is in front.
        waitUntil("the data services", 20000, () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        waitUntil("the rents polled", 20000, () -> !server.state().requests("/rent/getMyCurrentRents").isEmpty());
        if (here != null)
            main.onLocationChanged(here);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A request of the app's protocol to the stand-in, as the user's earlier session made it. */
    protected com.google.gson.JsonElement call(String token, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path.substring(1)).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A position fix at the place. */
    protected static Location at(double latitude, double longitude) {
        Location here = new Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        return here;
    }

    /** Runs what ends in the app's restart with System.exit(0), keeping the test's JVM; returns the exit status. */
    protected String untilExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
            waitUntil("the process to end", 20000, () -> false);
            return null;
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Runs the services that the app has started, as the system would: each is created and given its start command. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws ClassNotFoundException {
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // One instance a service class, as the system keeps: a later start goes to the running one.
            String name = started.getComponent().getClassName();
            if (!SERVICES.containsKey(name))
                SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create());
            SERVICES.get(name).withIntent(started).startCommand(0, 1);
        }
    }

    /** The main screen's map helper (its active trip), null before its map is ready. */
    private static GoogleMapHelper mapHelper(MainActivity main) {
        try {
            Field trip = BaseTaxiActivity.class.getDeclaredField("activeTrip");
            trip.setAccessible(true);
            return (GoogleMapHelper) trip.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The markers that the app's map helper keeps on the map now, by their map marker's title. */
    @SuppressWarnings("unchecked")
    protected static Map<MapMarker, Marker> shown(MainActivity main) {
        try {
            GoogleMapHelper helper = mapHelper(main);
            if (helper == null) return new java.util.HashMap<>();
            Field markers = GoogleMapHelper.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return (Map<MapMarker, Marker>) markers.get(helper);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the objects (vehicles, machines) that the map shows; the parkings are left out. */
    protected static List<String> shownTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (Map.Entry<MapMarker, Marker> m : shown(main).entrySet())
            if (!(m.getKey() instanceof pl.cysavo.pda.android.alttaxishared.data.ParkingData)) titles.add(m.getValue().getTitle());
        return titles;
    }

    /** Taps the marker of that title as the map's marker manager hands a tap on to the app's map helper. */
    protected static void tapMarker(MainActivity main, String title) {
        for (Marker m : shown(main).values())
            if (title.equals(m.getTitle())) {
                mapHelper(main).onMarkerClick(m);
                return;
            }
        throw new AssertionError("no marker " + title + " among " + shownTitles(main));
    }

    /** The titles of the markers drawn on the map. */
    protected static List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : ShadowSupportMapFragment.markers())
            titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Whether the view is shown whole within its window, once the sliding panel's animations (400 ms) have run: its
     * area is not empty, no parent cuts it off and it lies inside the window.
     */
    protected static boolean onScreen(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        android.graphics.Rect visible = new android.graphics.Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getLocalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight()
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    /** Whether the lower view's top stands at or under the upper view's bottom in their window. */
    protected static boolean standsBelow(View upper, View lower) {
        int[] upperAt = new int[2], lowerAt = new int[2];
        upper.getLocationInWindow(upperAt);
        lower.getLocationInWindow(lowerAt);
        return lowerAt[1] >= upperAt[1] + upper.getHeight();
    }

    /** The user brings the view into view as a user would scroll there; it must then be on the screen. */
    protected static void scrollTo(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (!onScreen(view))
            throw new AssertionError((view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId()))
                    + " is not on the screen");
    }

    /** The user presses the view, once it is scrolled onto the screen. */
    protected static void press(View view) {
        scrollTo(view);
        view.performClick();
    }

    /** The first view of the type under v (v itself included), or null. */
    protected static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = findView(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The activity intent that the app started last, or null. */
    protected static Intent nextStartedActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the screen that the intent starts. */
    protected static Activity screen(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits for the app to start the screen of the given class (other screens it starts meanwhile are passed over). */
    protected Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), 30000, () -> {
            Intent i = nextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The user ticks every answer of the questionnaire under v (the car is in order). */
    protected static void tickAnswers(View v) {
        if (v.getId() == R.id.answerCheckBox && !((android.widget.CheckBox) v).isChecked())
            press(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            tickAnswers(((android.view.ViewGroup) v).getChildAt(i));
    }

    /** Draws the activity's window, at the size of the display, into target/screenshots/name.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        return draw(activity.getWindow().getDecorView(), View.MeasureSpec.EXACTLY, name);
    }

    /** Draws the dialog's window, at the display's width and the height it takes, into target/screenshots/name.png. */
    protected static File screenshot(android.app.Dialog dialog, String name) throws Exception {
        return draw(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST, name);
    }

    /** Lays the window's root out at the display's width and its height in the given mode, and draws it. */
    private static File draw(View root, int heightMode, String name) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, heightMode));
        root.layout(0, 0, width, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
