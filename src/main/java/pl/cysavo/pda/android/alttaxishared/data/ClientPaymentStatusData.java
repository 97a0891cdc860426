/*
 * Payment state of one object and shipment: amounts to pay and already paid as long values, which
 * payment options to show, and the times of the last and next possible charge, with
 * CurrentDateTime as the reference time.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class ClientPaymentStatusData {

    public int ObjId;
    public int ShipmentId;
    public long AmountToPay;
    public long AmountPaid;
    public boolean ShowCardPayment;
    public boolean ShowLinkPayment;

    public DateTime NextChargePossibleDateTime;
    public DateTime LastChargeDateTime;
    public DateTime CurrentDateTime;
}
