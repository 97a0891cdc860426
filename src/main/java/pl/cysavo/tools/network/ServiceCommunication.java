/*
 * Wraps OkHttp to send GET, POST and PATCH requests with JSON bodies, bearer tokens and sanitised
 * headers, and turns each reply into a Pair of a parsed value or a CommunicationError. Subclasses
 * store the base URL and token through initialize. call serialises the request object and picks
 * the GET, POST or PATCH helper, and every helper funnels into getResponseString.
 * getResponseString builds the request, runs it on the long- or short-timeout client, and returns
 * the body text, a mapped error message or null. call then parses that text into the requested
 * class, treating empty replies and parse failures as errors, and catches exceptions so callers
 * receive a Pair instead of a throw. NetworkHelper's online flag is set true on each successful
 * response and false on each IOException caught in call.
 */
package pl.cysavo.tools.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import app.base2.BaseApplication;

import json.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.MediaType;

import kotlin.Pair;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Base for API clients: initialize supplies base URL and token, and call returns a Pair whose
 * value and error are never both set.
 */
public abstract class ServiceCommunication {
    /**
     * Fetched from the application instance when the class is first loaded, so that instance must
     * already exist; shared by every subclass and used for the error lines written in call.
     */
    protected static Logger log = BaseApplication.getInstance().getLogger();
    private static final String TAG = "ServiceCommunication";

    /**
     * Media type given to every POST and PATCH body built in getResponseString.
     */
    public final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Seconds applied to the call, read, write and connect timeouts of the default client; the
     * short value replaces it when a caller passes withShortTimeout.
     */
    private final int CALL_TIMEOUT_IN_SECONDS = 60;
    private final int CALL_SHORT_TIMEOUT_IN_SECONDS = 10;
    private OkHttpClient client = null;
    private OkHttpClient clientShortTimeout = null;

    /**
     * call sends any action other than POST or GET as PATCH, and getResponseString attaches a body
     * only for POST and PATCH.
     */
    public enum HttpAction {
        GET,
        POST,
        PATCH
    }
    
    /**
     * Set by initialize and cleared by clear, and isInitialized needs both fields non-empty; call
     * takes its base URL as a parameter, so only the token field feeds call.
     */
    protected String apiUrl;
    protected String token;

