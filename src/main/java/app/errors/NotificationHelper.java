/*
 * Shows the app's notifications: one-off alerts that open the main activity, a web notification
 * that opens a URL in a WebViewActivity, and a single ongoing rent notification with a custom
 * layout and an action button. The rent notification's state lives in static fields: whether the
 * rent is open, whether a change is pending, the last status text and its time, and the saved row
 * visibilities. Each updateRentNotification call merges its non-null arguments into that state and
 * rebuilds the views from it. reset cancels the notification and clears most of that state, so the
 * next update starts from unknown values.
 */
package app.errors;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.base2.BaseApplication;
import app.bitmap.ResourceCache;
import pl.cysavo.pda.android.easyshare.R;

import java.util.Date;
import java.util.Map;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.services.NotificationActionService;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;

public class NotificationHelper {

    /**
     * Fixed notification ids: the rent notification always posts and cancels under ONGOING_ID, and
     * web notifications replace each other under WEB_ID.
     */
    private static int ONGOING_ID = 1;
    private static int WEB_ID = 2;
    /**
     * The rent builder is set to null after every post, so each update creates a fresh builder and
     * RemoteViews.
     */
    private static NotificationCompat.Builder builder;
    /**
     * Views of the rent notification, rebuilt with the builder on each update.
     */
    private static RemoteViews remoteViews;
    //if ongoing notification is active (showed)
    private static boolean isActive;
    //if rent for this user was opened for this user
    private static Boolean isOpen = null;
    //if pending change for rent action
    private static Boolean isOpenPending = null;

    //reply broadcast timeout in ms
    private static int actionTimeoutBroadcast = 3000;

    //reply through long running service timeout in ms
    private static int actionTimeoutService = 10000;

    /**
     * Time the last statusMessage was pushed; within about 10 seconds of it, the open or closed
     * status text does not overwrite that message.
     */
    private static Date lastUpdate;
    /**
     * Last status text shown, reused when the views are rebuilt and when the open state is
     * unknown.
     */
    private static String lastText;
    /**
     * Saved visibilities of the action and status rows; they are restored into freshly built
     * RemoteViews so the layout persists across updates.
     */
    private static int actionVisibility = View.GONE;
    private static int textVisibility = View.GONE;

    public static void cancel(Context context, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    /**
     * Does nothing unless the application requires a document check, matching the guard in
     * updateRentNotification. lastText and textVisibility are left as they are.
     */
    public static void reset(Context context) {
        if (!BaseApplication.getInstance2().requiresDocumentCheck())
            return;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(ONGOING_ID);
        // Clearing the flags makes isOpen and isOpenPending unknown again, so the action button is
        // not wired until both are supplied anew.
        builder = null;

        isOpen = null;
        isOpenPending = null;
        lastUpdate = null;

        actionVisibility = View.GONE;

        isActive = false;
    }

    //Shows a notification with the given title, message and color.
    //Tapping it opens the main activity, with all additional parameters passed as intent extras.
    public static void showAlert(Context context, int id, String title, String message, int color,
                                 boolean ongoing, Map<String, String> additionalParameters) {
        // Every map entry becomes a string extra on the intent; a null map just gives an intent
        // without extras.
        Intent intent = new Intent(context, BaseApplication.getInstance2().getMainActivityClass());
        if (additionalParameters != null) {
            for (String key : additionalParameters.keySet())
                intent.putExtra(key, additionalParameters.get(key));
        }

        // All alerts use request code 0 with FLAG_UPDATE_CURRENT, so alerts for the same activity
        // share one PendingIntent, and the extras from the latest alert replace the earlier ones.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The ongoing flag only picks the channel and the defaults value. It does not make the
        // notification itself ongoing.
        String channelId = context.getString(ongoing ? R.string.notification_channel_default : R.string.notification_channel_default_2);
        Notification n = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(0)
                .setOnlyAlertOnce(true)
                .setContentIntent(pi)
                .setColor(color)
                .setDefaults(ongoing ? 7 : 0)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(id, n);
    }

    /**
     * Replaces any earlier web notification, since WEB_ID is fixed. The colour depends on whether
     * the application allows sharing.
     */
    public static void showWebNotification(Context context, String title, String message, String webUrl) {
        String channelId = context.getString(R.string.notification_channel_default_2);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY_EXTRA, webUrl);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification n = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(0)
                .setOnlyAlertOnce(true)
                .setContentIntent(pi)
                .setColor(ResourceCache.getColor(context, BaseApplication.getInstance2().allowsSharing()
                        ? R.color.new_blue_shade_1 : R.color.new_sky_blue))
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(WEB_ID, n);
    }

