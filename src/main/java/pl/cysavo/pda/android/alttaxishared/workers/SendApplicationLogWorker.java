/*
 * Background job that sends the application log to the server for the company in a JSON LoginModel
 * given as input data. doWork parses that model and maps the outcome of sendLog to the work
 * result: success, retry when sending is not possible yet, or failure when no model was given.
 * sendLog clears the session, starts a config fetch through ConfigCallback if DataEngine is not
 * initialised, and sends only once DataEngine and the login source for the current mode are ready.
 */
package pl.cysavo.pda.android.alttaxishared.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.dataengine.DataEngine;
import callbacks.ResultCallback;
import app.errors.AppLog;
import json.JsonHelper;
import payload.AdditionalDataHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.tools.network.JWTCommunication;
import pl.cysavo.tools.network.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;

public final class SendApplicationLogWorker extends Worker {
    public static final pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker.Companion Companion = new pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker.Companion(null);
    /**
     * Read by ConfigCallback and by the send callback through the static accessor below.
     */
    private final Logger logger;

    public SendApplicationLogWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.logger = LoggerFactory.getLogger(SendApplicationLogWorker.class);
    }

    @Override
    public Result doWork() {
        AppLog.log("SendApplicationLogWorker", "doWork()");
        Result result;
        // A missing LOGIN_MODEL string gives failure, so the job is not retried; the model is
        // parsed only when the string is present.
        if (this.getInputData().getString("LOGIN_MODEL") != null) {
            Object loginModel = JsonHelper.parseJson(this.getInputData().getString("LOGIN_MODEL"), LoginModel.class);
            if (this.sendLog((LoginModel)loginModel)) {
                result = Result.success();
            } else {
                // Any false from sendLog, including when setup has not finished, asks the work
                // system to run the job again later.
                result = Result.retry();
            }
        } else {
            result = Result.failure();
        }

        return result;
    }

    private final boolean sendLog(LoginModel model) {
        AppLog.log("SendApplicationLogWorker", "Sending log...");
        Ref.BooleanRef sent = new Ref.BooleanRef();
        SelneRiaEngine.clearSession();
        if (!DataEngine.isInitialized()) {
            // Minimal user data for the config request: email marked verified and the company
            // taken from the login model, serialised to JSON as the startup params' additional
            // data, which ConfigCallback later passes to login.
            SelneRiaUserData userData = new SelneRiaUserData();
            userData.UserEmailVerified = true;
            userData.CompanyName = model.Company;
            ComboStartupParams startupParams = new ComboStartupParams();
            startupParams.AdditionalData = new AdditionalDataHolder(JsonHelper.toJson(userData));
            SelneRiaEngine.fetchConfigDirect(BaseApplication.getInstance().getApiAddress(), model.Company, model.User, new ConfigCallback(model, this, startupParams));
        }

        // Sends only if DataEngine is ready and the login source for the current mode is ready:
        // with remember-me on, the JWT layer must be initialised; with it off, DataEngine must
        // hold a login model. For example, remember-me on with JWT not initialised returns false,
        // so doWork retries.
        if (DataEngine.isInitialized() && (!BaseApplication.getInstance().isRememberMe() || JWTCommunication.INSTANCE.isInitialized()) && (BaseApplication.getInstance().isRememberMe() || DataEngine.getLoginModel() != null)) {
            LoginModel loginModel;
            if (BaseApplication.getInstance().isRememberMe()) {
                loginModel = JWTCommunication.INSTANCE.getLoginModel();
            } else {
                loginModel = DataEngine.getLoginModel();
            }

            // Logs are sent for the company of whichever login model was chosen, with a fixed
            // description text.
            SelneRiaEngine.sendLogsFor(loginModel.Company, true, "Nieprzechwycony wyjątek (wywałka aplikacji)", new ResultCallback<Void>() {
                @Override
                public void onError(int errorCode) {
                    access$getLogger$p(SendApplicationLogWorker.this).info("Error in application log sending; errorCode: " + errorCode);
                    AppLog.log("SendApplicationLogWorker", "Error in application log sending; errorCode: " + errorCode);
                }

                @Override
                public void onSuccess(Void result) {
                    access$getLogger$p(SendApplicationLogWorker.this).info("Application log was sent successfully");
                    AppLog.log("SendApplicationLogWorker", "Application log was sent successfully");
                    // Only onSuccess sets the flag; an error leaves it false.
                    sent.element = true;
                }

                @Override
                public void onFinished() {
                }
            });
            return sent.element;
        } else {
            return false;
        }
    }

    /**
     * Static accessor for the private logger, used by ConfigCallback and by the anonymous send
     * callback.
     */
    public static final Logger access$getLogger$p(pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker $this) {
        return $this.logger;
    }

    /**
     * Holds no state or methods; the public constructor ignores its marker argument and calls the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
