/*
 * Sends rent start and stop operations and passes each result to every callback waiting on the
 * same operation. submit keeps callback lists keyed by shipment id and then operation type. Only
 * the first submission for a pair calls sendStart or sendStop; later ones just join the list.
 * OperationCallback delivers success, error and finish to that list, and onFinished removes it
 * unless a payment error started a retry. startRent, stopRent, findRent and the remove methods
 * only work on the repository's cached operations.
 */
package rental;

import android.content.Context;
import android.widget.Toast;

import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.coffee.SelneRiaRepository;
import app.errors.ErrorHelper;

public class RentOperationManager {
    private Context context;

    private interface Continuation {
        void resume();
    }

    /**
     * Maps shipment id to operation type to the callbacks awaiting that send. A type entry being
     * present marks its send as running.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<ResultCallback<RentResult>>>> pendingCallbacks = new HashMap<>();

    public RentOperationManager(Context context) {
        this.context = context;
    }

    private void sendStop(RentOperation operation) {
        StopUsageParams params = operation.params;

        // Takes the shipment id, RFID code and flags from the operation's params. There is no
        // continuation, so a stop is never retried on a payment error.
        SelneRiaEngine.stopUsage(params.ShipmentId, params, params.PointRfidCode,
                params.FinishUnconditionally, operation.params.SetObjActive,
                new OperationCallback(operation, null));
    }

    public void submit(RentOperation operation,
                       ResultCallback<RentResult> callback)
    {
        // The toast is shown only when requiresLicense is true. Type 2 is labelled as a finish and
        // every other type as a start.
        if (BaseApplication.getInstance2().requiresLicense()) {
            Toast.makeText(context, "Wysyłanie operacji " + (operation.type == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu", Toast.LENGTH_SHORT).show();
        }

        // INFO: Oddzielne kolejki dla rent.ShipmentId

        if (!pendingCallbacks.containsKey(operation.rent.ShipmentId)) {
            pendingCallbacks.put(operation.rent.ShipmentId, new HashMap<>());
        }

        // INFO: Tylko jedna wysylka operacji danego typu naraz
        if (!pendingCallbacks.get(operation.rent.ShipmentId).containsKey(operation.type)) {
            // The list is created even for a null callback, because its presence is what marks the
            // send as running.
            ArrayList<ResultCallback<RentResult>> callbacks = new ArrayList<>();
            if (callback != null) {
                callbacks.add(callback);
            }
            pendingCallbacks.get(operation.rent.ShipmentId).put(operation.type, callbacks);

            // Type 1 sends a start and type 2 a stop; other types match no case, so nothing is
            // sent.
            switch (operation.type) {
                case 1:
                    sendStart(operation);
                    break;
                case 2:
                    sendStop(operation);
                    break;
            }
        } else {
            // A send of this type is already running for the shipment, so the callback only waits
            // for its outcome.
            if (callback != null) {
                pendingCallbacks.get(operation.rent.ShipmentId).get(operation.type)
                        .add(callback);
            }
        }
    }

    private void sendStart(RentOperation operation) {
        StopUsageParams params = operation.params;

        // The continuation resends the same operation with a fresh OperationCallback when onError
        // sees a payment error.
        SelneRiaEngine.startUsage(
                params.ShipmentId, params, false, operation.time,
                new OperationCallback(operation, new Continuation() {
                    @Override
                    public void resume() {
                        retryStart(operation);
                    }
                }));
    }

    private void retryStart(RentOperation operation) {
        sendStart(operation);
    }

    public void stopRent(RentData rent, StopUsageParams params,
                         DateTime time)
    {
        RentOperation operation = new RentOperation(
                2, rent, params, time);
        // Builds a type 2 operation and stores it in the repository; this method sends nothing.
        SelneRiaRepository.INSTANCE.saveCachedOperation(operation);
    }

    public void startRent(RentData rent, ObjStateData state,
                          DateTime time)
    {
        // Builds a type 1 operation with no RFID code, no unconditional finish and no active flag,
        // then stores it.
        RentOperation operation = new RentOperation(
                1, rent, state, null,
                false, null, time);
        SelneRiaRepository.INSTANCE.saveCachedOperation(operation);
    }

    public RentOperation findRent(int shipmentId, int objId) {
        return SelneRiaRepository.INSTANCE.getCachedOperation(shipmentId, objId);
    }

    public void removeRent(int shipmentId) {
        SelneRiaRepository.INSTANCE.removeOperationsForAnotherThanObj(shipmentId);
    }

    public void clearRent(int objId, int shipmentId) {
        SelneRiaRepository.INSTANCE.removeCachedOperation(objId, shipmentId);
    }

    private class OperationCallback implements ResultCallback<RentData> {
        /**
         * Set when a payment error hands off to the retry, so onFinished keeps the pending list
         * the retry still needs.
         */
        private boolean completed = false;
        private RentOperation operation;
        private Continuation onDone;

        public OperationCallback(RentOperation operation, Continuation onDone) {
            this.operation = operation;
            this.onDone = onDone;
        }

        @Override
        public void onSuccess(RentData data) {
            SelneRiaRepository.INSTANCE.removeCachedOperation(operation.type, operation.rent.ShipmentId);

            // The entry exists because every send starts from submit, which registers the list
            // before sending.
            for (ResultCallback<RentResult> callback : pendingCallbacks.get(operation.rent.ShipmentId)
                    .get(operation.type)) {
                callback.onSuccess(new RentResult(operation, data));
            }

            if (BaseApplication.getInstance2().requiresLicense()) {
                Toast.makeText(context, "Sukces operacji " + (operation.type == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int errorCode) {
            // INFO: Ponowienie operacji, jesli ustawiono kontynuacje
            if (ErrorHelper.isPaymentError(errorCode) && onDone != null) {
                // With a continuation present, a payment error skips cache removal and callback
                // delivery; the retry's own callback reports the result instead.
                completed = true;
                onDone.resume();
                return;
            }

            // The cached operation is dropped only for codes from -100 down to -2147483645, except
            // -105. For example, -100 drops it, while -105 and -50 leave it cached.
            if (errorCode != -105 && errorCode <= -100 && errorCode > -2147483646)
            {
                SelneRiaRepository.INSTANCE.removeCachedOperation(operation.type, operation.rent.ShipmentId);
            }

            for (ResultCallback<RentResult> callback : pendingCallbacks.get(operation.rent.ShipmentId)
                    .get(operation.type))
            {
                callback.onError(errorCode);
            }

            if (BaseApplication.getInstance2().requiresLicense()) {
                Toast.makeText(context, "Błąd operacji " + (operation.type == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu: " + errorCode, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinished() {
            for (ResultCallback<RentResult> callback : pendingCallbacks.get(operation.rent.ShipmentId)
                    .get(operation.type))
            {
                callback.onFinished();
            }

            // Unless a retry is running, the list is removed after delivery so these callbacks are
            // not called again and a later submission is sent.
            if (!completed) {
                pendingCallbacks.get(operation.rent.ShipmentId)
                        .remove(operation.type);
            }
        }
    }
}
