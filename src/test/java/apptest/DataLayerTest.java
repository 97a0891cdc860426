/*
 * Runs the app's data layer against the test server from AppTestBase. SessionManager logs in with
 * a LoginModel and reports through a callback, SelneRiaEngine takes the startup params that login
 * yields, DataEngine sends requests and uploads and maps their answers to a ResultCallback, and
 * AppSettings stores the password. The two helpers turn callbacks into return values. login polls
 * until either callback has fired. dispatch reads its slot right after the call, so it yields a
 * value only when DataEngine calls back before requestAndDispatch returns. Tests share the
 * server's recorded requests and its clock, and one test changes the token lifetime before it logs
 * in.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.api.SelneRiaEngine;
import app.beacons.SessionManager;
import app.dataengine.DataEngine;
import app.settings.AppSettings;
import callbacks.ResultCallback;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.tools.network.LoginModel;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ValidateUserResult;

/** The data layer as the app joins it (SessionManager → DataEngine → SelneRiaEngine), against the stand-in. */
public class DataLayerTest extends AppTestBase {

    /** SessionManager.login's outcome: the startup params, or the failed LoginResult and its message. */
    private Object[] login(String user, String password) {
        // Slot 0 holds the startup params on success; slot 1 holds the failed LoginResult and slot
        // 2 the boxed error string resource id, both set in the same callback.
        Object[] outcome = new Object[3];
        // The application object is cast to SessionManager.LoginParams, so the test application
        // must implement it or this throws ClassCastException.
        SessionManager.getInstance().login(new LoginModel("EasyShare", user, password, null, null), ObjSharingType.getAllMask(), "pl",
                (SessionManager.LoginParams) RuntimeEnvironment.getApplication(), new SessionManager.LoginCallback() {
                    public void onLoggedIn(ComboStartupParams params, boolean simpleMode) { outcome[0] = params; }
                    public void onLoginFailed(LoginResult result, int errorResId, Exception e) { outcome[1] = result; outcome[2] = errorResId; }
                    // Accepting every user's data means the login never stops at the user check.
                    public boolean checkUser(ClientUserData userData) { return true; }
                });
        // Either slot ends the wait; slot 2 needs no check of its own because it is set together
        // with slot 1.
        waitUntil("the login's end", 30000, () -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }

    /** DataEngine.requestAndDispatch's outcome: "ok:<value>" or "error:<code>". */
    private static String dispatch(String url, String path, Object body, Class<?> type, boolean auth) {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read.
        String[] out = new String[1];
        // The unchecked cast lets one helper serve any answer type; every call here uses POST.
        DataEngine.requestAndDispatch(url, path, body, (Class<Object>) type, auth, DataEngine.HttpMethod.POST, null, null, false, new ResultCallback<Object>() {
            // For example, a String answer "x" gives "ok:x", and error code -7 gives "error:-7".
            public void onSuccess(Object result) { out[0] = "ok:" + result; }
            public void onError(int errorCode) { out[0] = "error:" + errorCode; }
        });
        // This is null when neither callback has run by the time requestAndDispatch returns.
        return out[0];
    }

    @Test
    public void loginChainYieldsTheStartupDataWithTheSeededVehicles() {
        Object[] outcome = login("jan.kowalski@example.com", "Kierowca123");
        ComboStartupParams params = (ComboStartupParams) outcome[0];
        // The params from SessionManager's login are passed on to SelneRiaEngine, which this test
        // expects to answer 1.
        assertEquals(1, SelneRiaEngine.login(RuntimeEnvironment.getApplication(), SessionManager.getInstance().getLoginModel(),
                SessionManager.getInstance().getApiUrl(), params, false, false));
        assertEquals("jan.kowalski@example.com", SelneRiaEngine.getUserData().Email);
        List<Integer> ids = new ArrayList<>();
        for (ClientObjDataExtended obj : SessionManager.getInstance().getObjs())
            ids.add(obj.ObjId);
        // Only containment is checked, so extra ids in the session's list don't fail the test.
        for (int id = 1001; id <= 1005; id++)
            assertTrue(id + " in " + ids, ids.contains(id));
    }

    @Test
    public void wrongPasswordYieldsTheAppsErrorCode() {
        Object[] outcome = login("jan.kowalski@example.com", "Zle-haslo");
        assertEquals(ValidateUserResult.WrongData, ((LoginResult) outcome[1]).ResultType);
        // The app's own wrong-data text resource is what the callback reports, alongside the
        // WrongData result type.
        assertEquals(R.string.LOGIN_WRONG_DATA, outcome[2]);
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRetried() {
        // The lifetime is set before login, so the token issued at login expires once the clock
        // moves on 120,000 ms, twice its 60 seconds.
        server.state().setTokenLifetimeSeconds(60);
        login("jan.kowalski@example.com", "Kierowca123");
        server.state().advanceClock(120_000);
        // The count is taken after login, so the later comparison sees only the refresh.
        int tokens = server.state().requests("/authentication/getToken").size();
        // With auth true the call carries the expired token; the server must refuse it before the
        // refresh.
        assertTrue(dispatch(DataEngine.getClientApiAddress(), "/payment/getMoneyBox", null, String.class, true).startsWith("ok:"));
        // Exactly one more token request means the refresh happened once.
        assertEquals(tokens + 1, server.state().requests("/authentication/getToken").size());
        List<Integer> statuses = new ArrayList<>();
        for (stubserver.ServerState.Recorded r : server.state().requests("/payment/getMoneyBox"))
            statuses.add(r.status);
        // The recorded statuses in order, one 401 and then one 200, show that the call was retried
        // exactly once after the refresh.
        assertEquals(List.of(401, 200), statuses);
    }

    @Test
    public void errorRulesOfTheAnswers() throws Exception {
        // A bare negative integer from the stand-in: an unknown company.
        assertEquals("error:-50", dispatch(server.url(), "/client/getConfigData", new LoginModel("NoSuchCompany", "x", null, null, null), Object.class, false));
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer bodies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bodies.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path picks the body: a code with a description, a code alone, or nothing for any
            // other path.
            byte[] body = (path.equals("/codeAndDescription") ? "{\"Code\":-7,\"Description\":\"No media\"}"
                    : path.equals("/codeOnly") ? "{\"Code\":5}" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the JDK server that no body follows, so "/empty" gets a 200
            // with no content.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bodies.start();
        try {
            String url = "http://127.0.0.1:" + bodies.getAddress().getPort();
            assertEquals("error:-7", dispatch(url, "/codeAndDescription", null, Object.class, false));
            // A Code without a Description is not mapped to an error.
            assertFalse(dispatch(url, "/codeOnly", null, Object.class, false).startsWith("error"));
            // An empty body yields error code -1.
            assertEquals("error:-1", dispatch(url, "/empty", null, Object.class, false));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            bodies.stop(0);
        }
    }

    /** The app's log gains lines while it is sent (J51, J53): what the file holds when it is read goes out whole. */
    @Test
    public void aLogThatGrowsWhileItIsSentArrivesWhole() throws Exception {
        String lines = "J53 first line\nJ53 later line\n";
        // This anonymous File reports a length that is short by the later line's 15 characters.
        // The file holds 30 characters, so length() answers 15 and covers only the first line.
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "application.log") {
            // The length as it was before the later line came.
            @Override
            public long length() {
                return super.length() - "J53 later line\n".length();
            }
        };
        // try-with-resources closes the writer, so both lines are on disk before the upload reads
        // the file.
        try (FileWriter out = new FileWriter(log)) {
            out.write(lines);
        }
        String[] outcome = new String[1];
        // Void.class is used because the answer carries no value. The outcome is read right after
        // the call, so the upload has to finish before uploadFileAndParse returns.
        DataEngine.uploadFileAndParse(server.url(), "report/saveLog/EasyShare?sendEmail=false&reason=J53", log, Void.class, false, null, new ResultCallback<Void>() {
            public void onSuccess(Void result) { outcome[0] = "ok"; }
            public void onError(int errorCode) { outcome[0] = "error:" + errorCode; }
        });
        assertEquals("ok", outcome[0]);
        // All 30 characters arrive, although length() reported 15, so the upload sends whatever it
        // reads rather than stopping at the reported length.
        assertEquals(lines, server.state().savedLogs().get(0).get("content").getAsString());
    }

    @Test
    public void appSettingsKeepTheEncryptedPassword() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.Companion.getInstance();
        settings.load(app);
        settings.setRememberMe(true);
        settings.setEncryptedPassword("Kierowca123");
        settings.save();
        // This reads the raw value stored under "googleKey" in settings.xml; mode 0 is
        // MODE_PRIVATE.
        String stored = app.getSharedPreferences("settings.xml", 0).getString("googleKey", "");
        // The stored value must be non-empty and must not hold the plain password.
        assertFalse(stored.isEmpty() || stored.contains("Kierowca123"));
        // Clearing the value in memory makes the reload restore it from storage, decrypted back to
        // the plain password.
        settings.setEncryptedPassword("");
        settings.load(app);
        assertEquals("Kierowca123", settings.getEncryptedPassword());
    }
}
