/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the first data key present,
 * checked in the order promo_url, action, info, request. Promo messages become web notifications.
 * Action and info messages are rebroadcast inside the app through LocalBroadcastManager as
 * RENT_ACTION or RENT_INFO intents. Info messages that also carry a notification payload are then
 * shown through showNotification with a notification id and color chosen per type. Request
 * messages either upload the merged log file or ask the foreground UI for its state, and set
 * SelneRiaEngine flags instead when the engine has no user data or the app is in the background.
 */
package pl.cysavo.pda.android.alttaxishared.services.firebase;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;

import callbacks.ResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import app.lifecycle.ForegroundDetector;
import logging.LoggerProvider;
import app.errors.NotificationHelper;

import org.slf4j.Logger;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.res.ColorIds;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.beacons.SessionManager;

public class SelneRiaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One logger shared by all instances, taken from LoggerProvider when the class loads.
     */
    protected static Logger logger = LoggerProvider.getInstance().getLogger();
    private static int notificationCounter = 1;

    // Notification ID
    // 3 - reservation is coming
    // 4 - reservation is finishing
    // 5 - reservation has come
    // 6 - exceeding time
    // 8 - 24 to finish
    // 9 - fare kind changed

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The else-if chain makes the keys exclusive, so a message with both promo_url and action
        // is handled only as a promo.
        if (message.getData().get("promo_url") != null) {
            logger.info("Promo message received - " + message.getData().get("promo_url"));
            // Title and body come from the notification payload, and the link comes from the data
            // map.
            NotificationHelper.showWebNotification(this, message.getNotification().getTitle(),
                    message.getNotification().getBody(), message.getData().get("promo_url"));

        } else if (message.getData().get("action") != null) {
            logger.info("Firebase action message received - " + message.getData().get("action"));
            Log.i("Firebase", "Firebase action message received - " + message.getData().get("action"));
            // startUsage only refreshes the ongoing rent notification and returns early, so no
            // RENT_ACTION broadcast goes out for it.
            if (message.getData().get("action").equals("startUsage")) {
                ClientObjDataExtended object = null;
                // Without objId the notification is updated with a null object; a non-numeric
                // objId makes Integer.parseInt throw NumberFormatException.
                if (message.getData().get("objId") != null)
                    object = SessionManager.getInstance().getObj(Integer.parseInt(message.getData().get("objId")));

                ClientObjDataExtended finalObject = object;
                NotificationHelper.updateRentNotification(this, finalObject, null, null,
                        null, null, false, false);
                return;
            }
            // stopUsage resets the notification and then still falls through to the broadcast
            // below, as every action other than startUsage does.
            if (message.getData().get("action").equals("stopUsage")) {
                NotificationHelper.reset(this);
            }
            // Listeners registered for RENT_ACTION get the raw action string, plus objName when
            // the server sent one.
            Intent intent = new Intent("RENT_ACTION");
            intent.putExtra("action", message.getData().get("action"));
            if (message.getData().get("objName") != null)
                intent.putExtra("objName", message.getData().get("objName"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (message.getData().get("info") != null) {
            // Numeric fields are parsed here, so receivers read objId and objRange as int extras,
            // while info and objName stay strings.
            Intent intent = new Intent("RENT_INFO");
            logger.info("Firebase info message received - " + message.getData().get("info"));
            intent.putExtra("info", message.getData().get("info"));

            if (message.getData().get("objName") != null)
                intent.putExtra("objName", message.getData().get("objName"));

            if (message.getData().get("objId") != null)
                intent.putExtra("objId", Integer.parseInt(message.getData().get("objId")));

            if (message.getData().get("objRange") != null)
                intent.putExtra("objRange", Integer.parseInt(message.getData().get("objRange")));

            // clickAction is kept outside the if because the reservationIsFinishing case below
            // reads it again.
            String clickAction = null;
            if (message.getNotification() != null && message.getNotification().getClickAction() != null) {
                clickAction = message.getNotification().getClickAction();
                intent.putExtra("ANDROID_INTENT_ACTION", clickAction);
            }

            // The broadcast goes out before the notification check, so data-only info messages
            // still reach in-app listeners even though they show nothing.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            if (message.getNotification() == null)
                return;
            // Each info value picks a fixed notification id and a color. When the app does not
            // allow sharing, every case falls back to notificationNeutral. For example,
            // reservationIsComing with sharing allowed shows id 3 in notificationInfo color.
            switch(message.getData().get("info")){
                case "adminAccountAccepted":
                    // Admin cases (ids 101 to 107) prefer the color sent in the payload;
                    // Color.parseColor throws IllegalArgumentException if that string is not a
                    // valid color.
                    showNotification(message, 101, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) : ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationApproved":
                    showNotification(message, 102, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) :          ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationRejected":
                    showNotification(message, 103, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) :  ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationCancelled":
                    showNotification(message, 104, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) :  ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationTimeChanged":
                    showNotification(message, 105, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) : ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationStartTimeChanged":
                    showNotification(message, 106, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) : ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                case "adminReservationStopTimeChanged":
                    showNotification(message, 107, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) :  ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationAdmin: ColorIds.notificationNeutral));
                    break;
                // fareKindChanged uses id 9 and, like the admin cases, honors a payload color, but
                // its fallback is notificationGeneral rather than notificationAdmin.
                case "fareKindChanged":
                    showNotification(message, 9, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) : ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationGeneral: ColorIds.notificationNeutral));
                    break;
                // The reservation cases ignore any payload color and always take a theme color:
                // info for coming and has come, warning for finishing, 24h to finish and exceeded.
                case "reservationIsComing":
                    showNotification(message, 3, ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationInfo: ColorIds.notificationNeutral));
                    break;
                case "reservationHasCome":
                    showNotification(message, 5, ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationInfo: ColorIds.notificationNeutral));
                    break;
                case "reservationIsFinishing":
                    // jeśli ma click action przedłużenia rezerwacji, to nie pokazuj powiadomienia
                    if (clickAction != null && clickAction.equals("pl.cysavo.pda.android.alttaxishared.extend_reservation"))
                        break;
                    showNotification(message, 4, ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationWarning: ColorIds.notificationNeutral));
                    break;
                case "reservationIs24hToFinsh":
                    showNotification(message, 8, ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationWarning: ColorIds.notificationNeutral));
                    break;
                case "reservationTimeExceeded":
                    showNotification(message, 6, ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationWarning: ColorIds.notificationNeutral));
                    break;
                // Any unrecognized info value shares id 1000 and the general color fallback.
                default:
                    showNotification(message, 1000, message.getNotification().getColor() != null ? Color.parseColor(message.getNotification().getColor()) : ResourceCache.getColor(this,BaseApplication.getInstance2().allowsSharing()? ColorIds.notificationGeneral: ColorIds.notificationNeutral));
                    break;
            }

        } else if (message.getData().get("request") != null) {
            // sendLog needs userId and companyName in the data map, yet the upload below uses the
            // company name from SelneRiaEngine's user data, not the one in the message.
            if (message.getData().get("request").equals("sendLog") && message.getData().get("userId") != null && message.getData().get("companyName") != null) {
                logger.info("Send log firebase message received");

                // mergeLogFiles returns a path; the file's existence is checked before the upload
                // is attempted.
                File logFile = new File(BaseApplication.getInstance2().mergeLogFiles());
                if (logFile.exists()) {
                    // Without user data the upload is not attempted here; a pending reason is
                    // recorded in SelneRiaEngine instead.
                    if (SelneRiaEngine.hasUserData())
                        SelneRiaEngine.saveLog(SelneRiaEngine.getUserData().CompanyName, logFile, true, "Log na żądanie z KO (firebase)", new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                logger.info("Log sent successfully");
                            }

                            @Override
                            public void onError(int errorCode) {
                                logger.error("Log sending error, errorCode: " + errorCode);
                            }

                            // onComplete is intentionally a no-op; the outcome is already logged
                            // in onSuccess or onError.
                            @Override
                            public void onComplete() {

                            }
                        });
                     else {
                        // The pending reason is only stored here; it is left to SelneRiaEngine to
                        // send the log later.
                        logger.warn("Log will be sent later - SelneRiaEngine is not ready (CurrentUser == null)");
                        SelneRiaEngine.setPendingLogReason("Log na żądanie z KO (opóźniony, currentUser był null)");
                    }
                } else
                    logger.warn("Log file: " + logFile.getName() + " does not exist");
            } else if (message.getData().get("request").equals("sendApplicationState")) {
                logger.info("Send application state firebase message received");
                // The state request is broadcast only while the app is in the foreground;
                // otherwise a flag is set in SelneRiaEngine.
                if (ForegroundDetector.getInstance().isForeground()) {
                    Intent intent = new Intent("APPLICATION_STATE_REQUEST");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    logger.warn("Application state will be sent later - application is in background");
                    SelneRiaEngine.setAppStateRequested(true);
                }
            }
        }
    }

    /**
     * Takes the title and body from the notification payload when they are literal text, otherwise
     * resolves them from localization keys through ThemeResources. NotificationHelper.showAlert
     * then shows them under the given id and color, together with the data map.
     */
    private void showNotification(RemoteMessage message, int idNotification, int color) {
        // The title fallback resolves the title localization key with its format args; unlike the
        // body, it has no null branch for a missing key.
        String title = message.getNotification().getTitle() != null  ? message.getNotification().getTitle() : getString(ThemeResources.getStringId(SelneRiaFirebaseMessagingService.this, message.getNotification().getTitleLocalizationKey()), message.getNotification().getTitleLocalizationArgs());
        // The body becomes null when there is neither a literal body nor a body localization key.
        String body = message.getNotification().getBody() != null  ? message.getNotification().getBody() :
                        message.getNotification().getBodyLocalizationKey() != null ? getString(ThemeResources.getStringId(SelneRiaFirebaseMessagingService.this, message.getNotification().getBodyLocalizationKey()), message.getNotification().getBodyLocalizationArgs()) : null;
        NotificationHelper.showAlert(SelneRiaFirebaseMessagingService.this, idNotification,
                title,
                body,
                color,
                true, message.getData());
    }

    /**
     * Only delegates to the superclass; dropped messages get no handling of their own.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Called when there is a new Firebase token; registers it for the logged-in user
     */
    @Override
    public void onNewToken(String newToken) {
        // The token passed to onNewToken is not used; the current token is fetched asynchronously
        // from FirebaseInstanceId, and registration happens in the success listener.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // This local shadows the method parameter, so the registered token is always the
                // one returned by getInstanceId.
                String newToken = instanceIdResult.getToken();

                // nie rejestrujemy zmiany tokena dla niezalogowanego usera
                if (BaseApplication.getInstance2().usesPushNotifications() && SelneRiaEngine.hasUserData() && !SelneRiaEngine.getUserData().isDemo())
                    SelneRiaEngine.registerNotification(newToken, null);
                // Logged whether or not registration happened, and without the token value itself.
                Log.i("newToken", "New Firebase token received");
            }
        });

    }
}
