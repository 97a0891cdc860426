/*
 * Orders ReservationDataExtended items by ascending StartTime; Kotlin's compareValues ranks a null
 * StartTime first, and any other element type fails the cast.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;

public final class ReservationStartComparator<T> implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		return ComparisonsKt.compareValues(((ReservationDataExtended) a).StartTime, ((ReservationDataExtended) b).StartTime);
	}
}
