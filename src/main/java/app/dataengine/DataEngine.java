/*
 * Static gateway that sends the app's HTTP calls to several web APIs and turns JSON replies into
 * model objects. init stores the client API address, the token source and the access token, and
 * builds two OkHttp clients with certificate pins. login then picks config data, sets the client,
 * shipments, rules and auth addresses, optionally fetches a token and runs loginExtended. Most
 * endpoint methods build a query string, go through postRequest, getRequest or patchRequest into
 * executeRequest, and parse the reply with JsonHelper. RequestTask and FileUploadTask run
 * requestAndDispatch or uploadFileAndParse off the main thread; all state is static and the token
 * is guarded by tokenLock.
 */
package app.dataengine;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.analytics.ComboRepository;
import base.BaseApplication;
import callbacks.ResultCallback;
import app.res.StringIds;
import app.errors.ErrorHandler;
import app.exceptions.SessionExpiredException;
import json.JsonHelper;
import app.userfilter.UserDataFilter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

import pl.cysavo.pda.android.shared.data.ErrorData;
import pl.cysavo.pda.android.shared.data.StartupParams;
import pl.cysavo.tools.network.CommunicationError;
import pl.cysavo.tools.network.ConfigData;
import pl.cysavo.tools.network.JWTCommunication;
import pl.cysavo.tools.network.LoginModel;
import pl.cysavo.tools.network.NetworkHelper;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientStartupData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.model.TrackSection;
import pl.garbevio.m.comboclientmobile.model.ValidateUserResult;
import pl.garbevio.m.comboclientmobile.tools.DateTools;

/**
 * Holds only static members, so every caller shares one set of addresses, clients, token and
 * session id; init has to run before any request, and login before the shipments and rules calls,
 * because only login assigns those addresses.
 */
public class DataEngine {

    /**
     * Content type given to every POST and PATCH body built in executeRequest; uploadFile sends
     * its file part as text/plain instead.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    /**
     * Taken from BaseApplication when the class is first loaded, so the application instance has
     * to exist before DataEngine is touched.
     */
    protected static Logger logger = BaseApplication.getInstance().getLogger();
    /**
     * Assigned by init; the catch blocks of the endpoint methods call it, so they rely on init
     * having run first.
     */
    protected static ErrorHandler errorHandler;
    /**
     * Read and written only inside tokenLock; when it is null or empty getAuthorization falls back
     * to a Basic header built from loginModel.
     */
    protected static String accessToken;
    @Deprecated
    protected static LoginModel loginModel;
    /**
     * Either loaded from ComboRepository's cache for the company or fetched from the server during
     * login.
     */
    protected static ConfigData configData;
    /**
     * Built by init with timeoutSeconds for every timeout; stays null until init runs.
     */
    private static OkHttpClient client = null;
    /**
     * Picked by executeRequest whenever its ignoreErrors flag is true; it shares the pins and
     * connection pool of client.
     */
    private static OkHttpClient shortTimeoutClient = null; //used for requests that need short timeouts
    /**
     * Token source used by login in token mode and by executeRequest to refresh the token after an
     * HTTP 401.
     */
    private static JWTCommunication authCommunication = null;
    /**
     * When true, most endpoint URLs get a sid query parameter taken from getOrCreateSessionId.
     */
    private static boolean sessionEnabled;
    /**
     * clientApiAddress comes from init and may be replaced by login; the other three are assigned
     * only by login from the config data.
     */
    private static String clientApiAddress, shipmentsApiAddress, authApiAddress, rulesApiAddress;
    //timeout for DataEngine requests in seconds
    public static int timeoutSeconds = 60;
    /**
     * Both timeout values are read only when init builds the clients, so changing them later has
     * no effect until init runs again.
     */
    public static int shortTimeoutSeconds = 10;
    /**
     * Appended after the system http.agent property in the User-Agent header, with Polish letters
     * replaced and other non-ASCII characters removed.
     */
    public static String userAgent = null;
    /**
     * applicationName, phoneId and systemName become the X-Application, X-Phone and X-System
     * headers in executeRequest when they are not null.
     */
    public static String applicationName = null;
    public static String phoneId = null;
    public static String systemName = null;
    /**
     * Lock object guarding accessToken so setAccessToken and getAuthorization never see a
     * half-done token change.
     */
    protected static Object tokenLock = new Object();
    /**
     * Created on first use by getOrCreateSessionId and then reused for every sid parameter for as
     * long as the class stays loaded.
     */
    private static String sessionId = null;

    /**
     * init sets both fields, so this returns true after init with a non-null address and token
     * source; login can replace the address but never clears it.
     */
    public static boolean isInitialized() {
        return clientApiAddress != null && authCommunication != null;
    }

    /**
     * Uploads a file on an AsyncTask background thread and reports only success or an error code;
     * the parsed value of type V is dropped and onSuccess receives null.
     */
    public static class FileUploadTask<V> extends AsyncTask<Void, Void, Void> {
        protected String url;
        protected String filePath;
        protected File file;
        protected Class<V> valueClass;
        protected boolean useAuth;
        protected HashMap<String, String> headers;
        protected ResultCallback<Void> callback;
        /**
         * Zero means success; any other value is handed to onError in onPostExecute.
         */
        protected int errorCode = 0;

        public FileUploadTask(String url, String filePath, File file, Class<V> valueClass, boolean useAuth,
                              HashMap<String, String> headers, ResultCallback<Void> callback) {
            this.url = url;
            this.filePath = filePath;
            this.file = file;
            this.valueClass = valueClass;
            this.useAuth = useAuth;
            this.headers = headers;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null) {
                if (errorCode == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(errorCode);
                }
                callback.onComplete();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // uploadFileAndParse calls this inner callback synchronously on the same thread, so
            // errorCode is final by the time doInBackground returns.
            DataEngine.uploadFileAndParse(url, filePath, file, valueClass, useAuth, headers, new ResultCallback<V>() {
                @Override
                public void onSuccess(V result) {
                    errorCode = 0;
                }

                @Override
                public void onError(int errorCode) {
                    FileUploadTask.this.errorCode = errorCode;
                }

                @Override
                public void onComplete() {

                }
            });
            return null;
        }

    }

    public enum HttpMethod {
        GET, POST, PATCH
    }

    ;

    /**
     * Runs requestAndDispatch on an AsyncTask background thread and gives the parsed result or
     * error code to the caller's callback on the main thread.
     */
    public static class RequestTask<T, V> extends AsyncTask<Void, Void, Void> {
        protected String url;
        protected String path;
        protected T body;
        protected Class<V> valueClass;
        protected boolean useAuth;
        protected HttpMethod method;
        protected HashMap<String, String> headers;
        protected HashMap<Integer, String> errorMessages;
        protected boolean ignoreErrors;
        protected ResultCallback<V> callback;
        protected int errorCode = 0;
        /**
         * Written on the background thread by the inner callback and read by onPostExecute; it
         * stays null when the request fails.
         */
        protected V result;

