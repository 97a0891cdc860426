/*
 * Bound lifecycle service that runs subclass work on one background thread built from an
 * IterationRunnable. startThread either replaces the thread or, when it is alive and no restart is
 * forced, only asks the running loop to skip its current wait. The inner runnable's hooks delegate
 * to the service: canRunIteration gates each pass, singleIterationCode does the work under
 * iterationLock, and the shared loadImmediately flag and iterationNumber counter live on the
 * service.
 */
package pl.cysavo.tools.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LifecycleService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

import app.base2.BaseApplication;
import pl.cysavo.tools.network.NetworkHelper;

public abstract class LoopService extends LifecycleService {
	public class LocalBinder extends Binder {
	}

	protected final IBinder dataServiceBinder = new LocalBinder();

	private IterationRunnable runnable = null;
	private Thread loopThread = null;
	private AtomicBoolean loadImmediately = new AtomicBoolean(false);
	/**
	 * Counts passes across thread restarts; nothing here resets it while the service instance
	 * lives.
	 */
	private int iterationNumber = 0;
	private final Object iterationLock = new Object();

	public Logger log = null;

	/**
	 * Code run in each iteration
	 *
	 * @param count - number of the iteration
	 */
	protected abstract void singleIterationCode(int count);

	/**
	 * @param count - number of the next iteration
	 * @return should run iteration
	 */
	protected boolean canRunIteration(int count) {
		// By default a pass runs only while the network helper reports the device online.
		return NetworkHelper.IsOnline(this);
	}

	/**
	 * Return how long service should wait before the next iteration
	 *
	 * @return time in millis
	 */
	protected abstract long getSleepTimeMillis();

	@Override
	public void onCreate() {
		super.onCreate();

		// log is set here, so stopThread, createThreadAndStart and onDestroy rely on onCreate
		// having run first.
		log = ((BaseApplication)getApplication()).getLogger();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return dataServiceBinder;
	}

	@Override
	public void onDestroy() {
		if (runnable != null) {
			runnable.setStopped(true);
			runnable = null;
			log.info(getTag() + " stopped in onDestroy");
			Log.i(getTag(), "stopped in onDestroy");
		}
		if (loopThread != null && !loopThread.isInterrupted()) {
			loopThread.interrupt();
			loopThread = null;
			log.info(getTag() + " interrupted in onDestroy");
			Log.i(getTag(), "interrupted in onDestroy");
		}
		super.onDestroy();
	}

	protected void startThread(boolean forceRestart) {
		Log.i(getTag(),"start thread");

		if (forceRestart) {
			if (runnable != null) {
				runnable.setStopped(true);
			}

			if (loopThread != null && !loopThread.isInterrupted()) {
				// The old thread is interrupted but not joined, so it may finish its current pass
				// while the new one starts.
				loopThread.interrupt();
			}

			createThreadAndStart();
		}
		else {
			// Without a forced restart, a new thread is made only when none exists, the old one
			// has ended, or it was interrupted; otherwise the running loop is just woken.
			if (loopThread == null || !loopThread.isAlive() || loopThread.isInterrupted()) {
				if (runnable != null) {
					runnable.setStopped(true);
				}

				createThreadAndStart();
			}
			else {
				runIterationAsap();
			}
		}
	}

	public void stopService() {
		stopThread();
		stopSelf();
	}

	protected void stopThread() {
		Log.i(getTag(),"stop thread");

		if (runnable != null) {
			runnable.setStopped(true);
		}

		if (loopThread != null) {
			loopThread.interrupt();
		}

		runnable = null;
		loopThread = null;

		log.info(getTag() + " service stopped");
		Log.i(getTag(),"service stopped");
	}

	private void createThreadAndStart() {
		runnable = new IterationRunnable() {
			@Override
			protected void runIteration() {
				Log.i(getTag(),"Iteration started");
				synchronized (iterationLock) {
					// The post-increment passes 0 to the first pass, 1 to the next, and so on; the
					// lock keeps an old and a new thread from running the work at the same time.
					singleIterationCode(iterationNumber++);
				}
			}

			@Override
			protected boolean shouldRunIteration() {
				return canRunIteration(iterationNumber);
			}

			@Override
			protected boolean isLoadImmediately() {
				return loadImmediately.get();
			}

			// Example: a 10000 ms base gives 10000 ms online and 2000 ms offline, while a 300 ms
			// base gives 100 ms offline.
			@Override
			protected long getSleepTimeMillis() {
				// offline: retry sooner, but not more often than every 100 ms
				return NetworkHelper.IsOnline(LoopService.this)
						? LoopService.this.getSleepTimeMillis()
						: Math.max(LoopService.this.getSleepTimeMillis() / 5, 100);
			}

			@Override
			protected String getTag() {
				return LoopService.this.getTag();
			}

			@Override
			protected void setLoadImmediately(boolean value) {
				loadImmediately.set(value);
			}
		};

		loopThread = new Thread(runnable);
		loopThread.start();

		log.info(getTag() + " service started");
		Log.i(getTag(),"service started");
	}

	/**
	 * Uses the runtime subclass's simple name, so each concrete service logs under its own tag.
	 */
	public final String getTag() {
		return getClass().getSimpleName();
	}

	public void runIterationAsap() {
		
		loadImmediately.set(true);
	}
}
