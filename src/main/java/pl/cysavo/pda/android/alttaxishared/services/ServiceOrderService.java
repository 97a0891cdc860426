/*
 * Polls service orders every 10 seconds, but only for a logged-in user flagged as serviceman.
 * Results pass through ServiceOrderCallback.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ErrorCallback;

import app.beacons.SessionManager;
import app.api.SelneRiaEngine;
import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ServiceOrderService extends GenericDataService<ServiceOrderList> {

	public static final long SLEEP_TIME_IN_MILLIS = 10000;

	public static final ServiceOrderServiceCompanion Companion = new ServiceOrderServiceCompanion(null);

	@Override
	protected boolean canRunIteration(int iteration) {

		// Requires user data, which the generic service checks, and the serviceman flag from the
		// session's user data.
		boolean isEnabledServiceman = super.canRunIteration(iteration) && SessionManager.getInstance().getUserData().IsSelneRiaServiceman;

		// For a user without the flag, an empty list is saved on every check, replacing any stored
		// orders. Without user data nothing is saved.
		if (SelneRiaEngine.hasUserData() && !isEnabledServiceman) {
			SelneRiaRepository.INSTANCE.saveServiceOrders(new ServiceOrderList());
		}

		return isEnabledServiceman;

	}

	@Override
	protected void getDataSync(int iteration, ErrorCallback dataCallback) {

		SelneRiaEngine.getServiceOrders(new ServiceOrderCallback(dataCallback));
	}

	protected long getSleepTimeMillis() {

		return SLEEP_TIME_IN_MILLIS;
	}

	public static final class ServiceOrderServiceCompanion {

		private ServiceOrderServiceCompanion() {
		}

		public ServiceOrderServiceCompanion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
