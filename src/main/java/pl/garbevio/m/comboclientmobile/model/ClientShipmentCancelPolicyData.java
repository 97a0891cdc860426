package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * A cancel policy of a reservation: cancelling up to CancelToMinutes (relative to the start, negative
 * before it) costs CancelReservationCostPercent of the reservation; a null CancelToMinutes is the
 * default policy.
 */
public class ClientShipmentCancelPolicyData implements Serializable {
    public Integer CancelToMinutes;
    public double CancelReservationCostPercent;
}
