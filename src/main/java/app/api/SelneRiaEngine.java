/*
 * Wraps a REST backend as static methods. Most methods build an endpoint path and payload, then
 * hand them, with the shared baseUrl, headers and errorCodeMap, to a DataEngine RequestTask, to
 * DataEngine.requestAndDispatch or to a file upload; results come back through ResultCallback.
 * baseUrl is set by login or by fetchConfig. Methods that can run before login fetch config first
 * when baseUrl is unset and then chain the real request. Responses that carry the user pass
 * through applyUserData, which stores them, makes their relative links absolute, and may start a
 * pending log upload or an application-state broadcast.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import callbacks.ResultCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetErrorCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsDataList;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUsageData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ApplicationState;
import pl.cysavo.pda.android.alttaxishared.data.BuyerDataTypes;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientDrivingStyleSummary;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransactionList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;
import pl.cysavo.pda.android.alttaxishared.data.ContactRequestResponse;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.DeleteAccountResponse;
import pl.cysavo.pda.android.alttaxishared.data.DynamicParkingIconResult;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetRequiredDataResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetReservableObjsResponse;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.NotificationData;
import pl.cysavo.pda.android.alttaxishared.data.ObjOptionData;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.data.PointGroupTypes;
import pl.cysavo.pda.android.alttaxishared.data.PromoData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentHistory;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.data.UserRentsStatistics;
import pl.cysavo.pda.android.alttaxishared.params.ActivateCodeParams;
import pl.cysavo.pda.android.alttaxishared.params.AddInvoicePayerParams;
import pl.cysavo.pda.android.alttaxishared.params.AskForReservationApprovalParams;
import pl.cysavo.pda.android.alttaxishared.params.CancelReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ConsumeReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ContactRequestParams;
import pl.cysavo.pda.android.alttaxishared.params.DeleteAccountParams;
import pl.cysavo.pda.android.alttaxishared.params.ExtendReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.GetActivatePilotGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetBlockPilotjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetBonusParams;
import pl.cysavo.pda.android.alttaxishared.params.GetClientShipmentAdditionalServicesParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCloseObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCodeDetailsParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCurrentParkingParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDrivingStyleSummaryParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingIconParams;
import pl.cysavo.pda.android.alttaxishared.params.GetInvoicePayersParams;
import pl.cysavo.pda.android.alttaxishared.params.GetMyCurrentRentsParams;
import pl.cysavo.pda.android.alttaxishared.params.GetMyObjInputStateParams;
import pl.cysavo.pda.android.alttaxishared.params.GetObjCommandGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetOpenLocksAndStarterLockOffObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetOpenObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetPromoDepositDefinitionParams;
import pl.cysavo.pda.android.alttaxishared.params.GetQuestionnaireParams;
import pl.cysavo.pda.android.alttaxishared.params.GetRegisterCreditCardFormUrlParams;
import pl.cysavo.pda.android.alttaxishared.params.GetRequiredDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetStarterLockOffGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetUserRentsStatisticsParams;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByBeaconParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByGpsParams;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
import pl.cysavo.pda.android.alttaxishared.params.ReportProblemParams;
import pl.cysavo.pda.android.alttaxishared.params.ResetPasswordParams;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;
import pl.cysavo.pda.android.alttaxishared.params.StartUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.StopStartUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageAttemptParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.UseBonusParams;
import pl.cysavo.pda.android.shared.data.ApiInputStateDataList;
import pl.cysavo.pda.android.shared.data.ObjMediaDataParams;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.icons.ObjMediaDataList;
import pl.cysavo.tools.network.ConfigData;
import pl.cysavo.tools.network.JWTCommunication;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.DateRangeList;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;
import pl.garbevio.m.comboclientmobile.tools.DateTools;

import app.async2.DelayedRunner;
import app.base2.BaseApplication;
import app.bitmap2.BitmapUtils;
import app.booking.BookingState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dataengine.DataEngine;
import app.dataengine.DataEngine.FileUploadTask;
import app.dataengine.DataEngine.HttpMethod;
import app.dataengine.DataEngine.RequestTask;
import json.JsonHelper;
import app.lifecycle.ForegroundDetector;
import app.errors.AppLog;
import logging.LoggerProvider;
import app.beacons.SessionManager;
import app.settings.AppSettings;
import tracking.RentLog;

import static app.dataengine.DataEngine.HttpMethod.GET;
import static app.dataengine.DataEngine.HttpMethod.PATCH;
import static app.dataengine.DataEngine.HttpMethod.POST;

public class SelneRiaEngine {

    /**
     * Shared logger, used for the info lines in getKeyServerCommand and registerNotification and
     * for the outcome of the uploads in sendLogs and sendLogsFor.
     */
    protected static Logger logger = LoggerProvider.getInstance().getLogger();

    /**
     * Root address for every request that is not given an explicit one. login sets it from the
     * chosen environment, fetchConfig and fetchConfigDirect overwrite it with the config's client
     * web API address, and clearSession nulls it. Pre-login methods test it for null, and the log
     * methods test it for empty, then fetch config when it is missing.
     */
    private static String baseUrl = null;
    /**
     * Holds the fromDatacenter argument of the last login; login also sends it as an extra in the
     * ready broadcast, and isFromCache reads it back.
     */
    private static boolean fromCache;

    /**
     * The signed-in user. It stays null until login, getMyUser, updateUser, registration or
     * getRequiredData succeeds, and clearSession nulls it again. It is always replaced as a whole
     * through applyUserData, and whenReady waits for it to become non-null.
     */
    private static SelneRiaUserData userData = null;
    /**
     * Built from the startup data during login and left untouched by clearSession;
     * getReservableObjs enriches the returned objects only while it is non-null.
     */
    private static SelneRiaExtendedData extendedData = null;

    /**
     * Reason for a log upload that is still owed. While it is non-null, every applyUserData call
     * starts sendLogs with it, and a successful upload through sendLogs or sendLogsFor resets it
     * to null, so the upload is retried on each user refresh until one succeeds.
     */
    private static String pendingLogReason = null;

    /**
     * Set from outside to ask for an application-state broadcast. applyUserData consumes it only
     * while the app is in the foreground; otherwise it stays set for the next user refresh.
     */
    private static boolean appStateRequested = false;

    /**
     * One map instance passed to every request and upload, so a change made by setInstaller
     * applies to all requests built afterwards. buildHeaders fills it during class initialisation.
     */
    private static HashMap<String, String> headers = buildHeaders();

    /**
     * Table handed to DataEngine with every request, mapping an HTTP status to an error code
     * string: 401 maps to "-21" and 408 maps to "-4". The double-brace form creates an anonymous
     * HashMap subclass whose initialiser adds these two entries.
     */
    private static HashMap<Integer, String> errorCodeMap = new HashMap<Integer, String>()
    {{
        put(HttpURLConnection.HTTP_UNAUTHORIZED, "-21");
        put(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "-4");
    }};

    /**
     * Posts to the logout endpoint with no body. The session is cleared only in onSuccess, so
     * after a failed logout baseUrl and userData keep their values and later calls still use them.
     */
    public static void logout() {
        new RequestTask<>(
                baseUrl,
                "/user/logout",
                null,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                true,
                new ResultCallback<Void>() {
                    @Override
                    public void onError(int errorCode) { }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onSuccess(Void data) {
                        clearSession();
                    }
                }
        ).execute();
    }

    /**
     * Forgets the server address and the user, so the next pre-login call fetches config again and
     * whenReady starts waiting. extendedData, fromCache, headers and the pending flags are left as
     * they are.
     */
    public static void clearSession() {
        baseUrl = null;
        userData = null;
    }

    /**
     * Both date bounds go into the query string, each formatted by DateTools.formatDate, and the
     * POST carries no body; the callback receives the parsed RentHistory.
     */
    public static void getRentHistory(final Date start, final Date stop, ResultCallback<RentHistory> callback) {
        new RequestTask<>(
                baseUrl,
                "/history/getRentHistory?startDate=" + DateTools.formatDate(start) + "&stopDate=" + DateTools.formatDate(stop),
                null,
                RentHistory.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Replaces any earlier Installer value in the shared headers map, so every request built
     * afterwards carries the new value.
     */
    public static void setInstaller(String installer){
        headers.remove("Installer");
        headers.put("Installer", installer);
    }

    /**
     * Bodyless POST whose JSON result is parsed into ChargingStationDataList and passed to the
     * callback unchanged.
     */
    public static void getChargingStationData(ResultCallback<ChargingStationDataList> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getChargingStationData",
                null,
                ChargingStationDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Goes through DataEngine.requestAndDispatch rather than a RequestTask; the body is a freshly
     * built GetPromoDepositDefinitionParams created with no arguments.
     */
    public static void getPromoDepositDefinitions(ResultCallback<PromoDepositDefinitionDataList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/payment/getPromoDepositDefinitions",
                new GetPromoDepositDefinitionParams(),
                PromoDepositDefinitionDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * Same endpoint and payload as getMyCurrentRentsOpt, but issued as a RequestTask with the
     * ninth argument fixed at false.
     */
    public static void getMyCurrentRents(ResultCallback<RentDataList> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getMyCurrentRents",
                new GetMyCurrentRentsParams(),
                RentDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends the shipment id wrapped in ConsumeReservationParams; with the Void result type, the
     * callback learns only success or failure.
     */
    public static void consumeReservation(int shipmentId, ResultCallback<Void> callback ) {
        new RequestTask<>(
                baseUrl,
                "/rent/consumeReservation",
                new ConsumeReservationParams(shipmentId),
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Runs once while the class is initialised, because the headers field initialiser calls it.
     * BookingState must therefore already answer getDeviceGuid at that moment; the guid is
     * captured then and never read again.
     */
    private static HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("Device-Guid", BookingState.getInstance().getDeviceGuid());

        return headers;
    }

    /**
     * Queues a reason for the next log upload, or cancels it when given null. The upload itself
     * starts on the next applyUserData call.
     */
    public static void setPendingLogReason(String logReason) {
        pendingLogReason = logReason;
    }

    /**
     * Bodyless POST whose reply is parsed as ClientPaymentDataList; getPaymentDataDirect sends the
     * same request through DataEngine.requestAndDispatch.
     */
    public static void getPaymentData(ResultCallback<ClientPaymentDataList> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getPaymentData",
                null,
                ClientPaymentDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }
    /**
     * Bodyless POST to the payment status endpoint, sent as a RequestTask;
     * getClientPaymentStatusDirect is the requestAndDispatch counterpart.
     */
    public static void getClientPaymentStatus(ResultCallback<ClientPaymentStatusData> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getClientPaymentStatusData",
                null,
                ClientPaymentStatusData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Identical endpoint, response type and flags to getClientPaymentStatus; only the dispatch
     * differs, going through DataEngine.requestAndDispatch instead of a RequestTask.
     */
    public static void getClientPaymentStatusDirect(ResultCallback<ClientPaymentStatusData> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/payment/getClientPaymentStatusData",
                null,
                ClientPaymentStatusData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * requestAndDispatch twin of getPaymentData, with the same endpoint, no body and the same
     * flags.
     */
    public static void getPaymentDataDirect(ResultCallback<ClientPaymentDataList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/payment/getPaymentData",
                null,
                ClientPaymentDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * The payment id is appended as a path segment, so 17 gives "/payment/sendLinkPayment/17"; the
     * server's answer is parsed as ClientPaymentStatusData.
     */
    public static void sendPaymentLink(int paymentId, ResultCallback<ClientPaymentStatusData> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/sendLinkPayment/" + paymentId,
                null,
                ClientPaymentStatusData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The deposit id becomes the last path segment and no body is sent; the reply is parsed as
     * ClientPaymentStatusData, as in sendPaymentLink.
     */
    public static void forceCardPayment(int depositId, ResultCallback<ClientPaymentStatusData> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/forceCardPayment/" + depositId,
                null,
                ClientPaymentStatusData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Payment id and language form the path, so 5 and "en" give
     * "/payment/getRegisterCreditCardFormUrl/5/en", while the return URL travels in the body. The
     * callback receives the form address as a plain String.
     */
    public static void getRegisterCreditCardFormUrl(int paymentId, String returnUrl, String language, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getRegisterCreditCardFormUrl/" + paymentId + "/" + language,
                new GetRegisterCreditCardFormUrlParams(returnUrl),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The card id is a path segment and no body is sent; the server's answer is parsed into a
     * Boolean.
     */
    public static void deleteCreditCard(int creditCardId, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/deleteCreditCard/" + creditCardId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Bodyless POST returning MultiMoneyBox; getMoneyBoxDirect is the requestAndDispatch variant.
     */
    public static void getMoneyBox(ResultCallback<MultiMoneyBox> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getMoneyBox",
                null,
                MultiMoneyBox.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }
    /**
     * Same request as getMoneyBox, sent through DataEngine.requestAndDispatch.
     */
    public static void getMoneyBoxDirect(ResultCallback<MultiMoneyBox> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/payment/getMoneyBox",
                null,
                MultiMoneyBox.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * As in getRentHistory, both dates are formatted with DateTools.formatDate into the query
     * string and the POST has no body.
     */
    public static void getMoneyBoxDepositHistory(final Date startDate, final Date stopDate, ResultCallback<ClientMoneyBoxDepositTransactionList> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getMoneyBoxTransactionDepositHistory?startDate=" + DateTools.formatDate(startDate) + "&stopDate=" + DateTools.formatDate(stopDate),
                null,
                ClientMoneyBoxDepositTransactionList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Can run before login. When baseUrl is null, it first fetches config from the application's
     * API address, using the support label as the company, and sends the code lookup only after
     * that succeeds; otherwise it sends the lookup at once.
     */
    public static void getCodeDetails(final String code, final ResultCallback<GetCodeDetailsResponse> callback) {
        if ((baseUrl == null)) {
            fetchConfig(
                    BaseApplication.getInstance().getApiAddress(),
                    BaseApplication.getInstance2().getSupportLabel(),
                    null,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            // A config failure ends the caller's flow here, so both onError and
                            // onComplete are delivered to keep the caller's usual
                            // error-then-complete sequence.
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        // Left empty because on success the chained code request reports its own
                        // onComplete; forwarding this one as well would give the caller two
                        // completions.
                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            // baseUrl is non-null here because fetchConfig stores the config's
                            // address before it calls onSuccess. This request and the one in the
                            // else branch pass false as the fifth argument and true as the ninth,
                            // unlike most calls in this class.
                            new RequestTask<>(
                                    baseUrl,
                                    "/payment/getCodeDetails",
                                    new GetCodeDetailsParams(code),
                                    GetCodeDetailsResponse.class,
                                    false,
                                    POST,
                                    headers,
                                    errorCodeMap,
                                    true,
                                    callback
                            ).execute();
                        }
                    }
            );
        } else {
            new RequestTask<>(
                    baseUrl,
                    "/payment/getCodeDetails",
                    new GetCodeDetailsParams(code),
                    GetCodeDetailsResponse.class,
                    false,
                    POST,
                    headers,
                    errorCodeMap,
                    true,
                    callback
            ).execute();
        }
    }

    /**
     * Sends the code and issuer in ActivateCodeParams. Unlike getCodeDetails, it assumes baseUrl
     * is already set and fetches no config.
     */
    public static void activateCode(final String code, String issuer, ResultCallback<FutureReservationActivateCodeResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/activateCode",
                new ActivateCodeParams(code, issuer),
                FutureReservationActivateCodeResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Wraps the payer in AddInvoicePayerParams and forwards the Boolean reply as it is.
     */
    public static void addInvoicePayer(ClientInvoicePayer invoicePayer, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/addInvoicePayer",
                new AddInvoicePayerParams(invoicePayer),
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Both ids are nullable Integers passed unchanged into GetInvoicePayersParams, so either may
     * be sent as null.
     */
    public static void getInvoicePayers(Integer customerId, Integer clientId, ResultCallback<GetInvoicePayersResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/getInvoicePayers",
                new GetInvoicePayersParams(customerId, clientId),
                GetInvoicePayersResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The minimum bonus value travels in GetBonusParams, and the reply is parsed as
     * ClientBonusDataList.
     */
    public static void getBonus(int minBonusValue, ResultCallback<ClientBonusDataList> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getBonus",
                new GetBonusParams(minBonusValue),
                ClientBonusDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The caller's UseBonusParams object is sent as the body without being modified.
     */
    public static void useBonus(UseBonusParams useBonusParams, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/useBonus",
                useBonusParams,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Caller-built MakeDepositParams are sent directly, and the reply is parsed as
     * MakeDepositResponse.
     */
    public static void makeDeposit(MakeDepositParams makeDepositParams, ResultCallback<MakeDepositResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/payment/makeDeposit",
                makeDepositParams,
                MakeDepositResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The guid is a path segment and the ApplicationState object is the body; only success or
     * failure comes back.
     */
    public static void saveApplicationState(String guid, ApplicationState applicationState, ResultCallback<Void> callback) {
        new RequestTask<>(
                baseUrl,
                "/report/saveApplicationState/" + guid,
                applicationState,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Packs the shipment id, rent value, event and message into SendRentInfoLogParams; the Void
     * result carries no data.
     */
    public static void sendRentInfoLog(int shipmentId, int rentValue, SendRentInfoLogParams.Events event, String message, ResultCallback<Void> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/sendRentInfoLog",
                new SendRentInfoLogParams(shipmentId, rentValue, event, message),
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Uses GET with the error code and the device's default language in the path, so code 12 under
     * an English locale gives "/user/getErrorCodeDetails/12/en". Like getCodeDetails, it passes
     * false as the fifth argument and true as the ninth.
     */
    public static void getErrorCodeDetails(final int errorCode, ResultCallback<GetErrorCodeDetailsResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/getErrorCodeDetails/" + errorCode + "/" + Locale.getDefault().getLanguage(),
                null,
                GetErrorCodeDetailsResponse.class,
                false,
                GET,
                headers,
                errorCodeMap,
                true,
                callback
        ).execute();
    }

    /**
     * The point id is a query parameter and no body is sent; the callback gets the response as an
     * unparsed String.
     */
    public static void getArea(int pointId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getArea?pointId=" + pointId,
                null,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Builds the query from the group type's numeric value and the parent group id; the callback
     * gets the raw response String.
     */
    public static void getAreas(PointGroupTypes pointGroupType, int parentGroupId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getAreas?areaType=" + pointGroupType.getValue() + "&groupId=" + parentGroupId,
                null,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    public static void getAvailability(DateRange dateRange, Integer baseId, Integer objId, int reservationTimeMinutes,
                                       Integer paymentId, boolean canSwitchBetweenPrivateAndCorporate, ResultCallback<DateRangeList> callback) {
        // Every filter goes into the query string. A null id is written as the literal text
        // "null", so baseId null with objId 8 gives "&baseId=null&objId=8", while the duration and
        // the switch flag are always present. dateRange must be non-null, because both of its
        // bounds are formatted with DateTools.formatDateTime.
        new RequestTask<>(
                baseUrl,
                "/rent/getAvailability?startDate=" + DateTools.formatDateTime(dateRange.StartTime) +
                    "&stopDate=" + DateTools.formatDateTime(dateRange.StopTime) +
                    "&baseId=" + ((baseId != null) ? baseId : "null") +
                    "&objId=" + ((objId != null) ? objId : "null") +
                    "&forMinutes=" + reservationTimeMinutes +
                    "&paymentId=" + ((paymentId != null) ? paymentId : "null") +
                    "&canSwitchBetweenPrivateAndCorporate=" + canSwitchBetweenPrivateAndCorporate,
                null,
                DateRangeList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Puts every contact field into ContactRequestParams; customerId is an Integer and may be
     * null.
     */
    public static void requestContact(int objId, String contactPhone, String contactEmail, String contactName, Integer customerId, ResultCallback<ContactRequestResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/contactRequest",
                new ContactRequestParams(objId, contactPhone, contactEmail, contactName, customerId),
                ContactRequestResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends the auth code as the guid query value together with the shipment id, with no body; the
     * server's answer is parsed as a Boolean.
     */
    public static void isObjOpened(int shipmentId, String authCode, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/isObjOpened?guid=" + authCode + "&shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The id list is wrapped in GetMyObjInputStateParams; getObjInputStatesDirect sends the same
     * payload through requestAndDispatch.
     */
    public static void getObjInputStates(ArrayList<Integer> objIdList, ResultCallback<ApiInputStateDataList> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getMyObjInputState",
                new GetMyObjInputStateParams(objIdList),
                ApiInputStateDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same endpoint and payload as getObjInputStates, dispatched through
     * DataEngine.requestAndDispatch.
     */
    public static void getObjInputStatesDirect(ArrayList<Integer> objIdList, ResultCallback<ApiInputStateDataList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/client/getMyObjInputState",
                new GetMyObjInputStateParams(objIdList),
                ApiInputStateDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * Dispatched through requestAndDispatch. The range bounds go into the query string, formatted
     * with DateTools.formatDateTime rather than formatDate as in the history calls.
     */
    public static void getReservations(DateRange dateRange, ResultCallback<ReservationList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/rent/getReservations?startDate=" + DateTools.formatDateTime(dateRange.StartTime) +
                        "&stopDate=" + DateTools.formatDateTime(dateRange.StopTime),
                null,
                ReservationList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * The shipment id goes in the query string and no body is sent; the Boolean reply is forwarded
     * as it is.
     */
    public static void removeReservation(int shipmentId, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/removeReservation?shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends the shipment id in AskForReservationApprovalParams and forwards the Boolean reply.
     */
    public static void askForReservationApproval(int shipmentId, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/askForReservationApproval",
                new AskForReservationApprovalParams(shipmentId),
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Writes the shipment id to RentLog before building the request, so the attempt is logged
     * whatever the outcome; the reply is parsed as RentData.
     */
    public static void extendReservation(ExtendReservationParams extendReservationParams, ResultCallback<RentData> callback) {
        RentLog.logInfo("extendReservation" + ", shipmentId: " + extendReservationParams.ShipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/extendReservation",
                extendReservationParams,
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The guid getters from here to getOpenLocksGuid share one shape: the object id is wrapped in
     * an endpoint-specific params class, posted, and the guid comes back as a plain String.
     */
    public static void getOpenObjGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getOpenObjGuid",
                new GetOpenObjGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same shape as getOpenObjGuid, with the id wrapped in GetCloseObjGuidParams.
     */
    public static void getCloseObjGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getCloseObjGuid",
                new GetCloseObjGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Wraps the id in GetBlockPilotjGuidParams; the guid comes back as a String.
     */
    public static void getBlockPilotGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getBlockPilotGuid",
                new GetBlockPilotjGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Wraps the id in GetActivatePilotGuidParams and returns the guid String.
     */
    public static void getActivatePilotGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getActivatePilotGuid",
                new GetActivatePilotGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Wraps the id in GetStarterLockOffGuidParams and returns the guid String.
     */
    public static void getStarterLockOffGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getStarterLockOffGuid",
                new GetStarterLockOffGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Wraps the id in GetOpenLocksAndStarterLockOffObjGuidParams; one guid String comes back for
     * the combined command.
     */
    public static void getOpenLocksGuid(int objId, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getOpenLocksAndStarterLockOffObjGuid",
                new GetOpenLocksAndStarterLockOffObjGuidParams(objId),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Unlike the guid getters, it puts the object id in the query string and sends no body; an
     * info line is logged first.
     */
    public static void getKeyServerCommand(int objId, ResultCallback<String> callback) {
        logger.info("getKeyServerCommand");

        new RequestTask<>(
                baseUrl,
                "/client/getKeyServerCommand?objId=" + objId,
                null,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends both the object id and the command name in GetObjCommandGuidParams and returns the
     * guid as a String.
     */
    public static void getObjCommandGuid(int objId, String command, ResultCallback<String> callback)
    {
        new RequestTask<>(
                baseUrl,
                "/client/getObjCommandGuid",
                new GetObjCommandGuidParams(objId, command),
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Puts the guid and the shipment id in the query string, with no body, and parses the answer
     * as a Boolean.
     */
    public static void isStarterLockOff(int shipmentId, String authCode, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/isStarterLockOff?guid=" + authCode + "&shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same query shape as isStarterLockOff, sent to the pilot-activated endpoint.
     */
    public static void isPilotActivated(int shipmentId, String guid, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/isPilotActivated?guid=" + guid + "&shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same query shape as isPilotActivated, sent to the deactivation endpoint.
     */
    public static void isPilotDeactivated(int shipmentId, String guid, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/isPilotDeactivated?guid=" + guid + "&shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same guid and shipment query shape as isObjOpened, sent to the closed-state endpoint.
     */
    public static void isObjClosed(int shipmentId, String guid, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/isObjClosed?guid=" + guid + "&shipmentId=" + shipmentId,
                null,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The company id and the variant flag are path segments, so 4 and true give
     * "/client/getCompanyImage/4/true"; the image comes back as a String and is not decoded here.
     */
    public static void getCompanyImage(int companyId, boolean variant, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getCompanyImage/" + companyId + "/" + variant,
                null,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * ObjOptionData carries the object id, the value and the option name; the reply is parsed as a
     * Boolean.
     */
    public static void setObjOptionData(int objId, boolean value, String option, ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/setObjOptionData",
                new ObjOptionData(objId, value, option),
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Posts a GetUserRentsStatisticsParams created with no arguments; the reply is parsed as
     * UserRentsStatistics.
     */
    public static void getUserRentsStatistics(ResultCallback<UserRentsStatistics> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getUserRentsStatistics",
                new GetUserRentsStatisticsParams(),
                UserRentsStatistics.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The KnownDamage itself is the body, and the server's reply is parsed into a new KnownDamage
     * instance.
     */
    public static void saveKnownDamage(KnownDamage knownDamage, ResultCallback<KnownDamage> callback) {
        new RequestTask<>(
                baseUrl,
                "/proxy/service/v1/knownDamages",
                knownDamage,
                KnownDamage.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * GET through the proxy path. The filter id joins the session user's ServerId and the object
     * id with an underscore, so ServerId 3 with objId 42 gives "3_42"; SessionManager must
     * therefore already hold user data. The raw list is filtered before it reaches the caller.
     */
    public static void getKnownDamages(int objId, ResultCallback<KnownDamageList> callback) {
        new RequestTask<>(
                baseUrl,
                "/proxy/service/v1/knownDamages?visible_for_users=true&obj_id=" + SessionManager.getInstance().getUserData().ServerId + "_" + objId,
                null,
                KnownDamageList.class,
                true,
                GET,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<KnownDamageList>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(KnownDamageList knownDamageList) {
                        // A fresh list, so only active damages reach the caller and inactive ones
                        // are dropped.
                        KnownDamageList list = new KnownDamageList();

                        for (int i = 0; i < knownDamageList.size(); i++) {
                            if (knownDamageList.get(i).isActive()) {
                                // Numbers the kept damages from 1 in their original order: for
                                // [active, inactive, active], the two kept entries get 1 and 2.
                                // The index is written into the element objects from the response
                                // before they are added.
                                knownDamageList.get(i).index = list.size() + 1;
                                list.add(knownDamageList.get(i));
                            }
                        }


                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                }
        ).execute();
    }

    /**
     * Logs to RentLog before sending. The StopUsageProblems object is the body, and only success
     * or failure comes back.
     */
    public static void reportStopUsageProblem(StopUsageProblems stopUsageProblems, ResultCallback<Void> callback) {
        RentLog.logInfo("stopUsageProblem");

        new RequestTask<>(
                baseUrl,
                "/rent/stopUsageProblem/",
                stopUsageProblems,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same log-then-post pattern as reportStopUsageProblem, with StopUsageAttemptParams as the
     * body.
     */
    public static void stopUsageAttempt(StopUsageAttemptParams stopUsageAttemptParams, ResultCallback<Void> callback) {
        RentLog.logInfo("stopUsageAttempt");

        new RequestTask<>(
                baseUrl,
                "/rent/stopUsageAttempt/",
                stopUsageAttemptParams,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    public static void getReservationCost(ReservationData reservationData, ResultCallback<ReservationData> callback) {
        // Works on a copy so the caller's object keeps its time zone. Only the copy's start and
        // stop are moved to UTC, which changes their zone but not the instant, before it is sent.
        ReservationData reservationData2 = new ReservationData(reservationData);
        reservationData2.StartTime = reservationData2.StartTime.withZone(DateTimeZone.UTC);
        reservationData2.StopTime = reservationData2.StopTime.withZone(DateTimeZone.UTC);

        new RequestTask<>(
                baseUrl,
                "/rent/getReservationCost",
                reservationData2,
                ReservationData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The rent type and the default language form the path, and the reservation data is the body;
     * the price list arrives as a raw String.
     */
    public static void getPriceListForGroup(ReservationData reservationData, int rentType, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/getPriceListForGroup/" + rentType + "/" + Locale.getDefault().getLanguage(),
                reservationData,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Logs to RentLog first, then posts the params to a path with a trailing slash; the Void
     * result carries no data.
     */
    public static void reportObjReachedByBeacon(ObjReachedByBeaconParams objReachedByBeaconParams, ResultCallback<Void> callback) {
        RentLog.logInfo("objReachedByBeacon");

        new RequestTask<>(
                baseUrl,
                "/rent/objReachedByBeacon/",
                objReachedByBeaconParams,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * GPS counterpart of reportObjReachedByBeacon, with the same log-then-post order.
     */
    public static void reportObjReachedByGps(ObjReachedByGpsParams objReachedByGpsParams, ResultCallback<Void> callback) {
        RentLog.logInfo("objReachedByGps");

        new RequestTask<>(
                baseUrl,
                "/rent/objReachedByGps/",
                objReachedByGpsParams,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Reduces each enum argument to its value field for ObjActionExecutedParams. The long duration
     * is narrowed with an int cast, so values outside the int range wrap.
     */
    public static void reportObjAction(int shipmentId, int objId, ObjActionExecutedParams.Actions action, ObjActionExecutedParams.Results result, ObjActionExecutedParams.Mediums medium, long actionDuration, ResultCallback<Void> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/objActionExecuted",
                new ObjActionExecutedParams(shipmentId, objId, action.value, result.value, medium.value, (int) actionDuration),
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Single-id convenience wrapper: it boxes objId into a one-element array and delegates to
     * fetchObjMediaDataList.
     */
    public static void getObjMediaData(int objId, ObjMediaData.MediaTypes mediaTypes, ResultCallback<ObjMediaDataList> callback) {
        fetchObjMediaDataList(new Integer[]{objId}, mediaTypes, callback);
    }

    public static void fetchObjMediaDataList(final Integer[] objIds, final ObjMediaData.MediaTypes mediaTypes, final ResultCallback<ObjMediaDataList> callback) {
        ObjMediaDataParams o = new ObjMediaDataParams();
        o.ObjIds = objIds;
        // The body holds the given ids plus a one-element MediaTypes array containing the numeric
        // value of the single requested type.
        o.MediaTypes = new long[]{ mediaTypes.getValue() };

        new RequestTask<>(
                baseUrl,
                "/client/getObjMediaData",
                o,
                ObjMediaDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<ObjMediaDataList>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(ObjMediaDataList list) {
                        if (callback != null) {
                            if (list.size() > 0) {
                                callback.onSuccess(list);
                            } else {
                                // An empty but successful response becomes error -7, so callers
                                // see onSuccess only with at least one entry; onComplete is
                                // forwarded separately by the wrapper.
                                callback.onError(-7);
                            }
                        }
                    }
                }
        ).execute();
    }

    /**
     * Sets the flag that applyUserData reads; see the appStateRequested field.
     */
    static public void setAppStateRequested(boolean isAppStateRequested) {
        appStateRequested = isAppStateRequested;
    }

    /**
     * Reports whether an application-state broadcast is still owed. The flag is cleared only by
     * applyUserData or by setAppStateRequested(false).
     */
    static public boolean isAppStateRequested() {
        return appStateRequested;
    }

    /**
     * Wraps the notification token in NotificationData and logs an info line first; the reply is
     * parsed as a Boolean.
     */
    public static void registerNotification(String notificationToken, ResultCallback<Boolean> callback) {
        logger.info("Registering for notification");

        new RequestTask<>(
                baseUrl,
                "/notification/register",
                new NotificationData(notificationToken),
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Mirror of registerNotification for the unregister endpoint, without the log line.
     */
    public static void unregisterNotification(String notificationToken, final ResultCallback<Boolean> callback) {
        new RequestTask<>(
                baseUrl,
                "/notification/unregister",
                new NotificationData(notificationToken),
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Work to run once user data is present; see whenReady.
     */
    public interface ReadyCallback {
        void execute();
    }

    /**
     * Reschedules itself through DelayedRunner every 500 ms while userData is null, with no retry
     * limit, so the callback never runs if user data never arrives. Once userData is set, the
     * callback runs directly on the calling path.
     */
    public static void whenReady(final ReadyCallback readyCallback) {
        // If user data is not there yet, poll again later
        if (userData == null) {
            DelayedRunner.postDelayedHandler(
                    new DelayedRunner.DelayedCallback() {
                        @Override
                        public void delayedMethodToCall() {
                            whenReady(readyCallback);
                        }
                    },
                    500L
            );
        }
        // Otherwise execute the desired method
        else {
            readyCallback.execute();
        }
    }

    /**
     * Dispatched through requestAndDispatch. canShowMessage fills the ninth argument, which the
     * RequestTask variant getMyCurrentRents fixes at false.
     */
    public static void getMyCurrentRentsOpt(boolean canShowMessage, ResultCallback<RentDataList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/rent/getMyCurrentRents",
                new GetMyCurrentRentsParams(),
                RentDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                canShowMessage,
                callback
        );
    }

    /**
     * Writes the object id and shipment id to RentLog before the request goes out; the caller's
     * ReservationData is the body and the reply is parsed as RentData.
     */
    public static void startReservation(ReservationData reservationData, ResultCallback<RentData> callback) {
        RentLog.logInfo("startReservation, objId: " + reservationData.ObjId + ", shipmentId: " + reservationData.ShipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/startReservation",
                reservationData,
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Logs the shipment id, then sends it with the object state and the nullable confirmation in
     * CancelReservationParams.
     */
    public static void cancelReservation(int shipmentId, ObjStateData objStateData, Boolean confirmed, ResultCallback<RentData> callback) {
        RentLog.logInfo("cancelReservation, shipmentId: " + shipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/cancelReservation",
                new CancelReservationParams(shipmentId, objStateData, confirmed),
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Requests the user in the device's default language. The wrapper stores the result through
     * applyUserData before calling the caller's onSuccess, so getUserData already returns the new
     * user inside that callback.
     */
    public static void getMyUser(final ResultCallback<SelneRiaUserData> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/getMyUser" + "?culture=" + Locale.getDefault().getLanguage(),
                null,
                SelneRiaUserData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<SelneRiaUserData>() {
                    @Override
                    public void onSuccess(SelneRiaUserData selneRiaUserData) {
                        applyUserData(selneRiaUserData);

                        if (callback != null) {
                            callback.onSuccess(selneRiaUserData);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Returns the stored instance itself, so in-place changes such as those made by
     * acceptTermsOfUse and the agreement callbacks are visible to every holder.
     */
    public static SelneRiaUserData getUserData() {
        return userData;
    }

    /**
     * The same null test that whenReady uses to decide whether to wait.
     */
    public static boolean hasUserData() {
        return userData != null;
    }

    /**
     * Logs the user in, based on the input model
     */
    public static int login(Context context, LoginModel loginModel, String selectedEnvironment, ComboStartupParams clientStartupData, boolean fromDatacenter, boolean useCache) {
        // baseUrl must be set before applyUserData runs below, because that call prefixes the
        // terms and promo links with it. The method returns 1 on success, -12 for an unverified
        // email the app does not allow, -3 for an inactive user, an error code carried in the
        // additional data, or -10 otherwise.
        fromCache = fromDatacenter;
        baseUrl = selectedEnvironment;
        SelneRiaUserData selneRiaUserData = null;

        // Without additional data nothing is parsed and -10 is returned, although fromCache and
        // baseUrl have already been overwritten.
        if (clientStartupData.AdditionalData == null) {
            return -10;
        }

        try {
            // Only JsonSyntaxException is caught; when it is thrown, selneRiaUserData stays null
            // and control reaches the error-code branch further down.
            selneRiaUserData = JsonHelper.parseJson(clientStartupData.AdditionalData.getData(), SelneRiaUserData.class);

            // If the startup data has a password, then store it
            if (TextUtils.isEmpty(selneRiaUserData.Password)) {
                // Not there, so let's use the one from the login model
                selneRiaUserData.Password = loginModel.Password;
            } else {
                // There is a password already, so update the login model with it
                loginModel.Password = selneRiaUserData.Password;
                // The JWT layer is updated only when it is already initialised; in this branch the
                // password is saved through AppSettings either way.
                if (JWTCommunication.INSTANCE.isInitialized()) {
                    JWTCommunication.INSTANCE.setPassword(selneRiaUserData.Password);
                }

                // Store this password into the settings
                AppSettings.Companion.getInstance().setEncryptedPassword(selneRiaUserData.Password);
                AppSettings.Companion.getInstance().save();
            }

            // The email always comes from the login model and overrides whatever the startup data
            // held.
            selneRiaUserData.Email = loginModel.User;
            applyUserData(selneRiaUserData);

            // Built from the extended part of the startup data; this line runs only when parsing
            // and applyUserData have not thrown.
            extendedData = new SelneRiaExtendedData(clientStartupData.ExtendedData.getData());
        } catch (JsonSyntaxException e) {
            AppLog.logError("SelneRiaEngine", e.toString());
        }

        // If we could create user data from the json, then continue
        if (selneRiaUserData != null) {
            // At this point userData and selneRiaUserData are the same object. The verification
            // check is skipped when the application allows unverified emails.
            if (!userData.UserEmailVerified && !BaseApplication.getInstance2().allowsUnverifiedEmail()) {
                return -12;
            }

            if (userData.IsInactive) {
                return -3;
            }

            // Fire up a broadcasting event that we are good to go, since we have the user data
            if (useCache) {
                // Sent only when useCache is true, with the stored fromCache value under the extra
                // key. Without it, login still returns 1 but broadcasts nothing.
                Intent i = new Intent("pl.cysavo.pda.android.alttaxishared.engine.selneRiaDataReady");
                i.putExtra("ALT_TAXI_DATA_READY_FROM_CACHE_KEY", fromCache);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            return 1;
        }
        // If there is no user data, then this must be an error
        else if (clientStartupData.AdditionalData != null) {
            // In this case, the error code is the additional data contents
            try {
                // AdditionalData is non-null here, because the method returned -10 earlier
                // otherwise, so its text is tried as an error code: "-5" yields -5, while
                // non-numeric text logs a warning and falls through to -10.
                return Integer.parseInt(clientStartupData.AdditionalData.getData());
            } catch (NumberFormatException e) {
                // This will resolve to a generic error message
                AppLog.logWarning("SelneRiaEngine", "Login failed, but in clientStartupData.AdditionalData was not an error code");
            }
        }

        return -10;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isFromCache() {
        return fromCache;
    }

    public static SelneRiaExtendedData getExtendedData() {
        return extendedData;
    }

    /**
     * Reads the http.agent system property and upper-cases it so the model check ignores case; a
     * missing property gives false.
     */
    public static boolean isAleL21Device() {
        String userAgent = System.getProperty("http.agent");
        return userAgent != null && userAgent.toUpperCase().contains("ALE-L21");
    }

    // Stores the user data in the engine and adjusts the data within
    private static void applyUserData(SelneRiaUserData selneRiaUserData) {
        // Stores the object itself and then edits it in place. The URL prefixing is not
        // idempotent: applying it twice to the same object would prefix the links twice. Every
        // caller passes a freshly parsed object.
        userData = selneRiaUserData;

        // Adjust the data within, if any
        if (selneRiaUserData.TermsOfUseData != null) {
            // Uses the static baseUrl, so it must already be set; each non-empty link becomes
            // baseUrl + "/" + the relative value.
            prefixTermsOfUseUrls(selneRiaUserData.TermsOfUseData, baseUrl);
        }

        if (selneRiaUserData.PromoData != null) {
            prefixPromoUrl(selneRiaUserData.PromoData, baseUrl);
        }

        // Starts sendLogs as a non-automatic upload with no callback; the reason is cleared only
        // when that upload succeeds.
        if (pendingLogReason != null) {
            sendLogs(false, pendingLogReason, null);
        }

        // The flag is cleared only after the broadcast, and only while the app is in the
        // foreground; in the background the request is kept for a later call.
        if (appStateRequested && ForegroundDetector.getInstance().isForeground()) {
            Intent requestAppStateIntent = new Intent("APPLICATION_STATE_REQUEST");
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(requestAppStateIntent);
            appStateRequested = false;
        }
    }

    /**
     * The flag is a bit mask of SelneRiaUserData.DataType values. The response replaces the stored
     * user, and side effects follow only for the bits that were sent.
     */
    public static void updateUser(SelneRiaUserData updatedUserData, final long userDataTypeFlag, final ResultCallback<SelneRiaUserData> callback) {
        // Both the data-type flag and the language go into the URL, so flag 6 under English gives
        // "/user/update/6?culture=en", and updatedUserData is the body.
        new RequestTask<>(
                baseUrl,
                "/user/update/" + userDataTypeFlag + "?culture=" + Locale.getDefault().getLanguage(),
                updatedUserData,
                SelneRiaUserData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<SelneRiaUserData>() {
                    @Override
                    public void onSuccess(SelneRiaUserData selneRiaUserData) {
                        applyUserData(selneRiaUserData);

                        // If the user has a new password, then reset the password in the login model
                        if ((userDataTypeFlag & SelneRiaUserData.DataType.Password.getValue()) > 0) {
                            // The bitwise AND is non-zero only when the flag includes the Password
                            // bit. The new password is taken from the data that was sent, not from
                            // the response, and written into JWTCommunication's login model.
                            JWTCommunication.INSTANCE.getLoginModel().Password = updatedUserData.Password;
                        }

                        // Local photo files named in the sent data are deleted only after the
                        // server has accepted the update, so a failed update leaves them on disk.
                        if ((userDataTypeFlag & SelneRiaUserData.DataType.DriverLicensePhoto.getValue()) > 0) {
                            deleteDrivingLicensePhotos(updatedUserData);
                        }

                        if (callback != null) {
                            callback.onSuccess(selneRiaUserData);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
        ).execute();
    }

    /**
     * When JWTCommunication is initialised, it uses the trimmed company and user name from its
     * login model; otherwise it falls back to the stored user's company and email, so one of the
     * two must be available. The request then goes straight to baseUrl without a config fetch.
     */
    public static void resetPassword(ResultCallback<Boolean> callback) {
        String company = JWTCommunication.INSTANCE.isInitialized() ?
                JWTCommunication.INSTANCE.getLoginModel().Company.trim() :
                SelneRiaEngine.getUserData().CompanyName;

        String email = JWTCommunication.INSTANCE.isInitialized() ?
                JWTCommunication.INSTANCE.getLoginModel().User.trim() :
                SelneRiaEngine.getUserData().Email;

        resetPasswordAt(
                baseUrl,
                false,
                new ResetPasswordParams(
                        company,
                        email,
                        null
                ),
                callback
        );
    }

    /**
     * With fetchRestApiAddress true, path is the config server and the reset request goes to the
     * client web API address from the config; with false, path itself is the API root. The two
     * branches also differ in the ninth argument: true after a config fetch, false for the direct
     * request.
     */
    public static void resetPasswordAt(String path, boolean fetchRestApiAddress, final ResetPasswordParams resetPasswordParams, final ResultCallback<Boolean> callback) {
        if (fetchRestApiAddress) {
            fetchConfig(
                    path,
                    resetPasswordParams.CompanyName,
                    resetPasswordParams.UserName,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        // Empty for the same reason as in getCodeDetails: on success the chained
                        // reset request delivers the caller's completion.
                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            // Issue the password reset request
                            new RequestTask<>(
                                    response.getClientWebApiAddress(),
                                    "/user/resetPassword",
                                    resetPasswordParams,
                                    Boolean.class,
                                    false,
                                    POST,
                                    headers,
                                    errorCodeMap,
                                    true,
                                    callback
                            ).execute();
                        }
                    }
            );
        } else {
            new RequestTask<>(
                    path,
                    "/user/resetPassword",
                    resetPasswordParams,
                    Boolean.class,
                    false,
                    POST,
                    headers,
                    errorCodeMap,
                    false,
                    callback
            ).execute();
        }
    }

    /**
     * Always fetches config first, using the registration's company and email, then registers at
     * the returned client web API address; fetchConfig also stores that address in baseUrl.
     */
    public static void registerUser(final String path, final SelneRiaUserData registerData, final ResultCallback<SelneRiaUserData> callback) {
        fetchConfig(
                path,
                registerData.CompanyName,
                registerData.Email,
                false,
                new ResultCallback<ConfigData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onSuccess(ConfigData response) {
                        registerUserAt(response.getClientWebApiAddress(), registerData, callback);
                    }
                }
        );
    }

    /**
     * On success, stores the returned user through applyUserData before forwarding it. The
     * callback receives the server's user object, not registerData.
     */
    private static void registerUserAt(String path, final SelneRiaUserData registerData, final ResultCallback<SelneRiaUserData> callback) {
        new RequestTask<>(
                path,
                "/user/register",
                registerData,
                SelneRiaUserData.class,
                false,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<SelneRiaUserData>() {
                    @Override
                    public void onSuccess(SelneRiaUserData userData) {
                        applyUserData(userData);
                        // - The registration has been finalized, so delete the driving license photos (if there were any)
                        deleteDrivingLicensePhotos(registerData);

                        if (callback != null) {
                            callback.onSuccess(userData);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Checks each photo path separately and ignores File.delete's boolean result, so a missing or
     * undeletable file is passed over silently. Callers pass SelneRiaUserData objects, so that
     * type extends RegisterData.
     */
    private static void deleteDrivingLicensePhotos(RegisterData registerData) {
        if (registerData.DrivingLicencePhotoPath1 != null) {
            new File(registerData.DrivingLicencePhotoPath1).delete();
        }

        if (registerData.DrivingLicencePhotoPath2 != null) {
            new File(registerData.DrivingLicencePhotoPath2).delete();
        }
    }

    /**
     * Loads the list of allowed domains for user emails for the specified company
     */
    public static void getAllowedDomains(final String company, final ResultCallback<StringArrayList> callback) {
        // When no session address exists, config is fetched from the application's API address for
        // the given company. In both branches the company name is URL-encoded with Uri.encode and
        // the request is a GET.
        if (baseUrl == null) {
            fetchConfig(
                    BaseApplication.getInstance().getApiAddress(),
                    company,
                    null,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            // Relies on fetchConfig having stored the config address in baseUrl
                            // just before this callback runs.
                            new RequestTask<>(
                                    baseUrl,
                                    "/user/getAllowedDomains?companyName=" + Uri.encode(company),
                                    null,
                                    StringArrayList.class,
                                    false,
                                    GET,
                                    headers,
                                    errorCodeMap,
                                    false,
                                    callback
                            ).execute();
                        }
                    }
            );
        } else {
            new RequestTask<>(
                    baseUrl,
                    "/user/getAllowedDomains?companyName=" + Uri.encode(company),
                    null,
                    StringArrayList.class,
                    false,
                    GET,
                    headers,
                    errorCodeMap,
                    false,
                    callback
            ).execute();
        }
    }

    /**
     * Loads the terms of use data for the specified company and the specified culture
     */
    public static void getTermsOfUse(final String company, final String culture, final ResultCallback<TermsOfUseData> callback) {
        // Follows the same pre-login pattern as getAllowedDomains, but passes the address
        // explicitly to fetchTermsOfUse, so the returned links are prefixed with the server that
        // was actually queried.
        if (baseUrl == null) {
            fetchConfig(
                    BaseApplication.getInstance().getApiAddress(),
                    company,
                    null,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            // Actually download the terms of use data from the server
                            fetchTermsOfUse(response.getClientWebApiAddress(), company, culture, callback);
                        }
                    }
            );
        } else {
            // Actually download the terms of use data from the server
            fetchTermsOfUse(baseUrl, company, culture, callback);
        }
    }

    /**
     * Company and culture are path segments. Relative links in the result are made absolute
     * against path before the caller sees them, and a null result is forwarded as null.
     */
    private static void fetchTermsOfUse(final String path, final String company, final String culture, final ResultCallback<TermsOfUseData> callback) {
        new RequestTask<>(
                path,
                "/user/getTermsOfUse/" + company + "/" + culture,
                null,
                TermsOfUseData.class,
                false,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<TermsOfUseData>() {
                    @Override
                    public void onSuccess(TermsOfUseData termsOfUseData) {
                        // Adjust the returned URLs
                        if (termsOfUseData != null) {
                            // Prefix the URLs with the actual URL of the API
                            prefixTermsOfUseUrls(termsOfUseData, path);
                        }

                        if (callback != null) {
                            callback.onSuccess(termsOfUseData);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Unlike prefixTermsOfUseUrls, it adds the prefix unconditionally: path "base" and Url "promo"
     * give "base/promo".
     */
    private static void prefixPromoUrl(PromoData promoData, String path) {
        promoData.Url = path + "/" + promoData.Url;
    }

    /**
     * Each of the six links is prefixed only when non-empty, so an absent link stays null or empty
     * instead of becoming a bare "path/". For example, SummaryUrl "summary" with path "base"
     * becomes "base/summary".
     */
    private static void prefixTermsOfUseUrls(TermsOfUseData termsOfUseData, String path) {
        if (!TextUtils.isEmpty(termsOfUseData.SummaryUrl)) {
            termsOfUseData.SummaryUrl = path + "/" + termsOfUseData.SummaryUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.RulesPdf)) {
            termsOfUseData.RulesPdf = path + "/" + termsOfUseData.RulesPdf;
        }

        if (!TextUtils.isEmpty(termsOfUseData.PriceListUrl)) {
            termsOfUseData.PriceListUrl = path + "/" + termsOfUseData.PriceListUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.FaqUrl)) {
            termsOfUseData.FaqUrl = path + "/" + termsOfUseData.FaqUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.ContactUrl)) {
            termsOfUseData.ContactUrl = path + "/" + termsOfUseData.ContactUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.ParkingInfoUrl)) {
            termsOfUseData.ParkingInfoUrl = path + "/" + termsOfUseData.ParkingInfoUrl;
        }
    }

    /**
     * Fetches the config data and stores the client web API address from it
     */
    public static void fetchConfig(final String path, String company, String userEmail, boolean canShowMessage, final ResultCallback<ConfigData> callback) {
        // Posts a LoginModel that holds only the company and user email to the config endpoint at
        // path; the ninth argument comes from canShowMessage.
        new RequestTask<>(
                path,
                "/client/getConfigData",
                new LoginModel(company, userEmail, null, null, null),
                ConfigData.class,
                false,
                HttpMethod.POST,
                headers,
                errorCodeMap,
                canShowMessage,
                new ResultCallback<ConfigData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(ConfigData response) {
                        // The address is stored before the caller's onSuccess runs, so code
                        // chained in that callback can already read baseUrl; a failed fetch leaves
                        // the previous baseUrl unchanged.
                        baseUrl = response.getClientWebApiAddress();

                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
        ).execute();
    }

    /**
     * Same request and baseUrl update as fetchConfig, but dispatched through
     * DataEngine.requestAndDispatch with the ninth argument fixed at true; saveLogWithFallback
     * relies on it.
     */
    public static void fetchConfigDirect(final String path, String company, String userEmail, final ResultCallback<ConfigData> callback) {
        DataEngine.requestAndDispatch(
                path,
                "/client/getConfigData",
                new LoginModel(company, userEmail, null, null, null),
                ConfigData.class,
                false,
                HttpMethod.POST,
                headers,
                errorCodeMap,
                true,
                new ResultCallback<ConfigData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(ConfigData response) {
                        baseUrl = response.getClientWebApiAddress();

                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
        );
    }

    /**
     * Before login, it fetches config for the company and queries the returned address; with a
     * session, it uses baseUrl directly. publicAgreements must be non-null, because
     * fetchAgreementsData iterates over it.
     */
    public static void getAgreementsData(String company, String email, String language, ArrayList<Agreement.AgreementType> publicAgreements, ResultCallback<AgreementsData> callback) {
        if (baseUrl == null) {
            fetchConfig(
                    BaseApplication.getInstance().getApiAddress(),
                    company,
                    null,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            // Actually fetch the agreements
                            fetchAgreementsData(response.getClientWebApiAddress(), company, email, language, publicAgreements, callback);
                        }
                    }
            );
        } else {
            // Actually fetch the agreements
            fetchAgreementsData(baseUrl, company, email, language, publicAgreements, callback);
        }
    }

    /**
     * The baseUrl parameter shadows the static field, so the request goes to the address passed
     * in. Company and language are path segments, and the email is URL-encoded into the userName
     * query value.
     */
    private static void fetchAgreementsData(String baseUrl, final String company, String email, String language, ArrayList<Agreement.AgreementType> publicAgreements, final ResultCallback<AgreementsData> callback) {
        // Convert the agreements data type list into a generic list
        ArrayList<Integer> convertedPublicAgreements = new ArrayList<>();
        // Replaces each enum with its numeric value, so types whose values are 1 and 3 are sent as
        // [1, 3].
        for (int i = 0; i < publicAgreements.size(); i++) {
            convertedPublicAgreements.add(publicAgreements.get(i).getValue());
        }

        new RequestTask<>(
                baseUrl,
                "/user/getAgreementsData/" + company + "/" + language + "?userName=" + Uri.encode(email),
                convertedPublicAgreements,
                AgreementsData.class,
                false,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<AgreementsData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(AgreementsData agreementsData) {
                        // With no signed-in user, the result goes only to the caller; otherwise it
                        // is merged into the stored agreements list, which is created first when
                        // absent.
                        if (userData != null) {
                            // Update the agreement list with this one, if anything got changed
                            if (userData.AgreementsDataList == null) {
                                userData.AgreementsDataList = new AgreementsDataList();
                            }

                            userData.AgreementsDataList.update(agreementsData);
                        }

                        if (callback != null) {
                            callback.onSuccess(agreementsData);
                        }
                    }
                }
        ).execute();
    }

    /**
     * Unlike fetchAgreementsData, it does not merge the result into userData; the reply is only
     * passed through.
     */
    public static void getAgreementsDataForObj(int objId, String language, ResultCallback<AgreementsData> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/getAgreementsDataForObj/" + objId + "/" + language,
                null,
                AgreementsData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<AgreementsData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(AgreementsData agreementsData) {
                        if (callback != null) {
                            callback.onSuccess(agreementsData);
                        }
                    }
                }
        ).execute();
    }

    /**
     * Object id and agreement type form the path, and the id array is the body.
     * AgreementsAcceptCallback merges the AgreementsData reply, while the caller gets only a Void
     * success.
     */
    public static void acceptAgreementsForObj(int objId, int agreementType, int[] agreementIds, final ResultCallback<Void> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/acceptAgreements/" + objId + "/" + agreementType,
                agreementIds,
                AgreementsData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new AgreementsAcceptCallback(callback)
        ).execute();
    }

    /**
     * Accepts the list of specified agreements
     */
    public static void acceptAgreements(int agreementType, int[] agreementIds, final ResultCallback<Void> callback) {
        // Same as acceptAgreementsForObj, without the object id path segment.
        new RequestTask<>(
                baseUrl,
                "/user/acceptAgreements/" + agreementType,
                agreementIds,
                AgreementsData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new AgreementsAcceptCallback(callback)
        ).execute();
    }

    /**
     * Adapts an AgreementsData reply to a Void callback. On success it creates the stored user's
     * agreements list if absent and merges a non-null reply into it, so userData must be non-null
     * when the reply arrives.
     */
    private static class AgreementsAcceptCallback implements ResultCallback<AgreementsData> {
        private ResultCallback<Void> delegate = null;

        public AgreementsAcceptCallback(ResultCallback<Void> callback) {
            delegate = callback;
        }

        @Override
        public void onError(int errorCode) {
            if (delegate != null) {
                delegate.onError(errorCode);
            }
        }

        @Override
        public void onComplete() {
            if (delegate != null) {
                delegate.onComplete();
            }
        }

        @Override
        public void onSuccess(AgreementsData agreementsData) {
            if (userData.AgreementsDataList == null) {
                userData.AgreementsDataList = new AgreementsDataList();
            }
            if (agreementsData != null) {
                userData.AgreementsDataList.update(agreementsData);
            }

            if (delegate != null) {
                // The caller receives null, since the Void type carries no value.
                delegate.onSuccess(null);
            }
        }
    }

    /**
     * Accepts the specified version of the terms of use
     */
    public static void acceptTermsOfUse(final int version, final ResultCallback<Void> callback) {
        // On success, the stored terms are marked accepted and the version is recorded, so
        // userData and its TermsOfUseData must be non-null when the reply arrives.
        new RequestTask<>(
                baseUrl,
                "/user/acceptTermsOfUse/" + version,
                null,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<Void>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Void dummy) {
                        // Update the local data
                        userData.TermsOfUseData.IsAccepted = true;
                        userData.AcceptedTermsOfUseVersion = version;

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }
        ).execute();
    }

    /**
     * Wraps the reservation in GetRequiredDataParams and puts the language in the query. The
     * response embeds a user object that replaces the stored one before the caller's onSuccess
     * runs.
     */
    public static void getRequiredData(ReservationData reservationData, final ResultCallback<GetRequiredDataResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/getRequiredData" + "?culture=" + Locale.getDefault().getLanguage(),
                new GetRequiredDataParams(reservationData),
                GetRequiredDataResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<GetRequiredDataResponse>() {
                    @Override
                    public void onSuccess(GetRequiredDataResponse getRequiredDataResponse) {
                        // Goes through applyUserData, so links are prefixed here and a pending log
                        // upload or app-state broadcast may fire as well.
                        applyUserData(getRequiredDataResponse.SelneRiaUserData);

                        if (callback != null) {
                            callback.onSuccess(getRequiredDataResponse);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Logs the shipment id to RentLog, then sends the state, the optional service order id, the
     * last-data flag and the nullable exceptional-stop flag in StopUsageParams.
     */
    public static void stopUsage(int shipmentId, ObjStateData stopUsageData, String serviceOrderId, boolean algorithmicDataIsLast, Boolean exceptionalStop, ResultCallback<RentData> callback) {
        RentLog.logInfo("stopUsage" + ", shipmentId: " + shipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/stopUsage",
                new StopUsageParams(shipmentId, stopUsageData, serviceOrderId, algorithmicDataIsLast, exceptionalStop),
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Moves the usage time to UTC, keeping the instant, before it goes into StartUsageParams; a
     * null time is passed on as null.
     */
    public static void startUsage(int shipmentId, ObjStateData objStateData, boolean algorithmicDataIsLast, DateTime usageTime, ResultCallback<RentData> callback) {
        RentLog.logInfo("startUsage" + ", shipmentId: " + shipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/startUsage",
                new StartUsageParams(shipmentId, objStateData, algorithmicDataIsLast, (usageTime != null) ? usageTime.withZone(DateTimeZone.UTC) : null),
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Logged first, as in startUsage; the reply is a RentDataList rather than a single RentData.
     */
    public static void stopStartUsage(int shipmentId, ObjStateData stopStartUsageData, ResultCallback<RentDataList> callback) {
        RentLog.logInfo("stopStartUsage" + ", shipmentId: " + shipmentId);

        new RequestTask<>(
                baseUrl,
                "/rent/stopStartUsage",
                new StopStartUsageParams(shipmentId, stopStartUsageData),
                RentDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Merges the application's log files and uploads the result through saveLog under the stored
     * user's company, or under null when no user is stored. If the merged file does not exist,
     * nothing is sent and extCallback is never called. A successful upload clears
     * pendingLogReason.
     */
    public static void sendLogs(final boolean isAutomatic, final String logReason, final ResultCallback<Void> extCallback) {
        File mergedLogFile = new File(BaseApplication.getInstance2().mergeLogFiles());
        if (mergedLogFile.exists()) {
            saveLog(
                    userData != null ? userData.CompanyName : null,
                    mergedLogFile,
                    isAutomatic,
                    logReason,
                    new ResultCallback<Void>() {
                        @Override
                        public void onError(int errorCode) {
                            logger.error("Log sending error, errorCode: " + errorCode);

                            if (extCallback != null) {
                                extCallback.onError(errorCode);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (extCallback != null) {
                                extCallback.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(Void dummy) {
                            setPendingLogReason(null);

                            logger.info("Log sent successfully");
                            if (extCallback != null) {
                                extCallback.onSuccess(null);
                            }
                        }
                    }
            );
        }
    }

    /**
     * When baseUrl is null or empty, it fetches config through fetchConfigDirect, which also
     * stores the address, and uploads there; otherwise it uploads to baseUrl at once. Both
     * branches use DataEngine.uploadFileAndParse and mark the upload authenticated only when user
     * data is present.
     */
    public static void saveLogWithFallback(final String company, File logFile, boolean isAutomatic, String logReason, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(SelneRiaEngine.baseUrl)) {
            fetchConfigDirect(
                    BaseApplication.getInstance().getApiAddress(),
                    company,
                    null,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            String baseUrl = response.getClientWebApiAddress();

                            // The query carries the automatic flag as sendEmail and the
                            // URL-encoded reason, so the reason "crash report" becomes
                            // "crash%20report".
                            String path = "/report/saveLog/" + company + "?sendEmail=" + isAutomatic + "&reason=" + Uri.encode(logReason);
                            boolean authenticated = SelneRiaEngine.getUserData() != null;

                            // Upload the file
                            DataEngine.uploadFileAndParse(
                                    baseUrl,
                                    path,
                                    logFile,
                                    Void.class,
                                    authenticated,
                                    headers,
                                    callback
                            );
                        }
                    }
            );
        } else {
            String path = "/report/saveLog/" + company + "?sendEmail=" + isAutomatic + "&reason=" + Uri.encode(logReason);
            boolean authenticated = SelneRiaEngine.getUserData() != null;

            // Upload the file
            DataEngine.uploadFileAndParse(
                    SelneRiaEngine.baseUrl,
                    path,
                    logFile,
                    Void.class,
                    authenticated,
                    headers,
                    callback
            );
        }
    }

    /**
     * Like sendLogs, but for an explicit company and through saveLogWithFallback. It likewise does
     * nothing when the merged file is missing and clears pendingLogReason on success.
     */
    public static void sendLogsFor(final String company, final boolean isAutomatic, final String logReason, final ResultCallback<Void> extCallback) {
        File mergedLogFile = new File(BaseApplication.getInstance2().mergeLogFiles());
        if (mergedLogFile.exists()) {
            saveLogWithFallback(
                    company,
                    mergedLogFile,
                    isAutomatic,
                    logReason,
                    new ResultCallback<Void>() {
                        @Override
                        public void onError(int errorCode) {
                            logger.error("Log sending error, errorCode: " + errorCode);

                            if (extCallback != null) {
                                extCallback.onError(errorCode);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (extCallback != null) {
                                extCallback.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(Void dummy) {
                            setPendingLogReason(null);

                            logger.info("Log sent successfully");
                            if (extCallback != null) {
                                extCallback.onSuccess(null);
                            }
                        }
                    }
            );
        }
    }

    // Sends the specified log file to the "saveLog" method
    public static void saveLog(final String company, File logFile, boolean isAutomatic, String logReason, ResultCallback<Void> callback) {
        // With a known baseUrl, the file goes straight up through a FileUploadTask; otherwise
        // config is fetched for the company first and the upload goes to the returned address. The
        // early return keeps the two paths exclusive.
        if (!TextUtils.isEmpty(SelneRiaEngine.baseUrl)) {
            String path = "/report/saveLog/" + company + "?sendEmail=" + isAutomatic + "&reason=" + Uri.encode(logReason);
            boolean authenticated = SelneRiaEngine.getUserData() != null;

            // Upload the file
            new FileUploadTask<Void>(
                    SelneRiaEngine.baseUrl,
                    path,
                    logFile,
                    Void.class,
                    authenticated,
                    headers,
                    callback
            ).execute();

            return;
        }

        // A config failure reports onError and then onComplete itself; the empty onComplete leaves
        // completion to the upload task on the success path.
        fetchConfig(
                BaseApplication.getInstance().getApiAddress(),
                company,
                null,
                false,
                new ResultCallback<ConfigData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onSuccess(ConfigData response) {
                        // Shadows the static baseUrl, which fetchConfig has just set to the same
                        // address.
                        String baseUrl = response.getClientWebApiAddress();

                        // - Send the log
                        String path = "/report/saveLog/" + company + "?sendEmail=" + isAutomatic + "&reason=" + Uri.encode(logReason);
                        boolean authenticated = SelneRiaEngine.getUserData() != null;

                        // Upload the file
                        new FileUploadTask<Void>(
                                baseUrl,
                                path,
                                logFile,
                                Void.class,
                                authenticated,
                                headers,
                                callback
                        ).execute();
                    }
                }
        );
    }

    /**
     * Follows the same pre-login config pattern as getTermsOfUse; only nip is forwarded, and the
     * company is used just for the config lookup.
     */
    public static void findCompanyByNip(final String company, final String nip, final ResultCallback<CompanyGovDataList> callback) {
        if (baseUrl == null) {
            fetchConfig(
                    BaseApplication.getInstance().getApiAddress(),
                    company,
                    null,
                    false,
                    new ResultCallback<ConfigData>() {
                        @Override
                        public void onError(int errorCode) {
                            if (callback != null) {
                                callback.onError(errorCode);
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() { }

                        @Override
                        public void onSuccess(ConfigData response) {
                            findCompaniesByNipInternal(response.getClientWebApiAddress(), nip, callback);
                        }
                    }
            );
        } else {
            findCompaniesByNipInternal(baseUrl, nip, callback);
        }
    }

    /**
     * First asks the multi-result endpoint. On any error it retries the single-result endpoint and
     * wraps its one company in a list, so on success the caller always receives a
     * CompanyGovDataList. callback must be non-null, because none of these paths check it.
     */
    private static void findCompaniesByNipInternal(final String path, final String nip, final ResultCallback<CompanyGovDataList> callback) {
        new RequestTask<>(
                path,
                "/gov/findByNip/" + nip + "?supportsMultiResult=true",
                null,
                CompanyGovDataList.class,
                false,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<CompanyGovDataList>() {
                    @Override
                    public void onError(int errorCode) {
                        // The first error code is dropped; if the fallback also fails, the caller
                        // sees only the fallback's error code.
                        new RequestTask<>(
                                path,
                                "/gov/findByNip/" + nip,
                                null,
                                CompanyGovData.class,
                                false,
                                POST,
                                headers,
                                errorCodeMap,
                                false,
                                new ResultCallback<CompanyGovData>() {
                                    @Override
                                    public void onSuccess(CompanyGovData data) {
                                        CompanyGovDataList companyGovDataList = new CompanyGovDataList();
                                        companyGovDataList.add(data);
                                        callback.onSuccess(companyGovDataList);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        callback.onError(errorCode);
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                }
                        ).execute();
                    }

                    @Override
                    public void onSuccess(CompanyGovDataList companyGovDataList) {
                        // Completion is signalled here on success, because the outer onComplete
                        // below stays empty.
                        callback.onSuccess(companyGovDataList);
                        callback.onComplete();
                    }

                    // Empty so the error path does not complete early: there, the fallback request
                    // delivers the caller's onComplete after its own result.
                    @Override
                    public void onComplete() { }
                }
        ).execute();
    }

    /**
     * Sends the reason string in DeleteAccountParams; the local session is not cleared here.
     */
    public static void deleteAccount(String reason, ResultCallback<DeleteAccountResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/user/deleteAccount",
                new DeleteAccountParams(reason),
                DeleteAccountResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Downloads and decodes off the UI thread on AsyncTask's thread pool, so it can run in
     * parallel with serially executed tasks. A null bitmap, from a failed download or undecodable
     * bytes, becomes error -4, and onComplete always follows; callback must be non-null.
     */
    public static void loadImage(String url, final ResultCallback<Bitmap> callback) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                byte[] imageBytes = downloadImageBytes(params[0]);
                Bitmap imageBitmap = BitmapUtils.decodeBytes(imageBytes);

                return imageBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap response) {
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(-4);
                }

                callback.onComplete();
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Sends the caller-built params unchanged and parses the prediction as RentData.
     */
    public static void getPredictedRentCost(PredictedRentCostParams predictedRentCostParams, ResultCallback<RentData> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getPredictedRent",
                predictedRentCostParams,
                RentData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The locale tag is the language and country joined by a hyphen, such as "en-US"; a locale
     * without a country gives "en-". canShowMessage travels inside the params, while the
     * RequestTask's own ninth argument stays false.
     */
    public static void getQuestionnaire(final int objId, int ordinalNumber, final String guid, ObjStateQuestion.QuestionnaireModes mode, boolean canShowMessage, ResultCallback<ObjStateQuestionList> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getQuestionnaire",
                new GetQuestionnaireParams(objId, ordinalNumber, guid, mode, canShowMessage, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()),
                ObjStateQuestionList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Passes the nullable Integer ids into ReportProblemParams together with the object state.
     */
    public static void reportProblem(Integer shipmentId, Integer objId, Integer problemType, ObjStateData reportProblemData, ResultCallback<ReportProblemResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/reportProblem",
                new ReportProblemParams(shipmentId, objId, problemType, reportProblemData),
                ReportProblemResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * The shipment id goes in the query and no body is sent; the cost comes back as CostData.
     */
    public static void getCostOfCancelingReservation(int shipmentId, ResultCallback<CostData> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getCostOfCancelingReservation?shipmentId=" + shipmentId,
                null,
                CostData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Same shape as getCostOfCancelingReservation, for the removal endpoint.
     */
    public static void getCostOfRemovingReservation(int shipmentId, ResultCallback<CostData> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getCostOfRemovingReservation?shipmentId=" + shipmentId,
                null,
                CostData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    public static void addReservation(ReservationData reservationData, ResultCallback<Boolean> callback) {
        // Sends a UTC copy, as getReservationCost does, and leaves the caller's object unchanged.
        ReservationData reservationData2 = new ReservationData(reservationData);
        reservationData2.StartTime = reservationData2.StartTime.withZone(DateTimeZone.UTC);
        reservationData2.StopTime = reservationData2.StopTime.withZone(DateTimeZone.UTC);

        // Logs the caller's original times, so the log shows the caller's zone while the request
        // carries UTC.
        RentLog.logInfo("addReservation, objId: " + reservationData.ObjId + ", startTime: " + reservationData.StartTime + ", stopTime: " + reservationData.StopTime);

        new RequestTask<>(
                baseUrl,
                "/rent/addReservation",
                reservationData2,
                Boolean.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Writes the group type and parking mode as numeric values into the query, together with the
     * shipment id; the response is a raw String.
     */
    public static void getCurrentAreas(int shipmentId, PointGroupTypes pointGroupType, RentParkingData.RentParkingModes parkingMode, ResultCallback<String> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getCurrentAreas?areaType=" + pointGroupType.getValue() + "&rentParkingMode=" + parkingMode.getValue() + "&shipmentId="+ shipmentId,
                null,
                String.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Passes canShowMessage straight to the ninth argument, unlike most calls here, which fix it
     * at false.
     */
    public static void getCurrentParking(int increment, int shipmentId, String guid, RentParkingData.RentParkingModes rentParkingMode, boolean canShowMessage, ResultCallback<RentParkingData> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getCurrentParking",
                new GetCurrentParkingParams(increment, shipmentId, guid, rentParkingMode),
                RentParkingData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                canShowMessage,
                callback
        ).execute();
    }

    /**
     * Dispatched through requestAndDispatch, with the caller's params as the body.
     */
    public static void getDynamicParkingData(GetDynamicParkingDataParams getDynamicParkingDataParams, ResultCallback<ParkingDataList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/client/getDynamicParkingData/",
                getDynamicParkingDataParams,
                ParkingDataList.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * RequestTask call for the detail endpoint; the reply is parsed as ParkingDetailData.
     */
    public static void getDynamicParkingDetailData(GetDynamicParkingDetailDataParams getDynamicParkingDetailDataParams, ResultCallback<ParkingDetailData> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getDynamicParkingDetailData/",
                getDynamicParkingDetailDataParams,
                ParkingDetailData.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Posts the caller-built params and parses the result as DynamicParkingIconResult.
     */
    public static void getDynamicParkingIcon(GetDynamicParkingIconParams getDynamicParkingIconParams, ResultCallback<DynamicParkingIconResult> callback) {
        new RequestTask<>(
                baseUrl,
                "/client/getDynamicParkingIcon/",
                getDynamicParkingIconParams,
                DynamicParkingIconResult.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends a GetDrivingStyleSummaryParams created with no arguments as the body; the reply is
     * parsed as ClientDrivingStyleSummary.
     */
    public static void getDrivingStyleSummary(ResultCallback<ClientDrivingStyleSummary> callback) {
        new RequestTask<>(
                baseUrl,
                "/history/getDrivingStyleSummary/",
                new GetDrivingStyleSummaryParams(),
                ClientDrivingStyleSummary.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Passes objId before shipmentId to GetClientShipmentAdditionalServicesParams, with the
     * default language last.
     */
    public static void getClientShipmentAdditionalServices(int shipmentId, int objId, ResultCallback<GetClientShipmentAdditionalServicesResponse> callback) {
        new RequestTask<>(
                baseUrl,
                "/rent/getClientShipmentAdditionalServices",
                new GetClientShipmentAdditionalServicesParams(objId, shipmentId, Locale.getDefault().getLanguage()),
                GetClientShipmentAdditionalServicesResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    public static void getReservableObjs(
            DateRange dateRange,
            int baseId,
            int objSharingTypeMask,
            boolean includeUnreservableObjs,
            Integer personCount,
            Integer paymentId,
            BuyerDataTypes buyerDataType,
            boolean canSwitchBetweenPrivateAndCorporate,
            ResultCallback<GetReservableObjsResponse> callback
    ) {
        // Builds the whole filter in the query string. A null dateRange leaves both dates empty, a
        // baseId of 0 or below is sent as "null", a null personCount is written as "null" by
        // string concatenation, and paymentId and buyerDataType are left out when null. For
        // example, baseId 0 with personCount 2 gives "&baseId=null" and "&personCount=2".
        new RequestTask<>(
                baseUrl,
                "/rent/getReservableObjs?startDate=" + ((dateRange != null)?DateTools.formatDateTime(dateRange.StartTime):"") +
                        "&stopDate=" + ((dateRange != null)?DateTools.formatDateTime(dateRange.StopTime):"") +
                        "&baseId=" + ((baseId > 0)?baseId:"null") +
                        "&objSharingTypeMask=" + objSharingTypeMask +
                        "&addNonReservable=" + includeUnreservableObjs +
                        "&personCount=" + personCount +
                        ((paymentId != null)?"&paymentId=" + paymentId:"") +
                        ((buyerDataType != null)?"&buyerDataType=" + buyerDataType.asChar():"") +
                        "&canSwitchBetweenPrivateAndCorporate=" + canSwitchBetweenPrivateAndCorporate,
                null,
                GetReservableObjsResponse.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                new ResultCallback<GetReservableObjsResponse>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(GetReservableObjsResponse response) {
                        // Enriches the objects with the session's companies and groups only when
                        // extendedData exists; otherwise both lists are passed on as received.
                        if (extendedData != null) {
                            if (response.ReservableObjs != null) {
                                for (ClientObjData obj : response.ReservableObjs) {
                                    obj.updateBy(
                                            SessionManager.getInstance().getCompanies(),
                                            SessionManager.getInstance().getGroups()
                                    );
                                }
                            }

                            if (response.NonReservableObjs != null) {
                                for (ClientObjData obj : response.NonReservableObjs) {
                                    obj.updateBy(
                                            SessionManager.getInstance().getCompanies(),
                                            SessionManager.getInstance().getGroups()
                                    );
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                }
        ).execute();
    }

    public static void checkObjsReservability(
        int startingObjId,
        DateTime startDate,
        DateTime stopDate,
        Integer paymentId,
        boolean canSwitchBetweenPrivateAndCorporate,
        ResultCallback<ObjsReservabilityData> callback
    ) {
        // Both dates must be non-null, because they are formatted directly; paymentId is added
        // only when present.
        new RequestTask<>(
            baseUrl,
            "/rent/checkObjsReservability?startDate=" + DateTools.formatDateTime(startDate) + "&stopDate=" + DateTools.formatDateTime(stopDate) +
                "&objId=" + startingObjId + ((paymentId != null)?"&paymentId=" + paymentId:"") +
                "&canSwitchBetweenPrivateAndCorporate=" + canSwitchBetweenPrivateAndCorporate,
            null,
            ObjsReservabilityData.class,
            true,
            POST,
            headers,
            errorCodeMap,
            false,
            callback
        ).execute();
    }

    /**
     * Sets only the id and the new status on a fresh ServiceOrder and sends it through
     * patchServiceOrder.
     */
    private static void changeServiceOrderStatus(long serviceOrderId, ServiceOrder.ServiceOrderStatus status, ResultCallback<ServiceOrder> callback) {
        ServiceOrder serviceOrder = new ServiceOrder();
        serviceOrder.id = serviceOrderId;
        serviceOrder.status = status.getValue();

        patchServiceOrder(serviceOrder, callback);
    }

    /**
     * Marks the service order as completed
     */
    public static void completeServiceOrder(long serviceOrderId, boolean activate, ResultCallback<ServiceOrder> callback) {
        // Like changeServiceOrderStatus with status Ended, but it also sets the activate flag on
        // the patch.
        ServiceOrder serviceOrder = new ServiceOrder();
        serviceOrder.id = serviceOrderId;
        serviceOrder.status = ServiceOrder.ServiceOrderStatus.Ended.getValue();
        serviceOrder.activate = activate;

        patchServiceOrder(serviceOrder, callback);
    }

    /**
     * Marks the service order as started
     */
    public static void startServiceOrder(long serviceOrderId, ResultCallback<ServiceOrder> callback) {
        // Delegates with status Started.
        changeServiceOrderStatus(
                serviceOrderId,
                ServiceOrder.ServiceOrderStatus.Started,
                callback
        );
    }

    /**
     * Marks the service order as started
     */
    public static void startServiceOrderNow(long serviceOrderId, ResultCallback<ServiceOrder> callback) {
        // Sends the same Started patch as startServiceOrder.
        changeServiceOrderStatus(
                serviceOrderId,
                ServiceOrder.ServiceOrderStatus.Started,
                callback
        );
    }

    public static void newServiceOrder(long serviceOrderId, ResultCallback<ServiceOrder> callback) {
        // Delegates with status New.
        changeServiceOrderStatus(
                serviceOrderId,
                ServiceOrder.ServiceOrderStatus.New,
                callback
        );
    }

    /**
     * The order id is the last path segment and the order itself is the PATCH body; the reply is
     * parsed as ServiceOrder.
     */
    private static void patchServiceOrder(ServiceOrder serviceOrder, ResultCallback<ServiceOrder> callback) {
        new RequestTask<>(
                baseUrl,
                "/proxy/service/v1/serviceOrders/" + serviceOrder.id,
                serviceOrder,
                ServiceOrder.class,
                true,
                PATCH,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * GET through requestAndDispatch with no body; the reply is parsed as ServiceOrderList.
     */
    public static void getServiceOrders(ResultCallback<ServiceOrderList> callback) {
        DataEngine.requestAndDispatch(
                baseUrl,
                "/proxy/service/v1/serviceOrders",
                null,
                ServiceOrderList.class,
                true,
                GET,
                headers,
                errorCodeMap,
                false,
                callback
        );
    }

    /**
     * Both ids form the path and the problem object is the PATCH body.
     */
    public static void patchServiceProblem(long serviceOrderId, ServiceProblem serviceProblem, ResultCallback<ServiceProblem> callback) {
        new RequestTask<>(
                baseUrl,
                "/proxy/service/v1/serviceOrders/" + serviceOrderId + "/serviceProblems/" + serviceProblem.id,
                serviceProblem,
                ServiceProblem.class,
                true,
                PATCH,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * POSTs the problem to the order's problem collection and parses the stored problem from the
     * reply.
     */
    public static void addServiceProblem(long serviceOrderId, ServiceProblem serviceProblem, ResultCallback<ServiceProblem> callback) {
        new RequestTask<>(
                baseUrl,
                "/proxy/service/v1/serviceOrders/" + serviceOrderId + "/serviceProblems",
                serviceProblem,
                ServiceProblem.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Posts the usage data object unchanged; only success or failure comes back.
     */
    public static void addUsageData(SelneRiaUsageData usageData, ResultCallback<Void> callback) {
        new RequestTask<>(
                baseUrl,
                "/report/addUsageData",
                usageData,
                Void.class,
                true,
                POST,
                headers,
                errorCodeMap,
                false,
                callback
        ).execute();
    }

    /**
     * Sends DataEngine's Authorization header so images behind the API load too. The buffer
     * grows as the data arrives, and any exception returns null.
     */
    private static byte[] downloadImageBytes(String urlString) {
        byte[] bytesArray = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Reads the current value from DataEngine.getAuthorization when the call runs.
            conn.setRequestProperty("Authorization", DataEngine.getAuthorization());
            is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int ch;
            // Copies one byte at a time; the BufferedInputStream keeps each read from going to the
            // connection directly.
            while ((ch = bis.read()) != -1) {
                bos.write(ch);
            }
            bytesArray = bos.toByteArray();
        } catch (Exception e) {
            AppLog.log("ImageManager", "Error: " + e.toString());
            return null;
        } finally {
            // Only the underlying stream is closed, and a failure to close is ignored, so bytes
            // already read are still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bytesArray;
    }
}