        public RequestTask(String url, String path, T body, Class<V> valueClass, boolean useAuth,
                           HttpMethod method, HashMap<String, String> headers,
                           HashMap<Integer, String> errorMessages, boolean ignoreErrors,
                           ResultCallback<V> callback) {
            this.url = url;
            this.path = path;
            this.body = body;
            this.valueClass = valueClass;
            this.useAuth = useAuth;
            this.method = method;
            this.headers = headers;
            this.errorMessages = errorMessages;
            this.ignoreErrors = ignoreErrors;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if (callback != null) {
                if (errorCode == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(errorCode);
                }
                callback.onComplete();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // requestAndDispatch always calls its callback before returning and never throws, so
            // result and errorCode are set when doInBackground ends.
            DataEngine.requestAndDispatch(url, path, body, valueClass, useAuth, method, headers, errorMessages, ignoreErrors, new ResultCallback<V>() {
                @Override
                public void onSuccess(V result) {
                    RequestTask.this.result = result;
                }

                @Override
                public void onError(int errorCode) {
                    DataEngine.RequestTask.this.errorCode = errorCode;
                }

                @Override
                public void onComplete() {

                }
            });

            return null;
        }

    }

    /**
     * Has to run before any request, since it creates both OkHttp clients and the error handler;
     * calling it again rebuilds the clients with the current timeout values.
     */
    public static void init(String clientApiAddress, JWTCommunication authCommunication, String accessToken,
                            HashMap<String, ArrayList<String>> headers, ErrorHandler errorHandler, boolean sessionEnabled) {
        DataEngine.authCommunication = authCommunication;
        DataEngine.clientApiAddress = clientApiAddress;
        DataEngine.setAccessToken(accessToken);

        // Each map key is a host pattern and each list item a pin for it; a null map gives a
        // pinner with no pins, so no pinning is applied.
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                ArrayList<String> items = headers.get(key);
                for (String item : items) {
                    builder.add(key, item);
                }
            }
        }

