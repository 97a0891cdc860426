/*
 * Runs a polling loop until it is stopped or its thread is interrupted. Each pass asks
 * shouldRunIteration and calls runIteration when allowed. It then sleeps for getSleepTimeMillis in
 * 100 ms slices, and a load-immediately flag can cut that wait short.
 */
package pl.cysavo.tools.services;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

import app.base2.BaseApplication;

public abstract class IterationRunnable implements Runnable {
	private static Logger logger = BaseApplication.getInstance().getLogger();
	private AtomicBoolean stopped = new AtomicBoolean(false);

	@Override
	public void run() {
		logger.info(getTag() + " iteration code started");

		while (!isStopped() && !Thread.currentThread().isInterrupted()) {
			try {
				if (shouldRunIteration()) {
					runIteration();
				}

				// With 1000 ms the loop sleeps at most 10 slices; the sleep time is reread on
				// every slice, and a set flag is cleared and ends the wait early.
				for (int i = 0; i < getSleepTimeMillis(); i += 100) {
					if (isLoadImmediately()) {
						setLoadImmediately(false);
						break;
					}

					Thread.sleep(100);
				}
			}
			catch (InterruptedException ie) {
				setStopped(true);
				logger.info(getTag() + " iteration code interrupted");
			}
			catch (Exception ex) {
				logger.error(ex.toString());
				Log.e("DataServiceThread", ex.toString());

				try {
					Thread.sleep(getSleepTimeMillis());
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		logger.info(getTag() + " iteration code finished");
	}

	protected abstract boolean shouldRunIteration();

	protected abstract boolean isLoadImmediately();

	protected abstract void setLoadImmediately(boolean value);

	protected abstract void runIteration();

	protected abstract long getSleepTimeMillis();

	public Boolean isStopped() {
		return stopped.get();
	}

	/**
	 * The Boolean is unboxed, so a null argument throws NullPointerException.
	 */
	public void setStopped(Boolean stopped) {
		this.stopped.set(stopped);
	}

	protected abstract String getTag();
}