    public ServiceCommunication() {
        // retryOnConnectionFailure lets OkHttp retry after certain connection problems; the short
        // client below comes from newBuilder, so it shares this client's connection pool and
        // dispatcher.
        client = new OkHttpClient.Builder()
                .callTimeout(CALL_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(CALL_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(CALL_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .connectTimeout(CALL_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Same configuration as the main client, only with shorter timeouts
        clientShortTimeout = client.newBuilder()
                .callTimeout(CALL_SHORT_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(CALL_SHORT_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(CALL_SHORT_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .connectTimeout(CALL_SHORT_TIMEOUT_IN_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds and executes one request and returns the body on success. postData wins over
     * postDataString when both are given. On failure it returns the message mapped to the HTTP
     * status in errorCodesWithMessages, or null when there is no map or no entry. A 401 throws
     * JWTException before the map is consulted, and network IOExceptions propagate to the caller.
     */
    private String getResponseString(String url,
                                     JSONObject postData,
                                     String authorization,
                                     final HttpAction httpAction,
                                     String postDataString,
                                     HashMap<String, String> additionalHeadersToSend,
                                     HashMap<Integer, String> errorCodesWithMessages,
                                     boolean withShortTimeout) throws JWTException, IOException {

        Request.Builder builder = new Request.Builder().url(url);

        // GET gets no body and needs no method call, since the builder defaults to GET.
        if (httpAction == HttpAction.POST || httpAction == HttpAction.PATCH) {
            if (postData != null) {
                postDataString = postData.toString();
            } else if (postDataString == null) {
                postDataString = null;
            }

            // A missing body becomes an empty string, so POST and PATCH always carry a body; for
            // example, a POST with neither postData nor postDataString sends zero bytes with the
            // JSON media type.
            RequestBody postedBody = RequestBody.create(postDataString != null ? postDataString : "", JSON);
            
            if (httpAction == HttpAction.POST) {
                builder.post(postedBody);
            } else if (httpAction == HttpAction.PATCH) {
                builder.patch(postedBody);
            }
        } 

        // Replace polish characters and remove non-ASCII characters from header values
        Map<String, String> headersWithTranslatedValues = new HashMap<>();
        // These two defaults are put first, so an additional header with the same name replaces
        // them.
        headersWithTranslatedValues.put("Content-Type", "application/json; charset=UTF-8");
        // Sends only the language code of the device locale, such as pl or en.
        headersWithTranslatedValues.put("Accept-Language", Locale.getDefault().getLanguage());

        if (additionalHeadersToSend != null) {
            Iterator<String> iterator = additionalHeadersToSend.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Headers.of rejects non-ASCII values, so Polish letters are transliterated and
                // any other non-ASCII character is dropped; for example, "Łódź café" becomes "Lodz
                // caf". A null value becomes an empty string.
                String value = additionalHeadersToSend.get(key) != null ? replacePolishCharacters(additionalHeadersToSend.get(key)).replaceAll("[^\\p{ASCII}]", "") : "";
                headersWithTranslatedValues.put(key, value);
            }
        }

        // Put last, so it overrides any Authorization entry in the additional headers; null, as
        // from an empty token, leaves the header out.
        if (authorization != null) {
            headersWithTranslatedValues.put("Authorization", authorization);
        }

        builder.headers(Headers.of(headersWithTranslatedValues));

        Request request = builder.build();
        // execute blocks the calling thread until the reply arrives or the chosen timeout expires,
        // so this cannot run on Android's main thread.
        Response resp = (withShortTimeout ? clientShortTimeout : client).newCall(request).execute();

        // string() reads the whole body and closes the response, so only the failure path needs
        // the explicit close below.
        if (resp.isSuccessful() && resp.body() != null) {
            String responseString = resp.body().string();
            NetworkHelper.setIsOnlineViaApiCall(true);
            return responseString;
        }

        resp.close();
        // The status code stays readable after close, and a 401 is reported as JWTException
        // whatever errorCodesWithMessages holds.
        if (resp.code() == 401) {
            throw new JWTException();
        }

        if (errorCodesWithMessages != null) {
            // call parses this text like a body, and a null here, from a missing entry, becomes
            // the empty-response error.
            return errorCodesWithMessages.get(resp.code());
        }

        return null;
    }

    /**
     * Maps each of the 18 Polish diacritic letters to its base Latin letter and leaves every other
     * character for the ASCII filter.
     */
    private String replacePolishCharacters(String value) {
        return value
                .replace("ą", "a")
                .replace("Ą", "A")
                .replace("ć", "c")
                .replace("Ć", "C")
                .replace("ę", "e")
                .replace("Ę", "E")
                .replace("ł", "l")
                .replace("Ł", "L")
                .replace("ń", "n")
                .replace("Ń", "N")
                .replace("ó", "o")
                .replace("Ó", "O")
                .replace("ś", "s")
                .replace("Ś", "S")
                .replace("ź", "z")
                .replace("Ź", "Z")
                .replace("ż", "z")
                .replace("Ż", "Z");
    }

    /**
     * The Pair is built raw and the parsed object is cast to V, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    public <V, T extends CommunicationError> Pair<V, T> call(String apiUrl,
                                                               String endpoint,
                                                               Object requestBody,
                                                               Class<V> classTypeOfResponse,
                                                               boolean sendJwt,
                                                               final HttpAction httpAction,
                                                               HashMap<String, String> additionalHeadersToSend,
                                                               HashMap<Integer, String> errorCodesWithMessages,
                                                               boolean withShortTimeout) {
        long startTime = System.currentTimeMillis();
        Pair<V, T> result;
        // Plain concatenation of the apiUrl parameter and endpoint, so the slash between them must
        // come from one of the two.
        String url = apiUrl + endpoint;
        try {
            String requestBodyString = JsonHelper.toJson(requestBody);
            String responseString = null;
            if (httpAction == HttpAction.POST) {
                if (sendJwt) {
                    // getAuthorizationString returns null for an empty token, so sendJwt without a
                    // stored token sends no Authorization header.
                    responseString = getResponseStringHttpPost(url, requestBodyString, getAuthorizationString(token), additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                } else {
                    responseString = getResponseStringHttpPost(url, requestBodyString, null, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                }
            } else if (httpAction == HttpAction.GET) {
                if (sendJwt) {
                    responseString = getResponseStringHttpGet(url, getAuthorizationString(token), additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                } else {
                    responseString = getResponseStringHttpGet(url, null, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                }
            } else {
                if (sendJwt) {
                    responseString = getResponseStringHttpPatch(url, requestBodyString, getAuthorizationString(token), additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                } else {
                    responseString = getResponseStringHttpPatch(url, requestBodyString, null, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
                }
            }

            V responseClass = null;

            // An empty body is a valid result for String callers and is returned as a Pair of ""
            // and null; for other types the same empty text reaches handlePossibleError and
            // becomes an error.
            if (classTypeOfResponse.getSimpleName().equals("String") && responseString != null && responseString.equals("")) {
                result = new Pair(responseString, null);
            } else {
                // Generic erasure makes this cast unchecked, so a CommunicationError can sit in
                // responseClass until the instanceof test below routes it to the error side.
                responseClass = (V) handlePossibleError(responseString);

                if (responseClass == null) {
                    try {
                        // Reached only when handlePossibleError found text worth parsing.
                        responseClass = JsonHelper.fromJson(responseString, classTypeOfResponse);
                    } catch (JsonSyntaxException ex) {
                        // For String targets, text that fails to parse is returned unchanged; for
                        // other targets, the parse exception's message becomes the
                        // CommunicationError.
                        if (classTypeOfResponse.getSimpleName().equals("String")) {
                            responseClass = (V) responseString;
                        } else {
                            responseClass = (V) handleException(ex);
                        }

                        // responseString is non-null here because handlePossibleError turns null
                        // into an error first.
                        log.error(responseString.toString());
                    }
                }

                // Parsed objects that are CommunicationError instances go to the error side of the
                // Pair.
                if (responseClass instanceof CommunicationError) {
                    result = new Pair(null, responseClass);
                } else {
                    result = new Pair(responseClass, null);
                }
            }
        } catch (IOException ex) {
            // Only network failures mark the app offline; other exceptions below leave the flag as
            // it was.
            NetworkHelper.setIsOnlineViaApiCall(false);
            Log.e(TAG, ex.toString());
            log.error(TAG + "; " + ex.toString() + "; url: " + url);
            result = new Pair(null, handleException(ex));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            log.error(TAG + "; " + ex.toString() + "; url: " + url);
            result = new Pair(null, handleException(ex));
        } finally {
            // Runs for every outcome, logging the endpoint and the elapsed milliseconds.
            Log.d(TAG, "call: " + endpoint + ", time: " + (System.currentTimeMillis() - startTime) + "ms");
        }

        return result;
    }

    /**
     * After this, isInitialized is false and requests that send a JWT go out without
     * Authorization.
     */
    public void clear() {
        apiUrl = null;
        token = null;
    }

    /**
     * Uses the stored token, so initialize must have run for the request to carry Authorization.
     */
    public String getResponseStringHttpGet(String url, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseStringHttpGet(url, getAuthorizationString(token), additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    /**
     * Posts an empty string body with the stored token.
     */
    public String getResponseStringHttpPost(String url, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseStringHttpPost(url, "", getAuthorizationString(token), additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    /**
     * Only stores the values; nothing is checked until a request runs.
     */
    public void initialize(String apiUrl, String token) {
        this.apiUrl = apiUrl;
        this.token = token;
    }

    public String getResponseStringHttpGet(String url, String authorization, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseString(url, null, authorization, HttpAction.GET, null, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    /**
     * The JSONObject's toString() becomes the request body.
     */
    public String getResponseStringHttpPost(String url, JSONObject jsonObject, String authorization, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseString(url, jsonObject, authorization, HttpAction.POST, null, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    public String getResponseStringHttpPost(String url, String content, String authorization, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseString(url, null, authorization, HttpAction.POST, content, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    /**
     * A null or empty token yields null, which getResponseString reads as no Authorization header;
     * otherwise a token abc gives "Bearer abc".
     */
    protected String getAuthorizationString(String token) {
        return !TextUtils.isEmpty(token) ? "Bearer " + token : null;
    }

    public String getResponseStringHttpPatch(String url, String content, String authorization, HashMap<String, String> additionalHeadersToSend, HashMap<Integer, String> errorCodesWithMessages, boolean withShortTimeout) throws JWTException, IOException {
        return getResponseString(url, null, authorization, HttpAction.PATCH, content, additionalHeadersToSend, errorCodesWithMessages, withShortTimeout);
    }

    /**
     * Protected, so subclasses can map exceptions differently; the message may be null, since
     * getMessage can return null.
     */
    protected CommunicationError handleException(Exception ex) {
        return new CommunicationError(ex.getMessage());
    }

    /**
     * Treats null, empty and the literal text null as an empty response, and a null return means
     * the text should be parsed. Subclasses can override this to detect error bodies, because call
     * routes any CommunicationError returned here to the error side.
     */
    protected CommunicationError handlePossibleError(String responseJson) {
        if (responseJson == null || responseJson.isEmpty() || responseJson.equals("null")) {
            return new CommunicationError("Api response was empty");
        }
        return null;
    }

    /**
     * True only when both the base URL and the token are non-empty.
     */
    public boolean isInitialized() {
        return !TextUtils.isEmpty(apiUrl) && !TextUtils.isEmpty(token);
    }
}