        // The same timeoutSeconds value is used for the call, read, write and connect timeouts,
        // and OkHttp may retry a request after a connection failure.
        client = new OkHttpClient.Builder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).
                readTimeout(timeoutSeconds, TimeUnit.SECONDS).
                writeTimeout(timeoutSeconds, TimeUnit.SECONDS).
                connectTimeout(timeoutSeconds, TimeUnit.SECONDS).
                certificatePinner(builder.build()).
                retryOnConnectionFailure(true).build();

        // newBuilder copies the first client's settings, including the certificate pinner, and
        // overrides only the four timeouts with shortTimeoutSeconds.
        shortTimeoutClient = client.newBuilder().
                callTimeout(shortTimeoutSeconds, TimeUnit.SECONDS).
                readTimeout(shortTimeoutSeconds, TimeUnit.SECONDS).
                writeTimeout(shortTimeoutSeconds, TimeUnit.SECONDS).
                connectTimeout(shortTimeoutSeconds, TimeUnit.SECONDS).
                build();

        DataEngine.errorHandler = errorHandler;
        DataEngine.sessionEnabled = sessionEnabled;
    }

    /**
     * Builds "CompanyString+UserString:Password", or "UserString:Password" when CompanyString is
     * null or empty; for CompanyString "c1", UserString "u1", Password "p1" it encodes "c1+u1:p1".
     * Base64.DEFAULT inserts line breaks, hence the removal of "\n".
     */
    public static String buildBasicAuth(LoginModel loginModel) {
        String foundString = loginModel.CompanyString != null && !loginModel.CompanyString.isEmpty() ?
                loginModel.CompanyString + "+" : "";
        String auth = foundString + loginModel.UserString + ":" + loginModel.Password;
        String authHeader = "Basic " + new String(android.util.Base64.encode(auth.getBytes(),
                android.util.Base64.DEFAULT)).replace("\n", "");
        return authHeader;
    }

    /**
     * Synchronized with getAuthorization so a refreshed token from executeRequest and the header
     * read by other threads never interleave.
     */
    public static void setAccessToken(String accessToken) {
        synchronized (tokenLock) {
            DataEngine.accessToken = accessToken;
        }
    }

    /**
     * True only after login has read a non-empty shipments address from config data; same rule for
     * the rules check below.
     */
    public static boolean isShipmentsApiAvailable() {
        return !TextUtils.isEmpty(shipmentsApiAddress);
    }

    public static boolean isRulesApiAvailable() {
        return !TextUtils.isEmpty(rulesApiAddress);
    }

    /**
     * Example: the first call stores a random UUID string and returns it; every later call returns
     * that same string.
     */
    protected static String getOrCreateSessionId() {
        if (sessionId != null) return sessionId;
        else {
            sessionId = UUID.randomUUID().toString();
            return sessionId;
        }
    }

    /**
     * Never throws: every exception is reported and turned into ServerOrConnectionError. The
     * result's ResultType says which step failed, and userDataFilter must be non-null whenever the
     * server returns user data.
     */
    public static LoginResult login(LoginModel newLoginModel, StartupParams param, boolean showGPS, boolean useTokenMode, UserDataFilter userDataFilter) {
        // Stored first because getConfigData, getAuthorization's Basic fallback and loginExtended
        // all read the static field rather than the argument.
        loginModel = newLoginModel;
        Long start = new Date().getTime();
        LoginResult loginResult = new LoginResult();

        try {
            ComboRepository comboRepository = ComboRepository.INSTANCE;
            // Cached config for the company is used unless it is missing or has no addresses; only
            // then is it fetched and saved for the next login.
            configData = comboRepository.getConfig(loginModel.Company);
            if (configData == null || configData.Addresses == null || configData.Addresses.isEmpty()) {
                // At this point clientApiAddress is still the value from init or an earlier login,
                // since the new addresses come from this config.
                configData = getConfigData(loginModel);
                if (configData != null) comboRepository.saveConfig(configData);

                Log.i("DataEngine_login", "getConfigData: " + (new Date().getTime() - start) + "ms");
            }
            // The config check comes before the company check, so a null config reports
            // NoConfigData even when Company is also null.
            if (configData == null) {
                loginResult.LoginOK = false;
                loginResult.ResultType = ValidateUserResult.NoConfigData;
            } else if (loginModel.Company == null) {
                loginResult.LoginOK = false;
                loginResult.ResultType = ValidateUserResult.CompanyNameRequired;
            } else {

                // With an empty address list the previous addresses stay in place and
                // authCommunication is not initialized again.
                if (configData.Addresses.size() > 0) {
                    authApiAddress = configData.getAuthenticationApiAddress();
                    clientApiAddress = configData.getClientWebApiAddress();
                    shipmentsApiAddress = configData.getShipmentsWebApiAddress();
                    rulesApiAddress = configData.getRulesWebApiAddress();

                    if (useTokenMode)
                        authCommunication.initialize(authApiAddress, loginModel, "AndroidNative");
                }
                if (useTokenMode) {
                    // getTokenSync returns the token as first or an error as second; error text
                    // exactly "Invalid token" maps to WrongData, any other error to
                    // ServerOrConnectionError, and login returns without calling loginExtended.
                    kotlin.Pair<String, CommunicationError> result = authCommunication.getTokenSync();
                    if (result.getFirst() != null) {
                        DataEngine.setAccessToken(result.getFirst());
                    } else {
                        loginResult.LoginOK = false;
                        loginResult.ResultType = result.getSecond().getErrorText() != null &&
                                result.getSecond().getErrorText().equals("Invalid token") ? ValidateUserResult.WrongData
                                : ValidateUserResult.ServerOrConnectionError;
                        return loginResult;
                    }

                }
                // loginExtended returns null for any failure, which the branch below turns into
                // ServerOrConnectionError.
                loginResult.clientStartupData = loginExtended(param, showGPS, useTokenMode);

                //zapis tokena jako hasło logowania
                if (!useTokenMode && loginResult.clientStartupData != null && !TextUtils.isEmpty(loginResult.clientStartupData.Token)) {
                    // loginModel and newLoginModel are the same object here, so the login-as
                    // values are read before being nulled; later Basic headers then carry the
                    // login-as company and user with the server token as password.
                    loginModel.CompanyString = newLoginModel.LoginAsCompany;
                    loginModel.UserString = newLoginModel.LoginAsUser;
                    loginModel.Password = loginResult.clientStartupData.Token;
                    loginModel.LoginAsUser = null;
                    loginModel.LoginAsCompany = null;
                }
                Log.i("DataEngine_login", "loginExtended - all: " + (new Date().getTime() - start) + "ms");

                // Startup data with user data passes or fails the filter; startup data without
                // user data means WrongData; no startup data means ServerOrConnectionError.
                if (loginResult.clientStartupData != null && loginResult.clientStartupData.UserData != null) {
                    if (userDataFilter.matches(loginResult.clientStartupData.UserData)) {
                        loginResult.LoginOK = true;
                        loginResult.ResultType = ValidateUserResult.OK;
                    } else {
                        loginResult.LoginOK = false;
                        loginResult.ResultType = ValidateUserResult.NoPrivileges;
                    }
                } else if (loginResult.clientStartupData != null) {
                    loginResult.LoginOK = false;
                    loginResult.ResultType = ValidateUserResult.WrongData;
                } else {
                    loginResult.LoginOK = false;
                    loginResult.ResultType = ValidateUserResult.ServerOrConnectionError;
                }

            }

        } catch (Exception ex) {
            // Reports the exception before marking the login failed, so the handler sees it even
            // though the caller only gets ServerOrConnectionError.
            errorHandler.reportError(ex, StringIds.loginError);
            loginResult.LoginOK = false;
            loginResult.ResultType = ValidateUserResult.ServerOrConnectionError;
        }

        return loginResult;

    }

    /**
     * Wysyła plik metodą POST (multipart).
     *
     * @param requestUrl Adres zapytania.
     * @param fileParams Nagłówek Authorization lub null.
     * @return Treść odpowiedzi, jeśli wysłanie się powiodło, w przeciwnym wypadku null.
     */
    public static String uploadFile(String requestUrl, String fileParams, File file, HashMap<String, String> headerData) {

        // Uses the long-timeout client and returns the body only for a 2xx status; a failed
        // status, a missing body or any exception all give null, so callers cannot tell them
        // apart.
        try {

            // The file's bytes are read first: the app's log gains lines while it is sent, and a body of the file itself
            // declares the length read before the upload, so a line added meanwhile failed it ("expected N bytes").
            byte[] content;
            // The whole file is held in memory; try-with-resources closes the file source as soon
            // as the bytes are read.
            try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(file))) {
                content = source.readByteArray();
            }
            // The part is always sent as text/plain under the form field "file", whatever the file
            // holds.
            RequestBody filePart = RequestBody.create(content, MediaType.get("text/plain"));
            MultipartBody multipartBody = new MultipartBody.Builder().
                    setType(MultipartBody.FORM).
                    addFormDataPart("file", file.getName(), filePart).
                    build();

            Request.Builder requestBuilder = new Request.Builder().
                    url(requestUrl).
                    post(multipartBody);

            // Later puts replace earlier ones, so a caller header named Authorization or
            // User-Agent overrides the values set above.
            Map<String, String> map = new HashMap<>();

            if (fileParams != null) map.put("Authorization", fileParams);
            if (userAgent != null) {
                // Polish letters are mapped to ASCII first so they survive, then any other
                // non-ASCII character is removed, since OkHttp rejects header values with
                // non-ASCII characters.
                String ua = System.getProperty("http.agent") + ", " + removePolishDiacritics(userAgent);
                ua = ua.replaceAll("[^\\p{ASCII}]", "");
                map.put("User-Agent", ua);
            }

            if (headerData != null) {
                for (String key : headerData.keySet()) {
                    // A null header value is sent as an empty string instead of being skipped.
                    String value = headerData.get(key) != null ? removePolishDiacritics(headerData.get(key)).replaceAll("[^\\p{ASCII}]", "") : "";
                    map.put(key, value);
                }
            }

            // Put last, so Connection is always Keep-Alive even when a caller header tries to set
            // it.
            map.put("Connection", "Keep-Alive");
            Headers headerVec = Headers.of(map);
            requestBuilder.headers(headerVec);

            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();

            Log.d("DataEngine", "ResposeCode:" + response.code());
            // The failed response is closed here; string() on the success path reads and closes
            // the body itself.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            } else {
                if (response.body() != null) {
                    return response.body().string();
                }
            }
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
        }
        return null;
    }

    /**
     * Maps the 18 Polish letters, nine lower and nine upper case, to plain ASCII; for example
     * "Łódź" becomes "Lodz". Callers remove the remaining non-ASCII characters afterwards.
     */
    private static String removePolishDiacritics(String input) {
        return input.replace("ą", "a").
                replace("Ą", "A").
                replace("ć", "c").
                replace("Ć", "C").
                replace("ę", "e").
                replace("Ę", "E").
                replace("ł", "l").
                replace("Ł", "L").
                replace("ń", "n").
                replace("Ń", "N").
                replace("ó", "o").
                replace("Ó", "O").
                replace("ś", "s").
                replace("Ś", "S").
                replace("ź", "z").
                replace("Ź", "Z").
                replace("ż", "z").
                replace("Ż", "Z");
    }

    public static <V> void uploadFileAndParse(String url, String path, File file, Class<V> valueClass,
                                              boolean useAuth, HashMap<String, String> headers,
                                              ResultCallback<V> callback) {
        // The path is joined with no separator, so url or path must carry the slash.
        String fileUrl = url + path;

        try {

            Object value = null;
            // The upload runs even when callback is null; the check below only skips parsing and
            // reporting.
            String requestResult = uploadFile(fileUrl, useAuth ? getAuthorization() : null, file, headers);

            if (callback == null) return;

            try {
                // The reply is first read as an Integer; only if that throws is it read as
                // valueClass, and an empty, null or "null" reply then reports -1.
                value = parseJson(requestResult, Integer.class);
            } catch (Exception ex) {
                if (requestResult == null || requestResult.isEmpty() || requestResult.equals("null")) {
                    callback.onError(-1);
                    callback.onComplete();
                    return;
                } else {
                    value = parseJson(requestResult, valueClass);
                }
            }

            // Example: reply "-5" reports onError(-5); reply "3" reaches onSuccess as Integer 3
            // whatever valueClass is, since non-negative integers count as success.
            if (value instanceof Integer && (Integer) value < 0) {
                callback.onError((Integer) value);
                callback.onComplete();
            } else {
                callback.onSuccess((V) value);
                callback.onComplete();
            }

        } catch (Exception ex) {
            logger.error("DataEngine; " + ex.toString());
            if (callback != null) {
                // Any exception from the steps above ends here, including a valueClass parse
                // failure; IOException gives -2147483647, anything else -2147483646.
                callback.onError(ex instanceof IOException ? -2147483647 : -2147483646);
                callback.onComplete();
            }
        }
    }

    /**
     * Sends an empty POST with the current authorization on the long-timeout client and reads the
     * reply as a JSON string; a missing host is reported as a connection error, anything else as
     * carControlError, and null is returned.
     */
    protected static String getOpenLocksAndStarterLockOffGuid(int objId) {
        String ret = null;
        try {
            String url = clientApiAddress +
                    "/client/getOpenLocksAndStarterLockOffObjGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * Same request shape as the method above, against the getOpenLocksObjGuid endpoint.
     */
    protected static String getOpenLocksGuid(int objId) {
        String ret = null;
        try {
            String url = clientApiAddress +
                    "/client/getOpenLocksObjGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * Same request shape again, against getSignalObjGuid; the returned string is whatever JSON
     * string the server sends.
     */
    protected static String getSignalGuid(int objId) {
        String ret = null;
        try {

            String url = clientApiAddress +
                    "/client/getSignalObjGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * Takes a guid rather than an object id; a null parse result fails to unbox into the
     * primitive, which the generic catch reports, leaving false.
     */
    protected static boolean isObjLocksOpened(String guid) {
        boolean ret = false;
        try {
            String url = clientApiAddress +
                    "/client/isObjLocksOpened?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&guid=" + guid;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<Boolean>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * Mirrors isObjLocksOpened against the isObjLocksClosed endpoint, with the same false result
     * on any failure.
     */
    protected static boolean isObjLocksClosed(String guid) {
        boolean ret = false;
        try {
            String url = clientApiAddress +
                    "/client/isObjLocksClosed?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&guid=" + guid;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<Boolean>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * The shipment id goes into the path and the call is a GET on the shipments address, using the
     * current authorization header.
     */
    protected static boolean removeShipment(int shipmentId) {
        Boolean ret = false;
        try {

            String url = shipmentsApiAddress +
                    "/shipments/removeShipment/" + shipmentId;
            ret = parseJsonWithType(getRequestWithToken(
                    url, null, null, false), new TypeToken<Boolean>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.shipmentError);
        }
        return ret;
    }

    /**
     * Sends one "longitude;latitude;" pair and returns the first decoded string, or null when the
     * list is null or empty.
     */
    protected static String geoDecode(String longitude, String latitude) {
        ArrayList<String> ls = geoDecodeList(longitude + ";" + latitude + ";");

        return ls != null && ls.size() > 0 ? ls.get(0) : null;
    }

    /**
     * Each pair adds its second value and then its first; pairs (1,2) and (3,4) give "2;1;4;3;",
     * and the reply keeps the pairs' order.
     */
    public static ArrayList<String> geoDecodePairs(ArrayList<Pair<Integer, Integer>> pairs) {
        String params = "";
        for (Pair<Integer, Integer> pair : pairs) {
            params += pair.second + ";" + pair.first + ";";
        }
        return geoDecodeList(params);
    }

    /**
     * The points string is sent as a JSON string literal; the reply is one JSON string whose
     * entries are split on ';', with each comma followed by a space, so "A,1;B,2;" gives ["A, 1",
     * "B, 2"], split dropping the trailing empty entry.
     */
    private static ArrayList<String> geoDecodeList(String points) {
        try {

            String url = clientApiAddress + "client/geoDecode" + (sessionEnabled ? "?sid=" + getOrCreateSessionId() : "");
            String ret = postRequest(url, points != null ? toJson(points) : null, getAuthorization(), null, null, false);
            Type type = new TypeToken<String>() {
            }.getType();
            if (ret == null) {
                return null;
            } else {
                // An empty reply is not parsed and is split as-is, giving a list holding one empty
                // string.
                ret = (!TextUtils.isEmpty(ret)) ? parseJsonWithType(ret, type) : ret;
                return new ArrayList<String>(Arrays.asList(ret.replace(",", ", ").split(";")));
            }
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return null;
    }

    /**
     * Sends the request and reports exactly one onSuccess or onError followed by onComplete on
     * the calling thread. Errors are turned into failure codes, never thrown.
     */
    public static <V> void requestAndDispatch(String url, String path, Object body, Class<V> valueClass,
                                              boolean useAuth, HttpMethod method, HashMap<String, String> headers,
                                              HashMap<Integer, String> errorMessages, boolean ignoreErrors,
                                              ResultCallback<V> callback) {
        // url and path are joined directly, so the caller supplies any slash between them.
        String fileUrl = url + path;

        try {
            Object value = null;

            // The body is serialized for every method, but only POST and PATCH send it.
            String bodyStr = JsonHelper.toJson(body);
            String requestResult = null;
            // Any method other than POST or GET, including a null method, is sent as PATCH.
            if (method == HttpMethod.POST) {
                requestResult = postRequest(fileUrl, bodyStr, useAuth ? getAuthorization() : null, headers, errorMessages, ignoreErrors);
            } else if (method == HttpMethod.GET) {
                requestResult = getRequest(fileUrl, useAuth ? getAuthorization() : null, headers, errorMessages, ignoreErrors);
            } else {
                requestResult = patchRequest(fileUrl, bodyStr, useAuth ? getAuthorization() : null, headers, errorMessages, ignoreErrors);
            }

            // Like uploadFileAndParse, the request is made even without a callback; only the
            // result handling is skipped.
            if (callback == null) return;

            // Checked before the null test below, so a String request with an empty reply succeeds
            // with "" instead of reporting -1.
            if (valueClass.getSimpleName().equals("String") && requestResult != null && requestResult.equals("")) {
                value = requestResult;
                callback.onSuccess((V) value);
                callback.onComplete();
                return;
            }

            // A null reply, which executeRequest gives for a failed status with no mapped message
            // or a failed token refresh, reports -1.
            if (requestResult == null || requestResult == "" || requestResult == "null") {
                callback.onError(-1);
                callback.onComplete();
                return;
            }

            try {
                // Replies are tried in order: Integer, then ErrorData, then valueClass; for
                // example "-3" parses as an Integer and later reports onError(-3).
                value = parseJson(requestResult, Integer.class);
            } catch (Exception ex) {

                try {

                    // An object with a non-zero Code and a non-null Description is treated as an
                    // error; example {"Code":5,"Description":"x"} leads to onError(5), anything
                    // else is parsed as valueClass.
                    ErrorData errorData = parseJson(requestResult, ErrorData.class);

                    if (errorData.Code != 0 && errorData.Description != null)
                        value = errorData;
                    else
                        value = parseJson(requestResult, valueClass);

                } catch (JsonSyntaxException e) {
                    // odpowiedź nie jest obiektem JSON: ponowna próba jako valueClass,
                    // a gdy valueClass jest Stringiem, zwracany jest surowy tekst odpowiedzi
                    try {
                        value = parseJson(requestResult, valueClass);
                    } catch (JsonSyntaxException exc) {
                        // When every parse fails, a String target gets the raw reply, while any
                        // other target keeps value null and later reaches onSuccess(null).
                        value = valueClass.getSimpleName().equals("String") ? requestResult : value;
                        logger.error(requestResult);
                    }
                }

            }

            // Only negative integers and ErrorData count as errors; zero or positive integers and
            // any other value, including null, are passed to onSuccess.
            if (value instanceof Integer && (Integer) value < 0) {
                callback.onError((Integer) value);
                callback.onComplete();
            } else if (value instanceof ErrorData) {
                callback.onError(((ErrorData) value).Code);
                callback.onComplete();
            } else {
                callback.onSuccess((V) value);
                callback.onComplete();
            }

        } catch (InterruptedIOException e) {
            // Must stay before the IOException catch, because InterruptedIOException, which
            // includes socket timeouts, is a subclass of it; it reports -2147483645 and leaves the
            // online flag unchanged.
            Log.w("DataEngine", e.toString());
            logger.warn("DataEngine; " + e.toString() + "; url: " + fileUrl);
            if (callback != null) {
                callback.onError(-2147483645);
                callback.onComplete();
            }
        } catch (IOException ex) {
            // Other I/O failures mark the app offline through NetworkHelper before reporting
            // -2147483647.
            NetworkHelper.setIsOnlineViaApiCall(false);
            Log.e("DataEngine", ex.toString());
            logger.error("DataEngine; " + ex.toString() + "; url: " + fileUrl);
            if (callback != null) {
                callback.onError(-2147483647);
                callback.onComplete();
            }
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
            logger.error("DataEngine; " + ex.toString() + "; url: " + fileUrl);
            if (callback != null) {
                // Any remaining exception, such as a parse failure outside the inner
                // JsonSyntaxException handling, reports -2147483646.
                callback.onError(-2147483646);
                callback.onComplete();
            }
        }
    }

    @Deprecated
    public static LoginModel getLoginModel() {
        return loginModel;
    }

    /**
     * Same empty-POST string request as the other guid methods, against getStarterLockOnGuid.
     */
    protected static String getStarterLockOnGuid(int objId) {
        String ret = null;
        try {
            String url = clientApiAddress +
                    "/client/getStarterLockOnGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;

    }

    /**
     * Same request shape, against getStarterLockOffGuid.
     */
    protected static String getStarterLockOffGuid(int objId) {
        String ret = null;
        try {

            String url = clientApiAddress +
                    "/client/getStarterLockOffGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * The command string is appended to the query exactly as given, with no encoding, so it has to
     * be URL-safe.
     */
    protected static String getCarControlCommandGuid(int objId, String command) {

        String ret = null;
        try {
            String url = clientApiAddress +
                    "/client/getCarControlCommandGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId + "&command=" + command;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    /**
     * Same request shape, against getCloseObjLocksGuid.
     */
    protected static String getCloseObjLocksGuid(int objId) {
        String ret = null;
        try {

            String url = clientApiAddress +
                    "/client/getCloseObjLocksGuid?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&objId=" + objId;
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.carControlError);
        }
        return ret;
    }

    public static String toJson(Object value) {
        return JsonHelper.toJson(value);
    }

    /**
     * String.valueOf turns null into "null", so a null field is sent as the JSON string "null";
     * JSONObject.quote adds the quotes and escapes quotes and backslashes in the value.
     */
    private static String quoteLoginValue(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Token mode calls loginExtended2 with a Bearer header; otherwise no Authorization header is
     * sent and the credentials travel inside the JSON body. Any failure returns null.
     */
    protected static ClientStartupData loginExtended(StartupParams param, boolean isGpsEnable, boolean useTokenMode) {
        ClientStartupData ret = null;
        try {

            String url = clientApiAddress + "/client/loginExtended" + (useTokenMode ? "2" : "") + (sessionEnabled ? "?sid=" + getOrCreateSessionId() : "");
            String json = toJson(param);

            // Dołącz dane logowania do JSON-a, gdy nie jest używany token
            if (!useTokenMode) {
                // Relies on toJson producing a JSON object; its last '}' is cut off and the seven
                // login fields are appended before closing it again, so {"A":1} becomes {"A":1,
                // "Company": "...", ...}.
                int place = json.lastIndexOf("}");
                json = json.substring(0, place);

                json += ", " + "\"Company\": " + quoteLoginValue(loginModel.Company);
                json += ", " + "\"CompanyString\": " + quoteLoginValue(loginModel.Company);
                json += ", " + "\"User\": " + quoteLoginValue(loginModel.User);
                json += ", " + "\"UserString\": " + quoteLoginValue(loginModel.User);
                json += ", " + "\"Password\": " + quoteLoginValue(loginModel.Password);
                json += ", " + "\"LoginAsCompany\": " + quoteLoginValue(loginModel.LoginAsCompany);
                json += ", " + "\"LoginAsUser\": " + quoteLoginValue(loginModel.LoginAsUser);
                json += "}";

            }
            long start = new Date().getTime();
            // isGpsEnable is passed as ignoreErrors, so when it is true the short-timeout client
            // is used.
            String response = postRequest(url, json, useTokenMode ? getAuthorization() : null, null, null, isGpsEnable);
            Log.i("DataEngine_login", "loginExtended - api: " + (new Date().getTime() - start) + "ms");
            Type type = new TypeToken<ClientStartupData>() {
            }.getType();
            start = new Date().getTime();
            ret = parseJsonWithType(response, type);
            Log.i("DataEngine_login", "loginExtended - deserialization: " + (new Date().getTime() - start) + "ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
            return null;
        } catch (Exception ex) {
            // inne błędy logowania dają null bez zgłoszenia
            return null;
        }
        return ret;
    }

    /**
     * The whole loginModel is sent as JSON with no Authorization header, to the address current at
     * the time of the call.
     */
    protected static ConfigData getConfigData(LoginModel loginModel) {
        ConfigData ret = null;
        try {
            String url = clientApiAddress + "/client/getConfigData";
            String json = toJson(loginModel);
            long start = new Date().getTime();
            String response = postRequest(url, json, null, null, null, false);
            Log.i("getConfigData", "getConfigData - api call (stream): " + (new Date().getTime() - start) + " ms");
            Type type = new TypeToken<ConfigData>() {
            }.getType();
            start = new Date().getTime();
            ret = parseJsonWithType(response, type);
            Log.i("getConfigData", "getConfigData - DeserializeJson: " + (new Date().getTime() - start) + " ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return ret;
    }

    /**
     * SneakyThrows lets the checked SessionExpiredException that executeRequest throws for an
     * engine restart reply reach the caller undeclared; every other failure is only logged and
     * gives an empty list.
     */
    @SneakyThrows
    public static ArrayList<BravaRaData> getLastObjRecData(int objId, long changeId, int maxRows) {
        ArrayList<BravaRaData> ret = null;

        try {
            // With session enabled the query reads "sid=S&changeId=..."; without it, it starts
            // straight at changeId.
            String start = (sessionEnabled ? "sid=" + getOrCreateSessionId() + "&" : "");
            String url = clientApiAddress +
                    "/client/GetLastObjRecData?" + (start + "changeId=" + changeId + "&maxRows=" + maxRows) + "&objId=" + objId + "&objSharingTypeMask=" + ObjSharingType.getAllMask();
            ret = parseJsonWithType(postEmptyRequest(
                    url, null, null, false), new TypeToken<ArrayList<BravaRaData>>() {
            }.getType());
        } catch (SessionExpiredException ex) {
            throw ex;
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
            ret = new ArrayList<BravaRaData>();
        }
        return ret;
    }

    /**
     * The four coordinates go in the body as one JSON string "fromLat;fromLon;toLat;toLon;", and
     * withTraffic is true only for driving mode.
     */
    protected static ClientMapPointNavigationRoute computeMapPointRoute(ClientMapPointNavigationRouteExtended.NavServerType navServer,
                                                                        int fromLat,
                                                                        int fromLon,
                                                                        int toLat,
                                                                        int toLon,
                                                                        ClientMapPointNavigationRouteExtended.TravelMode mode) {
        ClientMapPointNavigationRoute ret = null;
        try {
            String points = fromLat + ";" + fromLon + ";" + toLat + ";" + toLon + ";";
            String json = (points != null ? toJson(points) : null);
            ret = parseJsonWithType(postRequest(clientApiAddress + "/client/computeMapPointRoute?" +
                    (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + "&priority=" +
                    1 + "&optimise=" + false + "&withoutRoutePoints=" + false + "&withoutGeocoding=" + true + "" +
                    "&withTraffic=" + (mode == ClientMapPointNavigationRouteExtended.TravelMode.driving) +
                    "&navServerType=" + navServer.toString() + "&mode=" + mode, json, getAuthorization(), null, null, false), new TypeToken<ClientMapPointNavigationRoute>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return ret;
    }

    /**
     * Uses rulesApiAddress, which only login assigns; the rule ids are sent as a JSON array body.
     */
    public static ArrayList<DbEventData> getRulesByIds(ArrayList<Integer> ruleIds) {
        ArrayList<DbEventData> rules = null;
        try {
            Log.d("DataEngine", "getRuleById Start");

            long mLoadServerTime = System.currentTimeMillis();
            String response = postRequest(rulesApiAddress +
                    "/rules/rulesbyids", toJson(ruleIds), getAuthorization(), null, null, false);
            Log.d("History", "---GetRulesByIds(KO-call): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");

            Type type = new TypeToken<ArrayList<DbEventData>>() {
            }.getType();

            mLoadServerTime = System.currentTimeMillis();
            Log.d("DataEngine", "getRuleById Gson().fromJson Start");
            rules = parseJsonWithType(response, type);

            Log.d("History", "---GetRulesByIds(deserialization): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");

            Log.d("DataEngine", "getRuleById End.");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.rulesError);
        }
        return rules;
    }

    /**
     * A null objId switches to the driver summary endpoint; a null options argument sends default
     * JoinTracksOptions in the body, but the returned row keeps the caller's original value.
     */
    public static SummaryRow getSummaryRow(Integer objId, DateTime startDate, DateTime stopDate, JoinTracksOptions joinTracksOptions) {
        SummaryRow ret = null;

        try {
            String tmp = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + (objId != null ? "&objId=" + objId : "");
            tmp += "&startDate=" + DateTools.formatDateTime(startDate);
            tmp += "&stopDate=" + DateTools.formatDateTime(stopDate);
            tmp += "&timeZoneId=" + DateTools.getTimeZoneId();

            // Removes the leading '&' left when the session id is off; for example
            // "&objId=5&startDate=..." becomes "objId=5&startDate=...".
            tmp = tmp.startsWith("&") ? tmp.substring(1) : tmp;

            String url = clientApiAddress + (objId != null ? "/client/getSummaryRow" : "history/summaryRowDriver") + "?" + tmp;
            ret = parseJsonWithType(postRequest(url, toJson(joinTracksOptions != null ? joinTracksOptions : new JoinTracksOptions()),
                    getAuthorization(), null, null, false), new TypeToken<SummaryRow>() {
            }.getType());
            if (ret != null) {
                ret.joinTracksOptions = joinTracksOptions;
            }
            return ret;
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return ret;
    }

    /**
     * Same query building as getSummaryRow plus getAsOneDay, but the POST body is empty and objId
     * null selects the driver endpoint.
     */
    protected static ArrayList<HistoryDayData> getDaysWithDistance(Integer objId, DateTime startDate, DateTime stopDate, boolean getAsOneDay) {
        ArrayList<HistoryDayData> ret = null;

        try {
            String tmp = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + (objId != null ? "&objId=" + objId : "");
            tmp += "&startDate=" + DateTools.formatDateTime(startDate);
            tmp += "&stopDate=" + DateTools.formatDateTime(stopDate);
            tmp += "&getAsOneDay=" + getAsOneDay;
            tmp += "&timeZoneId=" + DateTools.getTimeZoneId();

            tmp = tmp.startsWith("&") ? tmp.substring(1) : tmp;

            long mLoadServerTime = System.currentTimeMillis();
            String url = clientApiAddress + (objId != null ? "/client/getDaysWithDistance" : "history/daysWithDistanceDriver") + "?" + tmp;
            ret = parseJsonWithType(postEmptyRequest(url, null, null, false), new TypeToken<ArrayList<HistoryDayData>>() {
            }.getType());
            Log.d("History", "getDaysWithDistance: " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return ret;
    }

    /**
     * The first date argument, named stopDate, is sent as startDate, and the second as stopDate; a
     * null objId selects the driver endpoint.
     */
    public static ArrayList<ClientTrackData> getTrackData(Integer objId, DateTime stopDate, DateTime startDate, JoinTracksOptions joinTracksOptions) {
        // Starts as an empty list so that any exception returns an empty list rather than null.
        ArrayList<ClientTrackData> ret = new ArrayList<>();

        try {
            String tmp = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + (objId != null ? "&objId=" + objId : "");
            tmp += "&startDate=" + DateTools.formatDateTime(stopDate);
            tmp += "&stopDate=" + DateTools.formatDateTime(startDate);
            tmp += "&timeZoneId=" + DateTools.getTimeZoneId();

            tmp = tmp.startsWith("&") ? tmp.substring(1) : tmp;

            String url = clientApiAddress + (objId != null ? "/client/GetTrackDataObj" : "history/trackDataDriver") + "?" + tmp;
            long mLoadServerTime = System.currentTimeMillis();
            // Null options give a null body, which executeRequest sends as an empty JSON-typed
            // body.
            String response = postRequest(url, (joinTracksOptions != null ? toJson(joinTracksOptions) : null), getAuthorization(), null, null, false);
            Log.d("History", "---GetTrackData(KO-call): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");

            Type type = new TypeToken<ArrayList<ClientTrackData>>() {
            }.getType();

            mLoadServerTime = System.currentTimeMillis();
            ret = parseJsonWithType(response, type);
            Log.d("History", "---GetTrackData(deserialization): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }
        return ret;
    }

    /**
     * Same date mapping and endpoint choice as getTrackData, against the track sections endpoints.
     */
    public static ArrayList<TrackSection> getTrackSections(Integer objId, DateTime stopDate, DateTime startDate, JoinTracksOptions joinTracksOptions) {
        ArrayList<TrackSection> ret = new ArrayList<>();

        try {
            String tmp = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + (objId != null ? "&objId=" + objId : "");
            tmp += "&startDate=" + DateTools.formatDateTime(stopDate);
            tmp += "&stopDate=" + DateTools.formatDateTime(startDate);
            tmp += "&timeZoneId=" + DateTools.getTimeZoneId();

            tmp = tmp.startsWith("&") ? tmp.substring(1) : tmp;

            String url = clientApiAddress + (objId != null ? "/client/GetTrackSectionsObj" : "history/trackSectionsDriver") + "?" + tmp;
            long mLoadServerTime = System.currentTimeMillis();
            String response = postRequest(url, (joinTracksOptions != null ? toJson(joinTracksOptions) : null), getAuthorization(), null, null, false);
            Log.d("History", "---GetTrackSections(KO-call): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");

            Type type = new TypeToken<ArrayList<TrackSection>>() {
            }.getType();

            mLoadServerTime = System.currentTimeMillis();
            ret = parseJsonWithType(response, type);
            Log.d("History", "---GetTrackSections(deserialization): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }

        return ret;
    }

    /**
     * Same date mapping as getTrackData; null options are replaced by default JoinTracksOptions in
     * the body.
     */
    public static ArrayList<ClientSimpleEventData> getSimpleEventsForObj(Integer objId, DateTime stopDate,
                                                                         DateTime startDate, int ignoreCloseToAlreadyShownEventsDistance,
                                                                         JoinTracksOptions joinTracksOptions) {
        ArrayList<ClientSimpleEventData> ret = new ArrayList<>();

        try {
            String tmp = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") + (objId != null ? "&objId=" + objId : "");
            tmp += "&startDate=" + DateTools.formatDateTime(stopDate);
            tmp += "&stopDate=" + DateTools.formatDateTime(startDate);
            tmp += "&timeZoneId=" + DateTools.getTimeZoneId();

            tmp = tmp.startsWith("&") ? tmp.substring(1) : tmp;

            String url = clientApiAddress + (objId != null ? "/client/getSimpleEventsObj" : "history/eventsDriver") + "?" + tmp;
            long mLoadServerTime = System.currentTimeMillis();
            String response = postRequest(url, (toJson(joinTracksOptions != null ? joinTracksOptions : new JoinTracksOptions())), getAuthorization(), null, null, false);
            Log.d("History", "---GetSimpleEventsForObj(API-call): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");

            Type type = new TypeToken<ArrayList<ClientSimpleEventData>>() {
            }.getType();

            mLoadServerTime = System.currentTimeMillis();
            ret = parseJsonWithType(response, type);
            Log.d("History", "---GetSimpleEventsForObj(deserialization): " + Long.toString(System.currentTimeMillis() - mLoadServerTime) + " ms");
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.dataError);
        }

        return ret;
    }

    /**
     * Only events whose LastChange is strictly after lastChange are kept; any exception is only
     * logged and returns what was built so far.
     */
    public static ArrayList<ClientSimpleEventData> getAllSimpleEvents(DateTime startDate, DateTime endDate, long newEventRecChangeId, DateTime lastChange) {
        ArrayList<ClientSimpleEventData> ret = new ArrayList<>();
        try {
            String url = clientApiAddress +
                    "/client/getAllSimpleEvents?" + (sessionEnabled ? "sid=" + getOrCreateSessionId() : "") +
                    "&startDate=" + DateTools.formatDateTime(startDate) + "&stopDate=" + DateTools.formatDateTime(endDate) + "&timeZoneId=" + DateTools.getTimeZoneId()
                    + "&newEventRecChangeId=" + newEventRecChangeId + "&lastChange=" + DateTools.formatDateTime(lastChange);
            ret = parseJsonWithType(postEmptyRequest(url, null, null, false),
                    new TypeToken<ArrayList<ClientSimpleEventData>>() {
                    }.getType());
            int i = 0;
            // Filtruj wyniki
            for (i = 0; i < ret.size(); i++) {
                // The index steps back after each removal so the element that moved into slot i is
                // checked too; with LastChange [t0, t2] and lastChange t1 only t2 remains, and an
                // equal time is also removed.
                if (!lastChange.isBefore(ret.get(i).LastChange)) {
                    ret.remove(i);
                    i--;
                }
            }

        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
        }
        return ret;
    }

    /**
     * The two false values become path segments; a missing host returns null straight away, while
     * other errors fall through and return null too.
     */
    public static ArrayList<ShipmentItem> getShipmentItemsByIds(List<Integer> itemsIds) {
        ArrayList<ShipmentItem> ret = null;
        try {
            ret = parseJsonWithType(postRequest(shipmentsApiAddress +
                    "/shipments/getShipmentItemsByIds" + "/" + false + "/" + false, toJson(itemsIds), getAuthorization(), null, null, false), new TypeToken<ArrayList<ShipmentItem>>() {
            }.getType());
        } catch (UnknownHostException ex) {
            errorHandler.reportConnectionError(ex, StringIds.noConnection);
            return null;
        } catch (Exception ex) {
            errorHandler.reportError(ex, StringIds.shipmentItemsError);
        }
        return ret;
    }

    /**
     * The body is {"objIds":[...]} built with JSONObject, or {} when objIds is null; the reply is
     * read as a map from Integer to Integer, and errors are only logged.
     */
    public static HashMap<Integer, Integer> getUnconfirmedEventsCounts(ArrayList<Integer> objIds, int historyDayCount) {
        HashMap<Integer, Integer> retListObjCount = null;
        try {
            String endParams = (sessionEnabled ? "sid=" + getOrCreateSessionId() : "")
                    + "&historyDayCount=" + historyDayCount + "&timeZoneId=" + DateTools.getTimeZoneId();

            String url = clientApiAddress + "/client/getUnconfirmedEventsCountForObjs?" + endParams;
            JSONObject jsonObject = new JSONObject();
            if (objIds != null) jsonObject.put("objIds", new JSONArray(objIds));
            String mLoadServerTime = postJsonRequest(url, jsonObject, getAuthorization(), null, null, false);
            Type type = new com.google.gson.reflect.TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            retListObjCount = parseJsonWithType(mLoadServerTime, type);
            return retListObjCount;
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
        }
        return retListObjCount;
    }

    protected static boolean unsupportedReportRoute(int objId, ReportType reportType, String companyGuid, java.util.Date startDate, java.util.Date endDate, int maxCountInternal) {
        throw new RuntimeException("Brak stosownej metody web api, którą należałoby tu wywołać");
    }

    /**
     * Example: "abc" gives "Bearer abc"; a null or empty token gives null.
     */
    public static String toBearerHeader(String token) {
        return !TextUtils.isEmpty(token) ? "Bearer " + token : null;
    }

    /**
     * Bearer wins whenever a token is set; otherwise the Basic header needs loginModel, which only
     * login assigns.
     */
    public static String getAuthorization() {
        synchronized (tokenLock) {
            return !TextUtils.isEmpty(accessToken) ? toBearerHeader(accessToken) : buildBasicAuth(loginModel);
        }
    }

    public static String getClientApiAddress() {
        return clientApiAddress;
    }

    /**
     * fileParams is the full Authorization header value; a null value sends none. The request may
     * be retried once after a 401.
     */
    public static String getRequest(String url, String fileParams,
                                    HashMap<String, String> headers,
                                    HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return executeRequestWithAuth(url, null, fileParams, HttpMethod.GET, null, headers, errorMessages, ignoreErrors);
    }

    /**
     * Takes the header from getAuthorization at call time, so it uses whatever token is current.
     */
    public static String getRequestWithToken(String url,
                                             HashMap<String, String> headers,
                                             HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return getRequest(url, getAuthorization(), headers, errorMessages, ignoreErrors);
    }

    public static String patchRequest(String url, String body, String fileParams,
                                      HashMap<String, String> headers,
                                      HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return executeRequestWithAuth(url, null, fileParams, HttpMethod.PATCH, body, headers, errorMessages, ignoreErrors);
    }

    public static String postRequest(String url, String body, String fileParams,
                                     HashMap<String, String> headers,
                                     HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return executeRequestWithAuth(url, null, fileParams, HttpMethod.POST, body, headers, errorMessages, ignoreErrors);
    }

    /**
     * Always sends an empty body with the current authorization, which is how the guid and lock
     * endpoints authenticate.
     */
    public static String postEmptyRequest(String url, HashMap<String, String> headers,
                                          HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return postRequest(url, "", getAuthorization(), headers, errorMessages, ignoreErrors);
    }

    /**
     * The JSONObject's text is sent as the body; executeRequest prefers it over a plain body
     * string.
     */
    public static String postJsonRequest(String url, JSONObject jsonObject, String fileParams,
                                         HashMap<String, String> headers,
                                         HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return executeRequestWithAuth(url, jsonObject, fileParams, HttpMethod.POST, null, headers, errorMessages, ignoreErrors);
    }

    public static <T> T parseJson(String jsonData, Class<T> valueClass) {
        return JsonHelper.fromJson(jsonData, valueClass);
    }

    public static <T> T parseJsonWithType(String jsonData, Type valueType) {
        return JsonHelper.fromJsonWithType(jsonData, valueType);
    }

    /**
     * Always allows one token refresh; only the retry inside executeRequest turns this off.
     */
    private static String executeRequestWithAuth(String url, JSONObject jsonObject, String fileParams,
                                                 HttpMethod method, String body, HashMap<String,
            String> headers, HashMap<Integer, String> errorMessages, boolean ignoreErrors)
            throws IOException, SessionExpiredException {
        return executeRequest(url, jsonObject, fileParams, method, body, headers, errorMessages, ignoreErrors, true);
    }

    private static String executeRequest(String url, JSONObject jsonObject, String fileParams,
                                         HttpMethod method, String body, HashMap<String,
            String> headers, HashMap<Integer, String> errorMessages, boolean ignoreErrors, boolean retry)
            throws IOException, SessionExpiredException {

        Request.Builder requestBuilderClient = new Request.Builder().url(url);

        // GET requests carry no body; POST and PATCH with no JSONObject and no body send an empty
        // body typed as JSON.
        if (method == HttpMethod.POST || method == HttpMethod.PATCH) {
            String content;
            if (jsonObject != null) {
                content = jsonObject.toString();
            } else if (body != null) {
                content = body;
            } else {
                content = null;
            }
            RequestBody requestBody = RequestBody.create(content == null ? "" : content, jsonMediaType);

            if (method == HttpMethod.POST) {
                requestBuilderClient.post(requestBody);
            } else if (method == HttpMethod.PATCH) {
                requestBuilderClient.patch(requestBody);
            }
        }

        // Headers are added in a fixed order and later puts override earlier ones, so
        // Authorization, set last, replaces any caller header of that name.
        Map<String, String> map = new HashMap<String, String>();

        map.put("Content-Type", "application/json; charset=UTF-8");

        if (userAgent != null) {
            String ua = System.getProperty("http.agent") + ", " + removePolishDiacritics(userAgent);
            ua = ua.replaceAll("[^\\p{ASCII}]", "");
            map.put("User-Agent", ua);
        }
        if (systemName != null) map.put("X-System", removePolishDiacritics(systemName).replaceAll("[^\\p{ASCII}]", ""));
        if (applicationName != null) map.put("X-Application", removePolishDiacritics(applicationName).replaceAll("[^\\p{ASCII}]", ""));
        if (phoneId != null) map.put("X-Phone", removePolishDiacritics(phoneId).replaceAll("[^\\p{ASCII}]", ""));

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key) != null ? removePolishDiacritics(headers.get(key)).replaceAll("[^\\p{ASCII}]", "") : "";
                map.put(key, value);
            }
        }

        if (fileParams != null) map.put("Authorization", fileParams);

        Headers headerVec = Headers.of(map);
        requestBuilderClient.headers(headerVec);

        Request request = requestBuilderClient.build();

        // ignoreErrors changes only which client, and so which timeouts, the call uses.
        Response response = (ignoreErrors ? shortTimeoutClient : client).newCall(request).execute();

        // A 2xx status with a body returns the text; a failed status or a missing body falls
        // through to the error handling below.
        if (response.isSuccessful() && response.body() != null) {
            String ret = response.body().string();
            // żądanie restartu zgłaszane przez serwer przy pobieraniu ostatnich rekordów
            if (url.toUpperCase().contains("getLastObjRecData".toUpperCase()) && ret.contains("engine restart request")) {
                Log.d("DataEngine", "engine restart request");
                throw new SessionExpiredException();
            }
            // Any successful call marks the app online, undoing an offline mark left by
            // requestAndDispatch.
            NetworkHelper.setIsOnlineViaApiCall(true);
            return ret;
        }

        // The status code stays readable after close, since closing only releases the body.
        response.close();

        // po 401 dla tokena odświeża token i ponawia zapytanie jeden raz
        if (retry && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && fileParams != null && fileParams.contains("Bearer ")) {
            kotlin.Pair<String, CommunicationError> tokenSync = authCommunication.getTokenSync();
            if (tokenSync.getFirst() != null) {
                setAccessToken(tokenSync.getFirst());
                return executeRequest(url, jsonObject, toBearerHeader(tokenSync.getFirst()), method, body, headers, errorMessages, ignoreErrors, false);
            }
            return null;
        }

        // errorMessages maps a status code to text returned as if it were the reply; for example
        // {404: "[]"} makes a 404 return "[]", which parses as an empty list, while unmapped codes
        // return null.
        return errorMessages != null ? errorMessages.get(response.code()) : null;
    }

    /**
     * Reads in chunks of up to 1,000,000 characters until read reports no more; available() only
     * sizes the builder at the start, and the reader uses the platform default charset.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder(inputStream.available());

        int bufferSize = 1000000;
        char[] chars = new char[bufferSize];

        int count = reader.read(chars, 0, chars.length);
        while (count > 0) {
            builder.append(String.valueOf(chars, 0, count));
            count = reader.read(chars, 0, chars.length);
        }
        String ret = builder.toString();
        return ret;
    }
}
