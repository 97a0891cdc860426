/*
 * Shared fields and state tests for rents and reservations, Serializable so the subclass can be
 * stored and a ListItem so records can be listed and filtered. Most tests read one field: TypeMask
 * bits give the shipment type, PaymentType and PaymentKind give private, company, service or
 * corporate, and the usage start and stop times give active or finished usage. getColor layers
 * these tests into a priority order and leaves the reserved test to the subclass.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import app.bitmap.ResourceCache;

import app.res.ColorIds;

import app.async.ListItem;

import java.io.Serializable;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.ClientCostData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.SimpleShipment;

public abstract class RentReservationBase implements Serializable, ListItem {
    public int ShipmentId;
    public int ObjId;
    public int MasterObjId;
    public String MasterObjName;

    public String ObjName;
    public int ReservationApprovalStatus;
    public int PaymentType;
    public int PaymentKind;
    public int FareKind;

    public DateTime CurrentDateTime;
    public DateTime UsageStartDateTime;
    public DateTime UsageStopDateTime;
    /**
     * Read together with IsReservationConsumed: either flag set makes the reservation count as
     * consumed.
     */
    @Deprecated
    public boolean IsConsumed;

    public int AccountAccepted;
    public boolean CanSwitchBetweenPrivateAndCorporate;

    public ClientCostData ClientCostData;
    public BravaRaData LastSampleRec;

    /**
     * Bit mask of shipment types; each ByMask test checks one bit, so a record can carry several
     * types at once.
     */
    public int TypeMask;
    public boolean IsReservationConsumed;
    public boolean IsRemovable;
    public long ServiceOrderId;

    public int CompanyId;

    public boolean isReservationConsumedOnly() {
        return !isActiveUsage() && isReservationConsumed();
    }

    /**
     * Active means the rent bit is set, usage has started and it has not stopped.
     */
    public boolean isActiveUsage() {
        return (TypeMask & SimpleShipment.ShipmentTypes.Rent.getValue()) > 0 && UsageStartDateTime != null && UsageStopDateTime == null;
    }

    public boolean isRentByMask() {
        return (TypeMask & SimpleShipment.ShipmentTypes.Rent.getValue()) > 0;
    }

    public boolean isServiceByMask() {
        return (TypeMask & SimpleShipment.ShipmentTypes.AltFleet_Service.getValue()) > 0;
    }

    public boolean isFromFutureReservation() {
        return (TypeMask & SimpleShipment.ShipmentTypes.AltFleet_Reservation.getValue()) > 0;
    }

    public boolean isFinishedUsage() {
        return UsageStopDateTime != null;
    }

    public boolean isReservationConsumed() {
        return IsReservationConsumed || IsConsumed;
    }

    public boolean isPrivate() {
        return PaymentType == ClientPaymentData.Types.PersonalCreditCard.getValue();
    }

    public boolean isCompany() {
        return PaymentType == ClientPaymentData.Types.CompanyCreditCard.getValue();
    }

    public boolean isService() {
        return PaymentKind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue();
    }

    public boolean isCorporate() {
        return PaymentKind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue();
    }

    public boolean isPrivateCorporateMixed() {
        return CanSwitchBetweenPrivateAndCorporate;
    }

    public boolean isAccountAccepted() {
        return AccountAccepted == SelneRiaUserData.AccountAcceptanceStatus.Accepted.getValue();
    }

    public boolean isActiveCorporateUsage() {
        return isActiveUsage() && isCorporate();
    }

    public boolean isCorporateReservationConsumed() {
        return isReservationConsumed() && isCorporate();
    }

    public boolean isServiceOrder() {
        return ServiceOrderId > 0;
    }

    public boolean hasValidApprovalStatus() {
        return ReservationApprovalStatus != ReservationData.ApprovalStatuses.NotApplicable.getValue();
    }

    /**
     * List identity is the shipment id widened to long.
     */
    @Override
    public long getId() {
        return ShipmentId;
    }

    /**
     * Case-sensitive substring filter on ObjName, which must be non-null.
     */
    @Override
    public boolean meetsCondition(CharSequence constraint) {
        return ObjName.contains(constraint);
    }

    @Override
    public String toString() {
        return "ShipmentId: " + ShipmentId;
    }

    public abstract boolean isObjReserved();

    /**
     * Colour priority: corporate active or consumed first, then any active or consumed, then
     * reserved, else parked; the first matching test decides.
     */
    public int getColor(Context context) {
        //Add corporate colorization
        if (isActiveCorporateUsage() || isCorporateReservationConsumed())
            return ResourceCache.getColor(context, ColorIds.rent_corporate);

        if (isActiveUsage() || isReservationConsumed())
            return ResourceCache.getColor(context, ColorIds.currently_rented);

        if (isObjReserved())
            return ResourceCache.getColor(context, ColorIds.reserved);

        return ResourceCache.getColor(context, ColorIds.parked);
    }
}
