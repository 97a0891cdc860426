/*
 * Models a span between StartTime and StopTime with inclusive, end-exclusive and overlap tests.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class DateRange implements Serializable {

	@SuppressWarnings("unused")
	public DateRange(DateTime s, DateTime e) {
		StartTime = s;
		StopTime = e;
	}

	@SuppressWarnings("unused")
	public DateRange() {
	}

	public DateTime StartTime;
	public DateTime StopTime;

	public boolean contains(DateTime time) {
		return time.isEqual(StartTime) || time.isEqual(StopTime) || (time.isAfter(StartTime) && time.isBefore(StopTime));
	}

	public boolean containsEndExclusive(DateTime time) {
		// Same as contains except that StopTime itself falls outside.
		return time.isEqual(StartTime) || (time.isAfter(StartTime) && time.isBefore(StopTime));
	}

	public boolean intersects(DateRange dateRange) {
		// Strict on both sides, so ranges that only touch do not intersect: 10:00–11:00 and
		// 11:00–12:00 give false.
		return dateRange.StopTime.isAfter(StartTime) && dateRange.StartTime.isBefore(StopTime);
	}

	@Override
	public String toString() {
		return StartTime.toString() + " - " + StopTime.toString();
	}
}
