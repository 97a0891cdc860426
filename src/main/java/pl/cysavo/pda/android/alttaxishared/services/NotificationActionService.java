/*
 * Handles a tap on a rent notification by bringing LoginActivity to the front. When the intent
 * carries an actionType, it also refreshes the rent notification and rebroadcasts the action. A
 * background thread sends that broadcast once a second, up to ten times, until a stop broadcast
 * arrives. The thread then unregisters the receiver and stops the service.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.errors.NotificationHelper;

import app.errors.AppLog;

public class NotificationActionService extends Service {
	private boolean stopRequested = false;
	private BroadcastReceiver stopReceiver;

    @Override
    public int onStartCommand(final Intent startIntent, int flags, int startId) {
    	stopRequested = false;

	    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
	    // context rather than from an activity.
	    Intent intent = new Intent(this, LoginActivity.class);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);

	    if (startIntent != null && startIntent.getStringExtra("actionType") != null)
	    {
		    // Shared between the receiver and the worker thread, so the loop sees a stop delivered
		    // on the main thread.
		    final AtomicBoolean stopped = new AtomicBoolean(false);
		    final BroadcastReceiver receiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
				    stopped.set(true);
				    stopRequested = true;
			    }
		    };
		    stopReceiver = receiver;
		    registerReceiver(receiver, new IntentFilter("pl.cysavo.pda.android.alttaxishared.notificationActionService_stop"));
		    final ClientObjDataExtended objData = (ClientObjDataExtended) startIntent.getSerializableExtra("objData");
		    final RentData rentData = (RentData) startIntent.getSerializableExtra("rentData");
		    NotificationHelper.updateRentNotification(this, objData, rentData, startIntent.getStringExtra("actionType").equals("actionType"), true, true, false, false);
		    Thread t = new Thread(new Runnable() {
			    public void run() {
				    try {
					    // The first broadcast follows a half-second delay. Counter values 0 to 9
					    // give at most ten sends one second apart, so without a stop the loop ends
					    // after about 10.5 seconds.
					    Thread.sleep(500);
					    int counter = 0;

					    while (!stopped.get() && counter++ < 10)
					    {
						    Intent intent = new Intent("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");
						    intent.putExtra("actionType", startIntent.getStringExtra("actionType"));
						    intent.putExtra("objData", objData);
						    intent.putExtra("rentData", rentData);
						    // Falls back to 3000 when the start intent has no actionTimeout extra.
						    intent.putExtra("actionTimeout", startIntent.getIntExtra("actionTimeout", 3000));
						    sendBroadcast(intent);
						    Thread.sleep(1000);
					    }

					    unregisterReceiver(receiver);
					    stopSelf();
				    } catch (InterruptedException e) {
					    AppLog.error("NotificationActionService", e.toString());
				    }
			    }
		    });
		    t.start();
	    }
	    // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
	    return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
