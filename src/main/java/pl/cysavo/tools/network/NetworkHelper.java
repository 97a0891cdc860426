/*
 * Decides whether the device counts as online by combining the active network's connected state
 * with a flag set from API call outcomes, and pushes that result to registered listeners. Each
 * registered listener gets its own broadcast receiver for connectivity changes, stored with its
 * context in a shared static map. setIsOnlineViaApiCall notifies every registered listener when
 * the flag changes. The map and the flag share one lock. A listener is removed only through
 * unregisterOnlineStateListener, which unregisters its receiver on the context it was registered
 * with.
 */
package pl.cysavo.tools.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.util.HashMap;

public class NetworkHelper
{
    /**
     * Keyed by listener; registering the same listener again replaces its stored context and
     * receiver.
     */
    private static HashMap<OnlineStateListener,Pair<Context,BroadcastReceiver>> onlineStateListenerBroadcastReceiverHashMap = new HashMap<>();

    /**
     * Null means no API result has been set yet.
     */
    private static Boolean isOnlineViaApiCall = null;
    private static Object sync = new Object();

    public static boolean IsOnline(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        boolean out;

        synchronized (sync)
        {
            out = activeNetwork != null && activeNetwork.isConnected() && isOnlineViaApiCall();
        }

        return out;
    }

    public static boolean isInternetViaWifi(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Unlike IsOnline, this accepts a network that is still connecting and ignores the API
        // flag.
        return null != activeNetwork && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void registerOnlineStateListener(Context context, final OnlineStateListener listener)
    {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                // Runs on each connectivity broadcast and reports the same combined state as
                // IsOnline.
                listener.onOnlineConnectionStateChanged(activeNetwork != null && activeNetwork.isConnected() && isOnlineViaApiCall());
            }
        };

        context.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        synchronized (sync)
        {
            onlineStateListenerBroadcastReceiverHashMap.put(listener, new Pair<>(context,broadcastReceiver));
        }
    }

    /**
     * Sets the status and posts online state change notification
     *
     * @param val       Info about online state
     */
    public static void setIsOnlineViaApiCall(boolean val)
    {
        boolean valChanged;
        HashMap<OnlineStateListener,Pair<Context,BroadcastReceiver>> listeners;

        synchronized (sync)
        {
            // Snapshot taken under the lock so the callbacks below run outside it and changes to
            // the registrations during them do not affect the loop.
            listeners = new HashMap<>(onlineStateListenerBroadcastReceiverHashMap);

            // The first call always counts as a change because the flag starts null; the calls
            // true, true, false notify on the first and third only.
            if (isOnlineViaApiCall == null || isOnlineViaApiCall != val)
            {
                isOnlineViaApiCall = val;
                valChanged = true;
            }
            else
            {
                valChanged = false;
            }
        }

        if (valChanged)
        {
            for (OnlineStateListener listener : listeners.keySet())
            {
                // Uses the context stored at registration, not any context passed here.
                ConnectivityManager connectivityManager = (ConnectivityManager)listeners.get(listener).first.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                listener.onOnlineConnectionStateChanged(activeNetwork != null && activeNetwork.isConnected() && isOnlineViaApiCall());
            }
        }
    }

    public static void unregisterOnlineStateListener(Context context, OnlineStateListener listener)
    {
        synchronized (sync)
        {
            // An unknown listener is ignored; the context parameter is not used, the stored one
            // is.
            if (onlineStateListenerBroadcastReceiverHashMap.containsKey(listener))
            {
                Pair<Context,BroadcastReceiver> entry = onlineStateListenerBroadcastReceiverHashMap.get(listener);
                entry.first.unregisterReceiver(entry.second);

                onlineStateListenerBroadcastReceiverHashMap.remove(listener);
            }
        }
    }

    // An unknown API state counts as online
    private static boolean isOnlineViaApiCall()
    {
        // Only an explicit false reports offline; null and true both give true.
        return isOnlineViaApiCall == null || isOnlineViaApiCall;
    }

    public interface OnlineStateListener
    {
        void onOnlineConnectionStateChanged(boolean isOnline);
    }
}
