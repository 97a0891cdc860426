/*
 * Result callback for the money box request. A successful MultiMoneyBox is stored in
 * SelneRiaRepository, and error codes go to the wrapped ErrorCallback, which the generic service
 * routes to processError.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

import app.coffee.SelneRiaRepository;

public final class MoneyBoxCallback implements ResultCallback<MultiMoneyBox> {

	final ErrorCallback errorCallback;

	MoneyBoxCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	@Override
	public void onError(int i) {
		this.errorCallback.onError(i);
	}

	@Override
	public void onComplete() {
	}

	public void onSuccess(MultiMoneyBox multiMoneyBox) {
		SelneRiaRepository.INSTANCE.saveMultiMoneyBox(multiMoneyBox);
	}
}
