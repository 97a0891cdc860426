/*
 * Polls money box data through the generic service loop. Each iteration calls getMoneyBoxDirect
 * with a MoneyBoxCallback, which stores the result and forwards errors. It sleeps 10 seconds
 * between iterations, the same as SLEEP_TIME_IN_MILLIS, and its Companion holder has no members.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ErrorCallback;

import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

import app.api.SelneRiaEngine;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MoneyBoxService extends GenericDataService<MultiMoneyBox> {

	public static final long SLEEP_TIME_IN_MILLIS = 10000;

	public static final MoneyBoxServiceCompanion Companion = new MoneyBoxServiceCompanion(null);

	@Override
	protected void getDataSync(int iteration, ErrorCallback dataCallback) {

		SelneRiaEngine.getMoneyBoxDirect(new MoneyBoxCallback(dataCallback));
	}

	protected long getSleepTimeMillis() {

		return 10000L;
	}

	public static final class MoneyBoxServiceCompanion {

		private MoneyBoxServiceCompanion() {
		}

		public MoneyBoxServiceCompanion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
