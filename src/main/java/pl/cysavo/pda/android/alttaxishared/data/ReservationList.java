/*
 * Groups reservations and answers whether any member is active, consumed or active and corporate
 * by scanning the list and stopping at the first match; isObjReservedState combines these scans.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ReservationList extends ArrayList<ReservationData> {

	public boolean isActiveCorporateUsage() {
		for (ReservationData usage : this) {
			if (usage.isActiveUsage() && usage.isCorporate()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isCorporateReservationConsumed() {
		for (ReservationData usage : this) {
			if (usage.isCorporateReservationConsumed()) {
				return true;
			}
		}
		return false;
	}	
	
	public boolean isReservationConsumed() {
		for (ReservationData usage : this) {
			if (usage.isReservationConsumed()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isActiveUsage() {
		for (ReservationData usage : this) {
			if (usage.isActiveUsage()) {
				return true;
			}
		}
		return false;
	}
	
	public ReservationList() {
		super();
	}

	public ReservationList(Collection<ReservationData> usages) {
		super(usages);
	}

	/**
	 * Any active or consumed entry gives false. Otherwise checkObjReserve false gives true, even
	 * for an empty list, while true needs one entry whose CurrentDateTime is after its StartTime,
	 * so an empty list then gives false.
	 */
	public boolean isObjReservedState( boolean checkObjReserve ) {
		if ( !isActiveUsage() && !isReservationConsumed() ) {
			if ( !checkObjReserve ) {
				return true;
			}
			for ( ReservationData reservation : this ) {
				if ( !reservation.isActiveUsage() && !reservation.isReservationConsumed() && reservation.CurrentDateTime != null && reservation.CurrentDateTime.isAfter( reservation.StartTime ) ) {
					return true;
				}	
			}				
		}
		return false;
	}
}
