/*
 * Holds a serializable cost quote for a client: an availability code, a total cost, the distance
 * already included in that total with a per-kilometre rate for distance beyond it, and
 * cancellation policies.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientCostData implements Serializable {
	/**
	 * Holds an Availabilities value as a raw int, where negative codes mean not available and
	 * positive codes mean available.
	 */
	public int Availability;
	public long TotalCost;
	public int DistanceIncludedInTotalCost;
	public double CostPerKilometerNotIncludedInTotalCost;
	public ArrayList<ClientShipmentCancelPolicyData> CancelPolicies;
    public ArrayList<String> ReservationUserEmails;

	public static enum Availabilities
	{
		NotAvailableCurrentlyRented(-9),
		NotAvailablePaymentTypeCompany(-8),
		NotAvailablePaymentTypePrivate(-7),
		NotAvailableMaximalStartCapacityExceeded(-6),
		NotAvailableForStart(-5),
		NotAvailablePaymentType(-4),
		NotAvailableOpeningHours(-3),
		NotAvailableMaxPersons(-2),
        NotAvailableTimeRange(-1),
		Available(1),
		AvailableForService(2),
		AvailableCurrentlyRented(3);

		private int value;

		private Availabilities(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