    /**
     * Null Boolean arguments leave the stored state unchanged, and only the first statusMessage
     * entry is used. Calls with forceUpdate set only refresh a notification that is already
     * showing.
     */
    public static void updateRentNotification(Context context, ClientObjDataExtended objData, RentData rentData,
                                              Boolean openRent, Boolean openRentPending, Boolean expand, boolean rentRefreshing,
                                              boolean forceUpdate, String ... statusMessage) {
        if (!BaseApplication.getInstance2().requiresDocumentCheck())
            return;

        // For example, a forceUpdate call made before any normal update, or after reset, returns
        // without posting.
        if (!isActive && forceUpdate)
            return;

        // The builder is null on every call (it is cleared at the end), so this block always runs
        // and reapplies lastText and the saved visibilities.
        if (builder == null){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = context.getString(R.string.notification_channel_default_2);
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(0)
                    .setShowWhen(false)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pi)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setColor(ResourceCache.getColor(context, BaseApplication.getInstance2().allowsSharing()
                            ? R.color.new_blue_shade_1 : R.color.new_sky_blue));

            // Devices at API level 31 or higher get their own layout and icons.
            remoteViews = new RemoteViews(context.getPackageName(),
                    Build.VERSION.SDK_INT >= 31 ? R.layout.rent_notification_v31 : R.layout.rent_notification);

            // On the first build lastText is empty, so it is set to the default status string and
            // kept for later updates.
            remoteViews.setTextViewText(R.id.status_text, lastText == null
                    ? (lastText = context.getString(R.string.rent_notification_default_status))
                    : lastText);
            remoteViews.setViewVisibility(R.id.action_layout, actionVisibility);
            remoteViews.setViewVisibility(R.id.status_layout, textVisibility);
        }

        builder.setVisibility(0);

        // With no object data, the name is blanked instead of keeping the old text.
        remoteViews.setTextViewText(R.id.object_name_text, objData != null ? objData.ObjName : "");

        if (openRent != null) {
            isOpen = openRent;
        }

        // The status row is shown when collapsing or whenever the action row is hidden, so the
        // notification never shows neither row.
        if ((expand != null && !expand) || actionVisibility == View.GONE) {
            remoteViews.setViewVisibility(R.id.status_layout, View.VISIBLE);
            textVisibility = View.VISIBLE;
        }

        if (openRentPending != null)
            isOpenPending = openRentPending;

