/*
 * Starts and stops services by class. Before Android P it calls startService at once. From P on it
 * polls every 300 ms on the main looper and starts the service only once the first running-process
 * entry has foreground importance. stop cancels any such pending attempts.
 */
package pl.cysavo.tools.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public class ServiceStarter {
	/**
	 * One main-looper Handler per service class, created on the first delayed start and kept for
	 * later stops.
	 */
	private static HashMap<Class<?>, Handler> handlers = new HashMap<>();

	public static void start(final Context context, Class<?> serviceClass, Bundle extras, ServiceStartCallback callback) {
		final Intent intent = new Intent(context, serviceClass);

		if (extras != null) {
			intent.putExtras(extras);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			context.startService(intent);

			if (callback != null) {
				callback.onServiceStarted(intent);
			}
		}
		else {
			startWithDelay(context, serviceClass, intent, callback);
		}
	}

	private static boolean startIfAppForeground(final Context context, final Intent intent, ServiceStartCallback callback) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
		// Only the first entry of the returned list is checked; importance 100 is
		// IMPORTANCE_FOREGROUND, so a value such as 125 is rejected and retried.
		ActivityManager.RunningAppProcessInfo info = l.get(0);

		if (info.importance <= 100) {
			context.startService(intent);

			if (callback != null) {
				callback.onServiceStarted(intent);
			}

			return true;
		}
		else {
			return false;
		}
	}

	public static void stop(Context context, Class<?> serviceClass) {
		if (handlers.containsKey(serviceClass)) {
			// Clearing the handler drops a pending retry, so a stop is not followed by a late
			// start.
			handlers.get(serviceClass).removeCallbacksAndMessages(null);
		}

		Intent i = new Intent(context, serviceClass);
		context.stopService(i);
	}

	// retries every 300 ms until the app is in the foreground
	private static void startWithDelay(final Context context, final Class<?> serviceClass, final Intent intent, final ServiceStartCallback callback) {
		if (!handlers.containsKey(serviceClass)) {
			handlers.put(serviceClass, new Handler(context.getMainLooper()));
		}

		handlers.get(serviceClass).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!startIfAppForeground(context, intent, callback)) {
					startWithDelay(context, serviceClass, intent, callback);
				}
			}
		}, 300);
	}

	/**
	 * Called after startService is requested, on the caller's thread for direct starts or on the
	 * main thread for delayed ones.
	 */
	public interface ServiceStartCallback {
		void onServiceStarted(Intent startedService);
	}
}
