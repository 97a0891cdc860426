/*
 * Result callback for the service order request. A successful ServiceOrderList is saved to
 * SelneRiaRepository, and error codes go to the wrapped ErrorCallback, which the generic service
 * routes to processError.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

import app.coffee.SelneRiaRepository;

public final class ServiceOrderCallback implements ResultCallback<ServiceOrderList> {

	final ErrorCallback errorCallback;

	ServiceOrderCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	@Override
	public void onError(int i) {
		this.errorCallback.onError(i);
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onSuccess(ServiceOrderList result) {
		SelneRiaRepository.INSTANCE.saveServiceOrders(result);
	}
}
