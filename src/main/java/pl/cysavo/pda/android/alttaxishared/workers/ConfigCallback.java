/*
 * Receives the configuration fetched for a background log send and uses it to set up networking
 * and sign in. On success it initializes the shared JWTCommunication with the authentication
 * address, the login model and a fixed client name. It then passes that object to DataEngine.init,
 * together with the client web API address, the application's headers and services built from the
 * worker's application context. Login runs last with the stored startup params, and errors are
 * only logged through the worker's logger.
 */
package pl.cysavo.pda.android.alttaxishared.workers;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.dataengine.DataEngine;
import callbacks.ResultCallback;

import pl.cysavo.tools.network.ConfigData;
import pl.cysavo.tools.network.JWTCommunication;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import services.ContextServices;

public final class ConfigCallback implements ResultCallback<ConfigData> {
    final LoginModel model;
    final SendApplicationLogWorker worker;
    final ComboStartupParams params;

    @Override
    public void onSuccess(ConfigData result) {
        JWTCommunication communication = JWTCommunication.INSTANCE;
        communication.initialize(result.getAuthenticationApiAddress(), this.model, "AndroidNative");
        DataEngine.init(result.getClientWebApiAddress(), communication, null, BaseApplication.getInstance().getExtraHeaders(), ContextServices.fromContext(this.worker.getApplicationContext()), BaseApplication.getInstance().isOfflineModeAllowed());
        SelneRiaEngine.login(this.worker.getApplicationContext(), this.model, result.getClientWebApiAddress(), this.params, false, false);
    }

    @Override
    public void onFinished() {
    }

    /**
     * The worker supplies the application context used in onSuccess and, through its accessor, the
     * logger used in onError.
     */
    ConfigCallback(LoginModel model, SendApplicationLogWorker worker, ComboStartupParams params) {
        this.model = model;
        this.worker = worker;
        this.params = params;
    }

    @Override
    public void onError(int errorCode) {
        SendApplicationLogWorker.access$getLogger$p(this.worker).info("Error in getConfigDataSync; errorCode: " + errorCode);
    }
}
