/*
 * Records one rent event in two places: as an info line in the application logger, and as a server
 * request whose failure is only logged.
 */
package helpers;

import app.api.SelneRiaEngine;
import base.BaseApplication;
import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;

/**
 * Writes a rent event to the application log and sends it to the server (/rent/sendRentInfoLog).
 */
public class RentEventLogger {
    public static void log(RentData rentData, int objId, SendRentInfoLogParams.Events event, String message) {
        // A null rentData is reported with shipment id 0, so events that come before a rent exists
        // are still logged and sent.
        final int shipmentId = rentData != null ? rentData.ShipmentId : 0;
        BaseApplication.getInstance().getLogger().info("RentEvent " + event + ", shipmentId: " + shipmentId + ", objId: " + objId + "\n" + message);
        SelneRiaEngine.sendRentInfoLog(shipmentId, objId, event, message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(int errorCode) {
                // A failed upload ends here: the error code goes to the log, and nothing is
                // retried or passed back to the caller.
                BaseApplication.getInstance().getLogger().error("sendRentInfoLog error: " + errorCode);
            }

            public void onComplete() {
            }
        });
    }
}
