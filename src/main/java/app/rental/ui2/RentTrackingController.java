/*
 * Controller for a tracked rental. It turns on the code, beacon, GPS, rent-only and
 * close-on-success flags, and ties payment and return to application settings. It sends
 * reservation stop and extend requests. Beacon signals and GPS fixes for a reserved or consumed
 * object become at most one reach report per shipment on each route, recorded in two sets that
 * last as long as the controller. Both reservation requests show progress and increment a pending
 * counter, and rely on onComplete to hide progress and call onOperationDone.
 */
package app.rental.ui2;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;

import app.res.StringIds;

import geo.MapUtils;

import callbacks.ResultCallback;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.ExtendReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByBeaconParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByGpsParams;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;

public class RentTrackingController extends VehicleRentController {
    /**
     * Shipment ids already reported as reached by GPS; once an id is added, later fixes for that
     * shipment are ignored.
     */
    private HashSet<Integer> gpsReachedShipments = new HashSet<>();
    /**
     * The beacon counterpart, kept separate so that one shipment can be reported once by each
     * route.
     */
    private HashSet<Integer> beaconReachedShipments = new HashSet<>();

    public RentTrackingController(BaseTaxiActivity activity, RentableObjController.NotificationCallback listener) {
        super(activity, listener);
    }

    @Override
    protected boolean isCloseOnSuccess() {
        return true;
    }

    @Override
    protected boolean isCodeRequired() {
        return true;
    }

    @Override
    protected boolean isBeaconAllowed() {
        return true;
    }

    @Override
    protected boolean isRentOnly() {
        return true;
    }

    /**
     * Payment is enabled when the application uses the native map.
     */
    @Override
    protected boolean isPaymentEnabled() {
        return BaseApplication.getInstance2().usesNativeMap();
    }

    @Override
    protected boolean isGpsEnabled() {
        return true;
    }

    /**
     * Return is allowed when the application allows social login; showError is not read.
     */
    @Override
    protected boolean isReturnAllowed(boolean showError) {
        return BaseApplication.getInstance2().allowsSocialLogin();
    }

    /**
     * Consumes the reservation for the shipment. On failure the shared error handler runs before
     * the callback gets the error code.
     */
    public void stopReservation(int shipmentId, final SuccessCallback<Void> callback) {
        getView().showProgress();
        incrementPending();

        SelneRiaEngine.consumeReservation(shipmentId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (getActivity().isFinishing()) {
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) {
                    return;
                }

                onRequestError(errorCode);

                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onComplete() {
                // Not guarded by isFinishing, so progress is hidden and the pending operation
                // closed even for a finishing activity.
                getView().hideProgress();
                onOperationDone(true);
            }
        });
    }

    public void extendReservation(final RentData rent, final SuccessCallback<RentData> callback) {
        // the rent is not among the known rents
        if (hasRentData()
                && (getRentData() == null || getRentData().getByShipmentId(rent.ShipmentId) == null)) {
            // Fails locally with -117 and sends no request, but only when hasRentData is true;
            // otherwise the request is sent unchecked.
            onRequestError(-117);
            return;
        }

        getView().showProgress();
        incrementPending();

        SelneRiaEngine.extendReservation(new ExtendReservationParams(rent.ShipmentId), new ResultCallback<RentData>() {
            @Override
            public void onSuccess(RentData result) {
                if (getActivity().isFinishing()) {
                    return;
                }

                // When the result has a stop time, it is appended after a space; otherwise only
                // the plain text is shown.
                getView().showInfo(getActivity().getString(StringIds.reservationExtended)
                        + (result != null && result.ReservationStopDateTime != null ? " "
                        + DateHelper.getTimeInDefaultFormat(getActivity(),
                        result.ReservationStopDateTime) : ""));

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) {
                    return;
                }

                onRequestError(errorCode);

                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onComplete() {
                getView().hideProgress();
                onOperationDone(true);
            }
        });
    }

    /**
     * Skips objects that are neither reserved nor consumed, shipments already reported, and
     * distances that are negative or NaN, since !(distance >= 0.0) is true for NaN.
     */
    public void onBeaconSignal(ClientObjDataExtended object, double distance) {
        if ((!isObjReserved(object.ObjId) && !isReservationConsumed(object.ObjId))
                || beaconReachedShipments.contains(getFirstRentForObj(object.ObjId).ShipmentId)
                || !(distance >= 0.0))
            return;

        // The shipment is recorded whether or not the request succeeds, so a failed report is not
        // sent again.
        notifyObjReachedByBeacon(null);

        beaconReachedShipments.add(getFirstRentForObj(object.ObjId).ShipmentId);
    }

    public void onGpsLocation(ClientObjDataExtended object, final Location location) {
        // Applies the same checks as the beacon path, and also requires a valid object position, a
        // non-null location and a MapUtils.distance of at most 30.0. For example, 30.0 is reported
        // and 30.1 is not.
        if ((!isObjReserved(object.ObjId) && !isReservationConsumed(object.ObjId))
                || gpsReachedShipments.contains(getFirstRentForObj(object.ObjId).ShipmentId)
                || !object.hasValidPosition()
                || location == null
                || !(MapUtils.distance(object.getPosition(),
                new LatLng(location.getLatitude(),
                        location.getLongitude())) <= 30.0))
            return;

        notifyObjReachedByGps(null);

        gpsReachedShipments.add(getFirstRentForObj(object.ObjId).ShipmentId);
    }

    /**
     * Sends a reach report with newly built parameters. Errors are logged and passed to the
     * callback unless the activity is finishing, while success reaches the callback even then.
     */
    public void notifyObjReachedByBeacon(final SuccessCallback<Void> callback) {
        ObjReachedByBeaconParams params = new ObjReachedByBeaconParams();

        SelneRiaEngine.reportObjReachedByBeacon(params, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) {
                    return;
                }

                logger.error("objReachedByBeacon, errorCode: " + errorCode);

                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * GPS counterpart of notifyObjReachedByBeacon, with the same callback handling.
     */
    public void notifyObjReachedByGps(final SuccessCallback<Void> callback) {
        ObjReachedByGpsParams params = new ObjReachedByGpsParams();

        SelneRiaEngine.reportObjReachedByGps(params, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) {
                    return;
                }

                logger.error("objReachedByGps, errorCode: " + errorCode);

                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
