/*
 * Looks up the first rent for an object id or a vehicle type in the current rent list, returning
 * null while no rent data is loaded. Auto refresh is switched on for this controller.
 */
package app.rental.ui2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

public
class VehicleRentController extends RentableObjController {

    public
    VehicleRentController(@NonNull BaseTaxiActivity a,
                          NotificationCallback callback) {
        super(a, callback);
    }

    @Nullable
    public
    RentData getFirstRentForObj(int objId) {
        @Nullable RentData result = null;
        if (getRentData() != null)
            result = getRentData().getFirstRentFor(objId, true);
        return result;
    }

    public
    RentData getFirstRentForVehicle(VehicleType type) {
        @Nullable RentData result = null;
        if (getRentData() != null) {
            // Lookup by vehicle type uses the getFirstRentFor overload that takes no boolean flag.
            result = getRentData().getFirstRentFor(type);
        }
        return result;
    }

    @Override
    protected
    boolean isAutoRefresh() {
        // Auto refresh is on regardless of state.
        return true;
    }
}