        // The action button is wired only when both the open state and the pending flag are known
        // and object data is given.
        if (isOpenPending != null && isOpen != null && objData != null) {
            // The extras get a new ClientObjDataExtended built from objData and its isMyObj value,
            // not the caller's instance.
            ClientObjDataExtended objDataCopy = new ClientObjDataExtended(objData, objData.isMyObj());

            PendingIntent clickIntent;

            // While a change is pending, the tap goes as a broadcast to this package with a 3000
            // ms timeout. Otherwise it starts NotificationActionService with a 10000 ms timeout.
            // In both cases actionType is "open" when isOpen is true and "close" when it is false.
            if (isOpenPending) {
                Intent intent = new Intent("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");
                intent.setPackage(context.getPackageName());
                intent.putExtra("actionType", !isOpen ? "close" : "open");
                intent.putExtra("objData", objDataCopy);
                intent.putExtra("rentData", rentData);
                intent.putExtra("actionTimeout", actionTimeoutBroadcast);

                // Request code 0 with FLAG_UPDATE_CURRENT means a later update with the same
                // target replaces these extras.
                clickIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent intent = new Intent(context, NotificationActionService.class);
                intent.putExtra("actionType", !isOpen ? "close" : "open");
                intent.putExtra("objData", objDataCopy);
                intent.putExtra("rentData", rentData);
                intent.putExtra("actionTimeout", actionTimeoutService);

                clickIntent = PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            remoteViews.setOnClickPendingIntent(R.id.action_button, clickIntent);

            Log.i("NotificationHelper", "setActionAsBroadcast: " + openRentPending);
        }

        // With the open state known, the button icon and label follow it, and expand decides which
        // row is visible. A null expand changes only the status text.
        if (isOpen != null) {
            remoteViews.setInt(R.id.action_button, "setImageResource", isOpen
                    ? (Build.VERSION.SDK_INT >= 31 ? R.drawable.ic_rent_open_v31 : R.drawable.ic_rent_open)
                    : (Build.VERSION.SDK_INT >= 31 ? R.drawable.ic_rent_closed_v31 : R.drawable.ic_rent_closed));
            remoteViews.setTextViewText(R.id.action_label_text, context.getString(isOpen
                    ? R.string.rent_action_label_open : R.string.rent_action_label_closed));

            if (expand != null) {
                if (expand) {
                    remoteViews.setTextViewText(R.id.action_hint_text, context.getString(isOpen
                            ? R.string.rent_action_hint_open : R.string.rent_action_hint_closed));

                    remoteViews.setViewVisibility(R.id.action_layout, actionVisibility = View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.action_hint_text, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.status_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.status_layout, View.GONE);
                } else {
                    // The open or closed status text replaces a pushed message only if none was
                    // pushed yet or if DateHelper reports more than 10 seconds since lastUpdate.
                    if (lastUpdate == null || (DateHelper.GetExactSecondsDiff(DateHelper.Now(), lastUpdate) > 10))
                        remoteViews.setTextViewText(R.id.status_text, context.getString(isOpen
                                ? R.string.rent_status_open : R.string.rent_status_closed));

                    remoteViews.setViewVisibility(R.id.action_layout, actionVisibility = View.GONE);
                    remoteViews.setViewVisibility(R.id.action_hint_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.status_text, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.status_layout, View.VISIBLE);
                }
            } else {
                if (lastUpdate == null || (DateHelper.GetExactSecondsDiff(DateHelper.Now(), lastUpdate) > 10))
                    remoteViews.setTextViewText(R.id.status_text, context.getString(isOpen
                            ? R.string.rent_status_open : R.string.rent_status_closed));
            }
        } else {
            // With the open state unknown, the last text is restored and both rows are hidden.
            remoteViews.setTextViewText(R.id.status_text, lastText);
            remoteViews.setViewVisibility(R.id.action_layout, actionVisibility = View.GONE);
            remoteViews.setViewVisibility(R.id.action_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.status_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.status_layout, textVisibility = View.GONE);
        }

        // A pushed message becomes both the content text and the status text, and it starts the
        // 10-second window by setting lastUpdate.
        if (statusMessage != null && statusMessage.length > 0) {
            builder.setContentText(lastText = statusMessage[0]);
            remoteViews.setTextViewText(R.id.status_text, lastText);
            lastUpdate = DateHelper.Now();
        }

        // The same RemoteViews serve the collapsed and the expanded layout.
        builder.setCustomContentView(remoteViews);

        builder.setCustomBigContentView(remoteViews);

        Notification n = builder.build();
        // Assigning the flags replaces those set by build(), leaving only alert-once and no-clear,
        // so a clear-all does not remove the notification.
        n.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(ONGOING_ID, n);

        // Nulling the builder forces a rebuild next time; isActive lets later forceUpdate calls
        // through.
        builder = null;
        isActive = true;
    }
}
